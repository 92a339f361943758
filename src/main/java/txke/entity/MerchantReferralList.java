package txke.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of recommended items. merchants starts empty, never null; search pages are appended to
 * it, so it is cleared with reset.
 */
public class MerchantReferralList {
	private String title;
	private String subtitle;
	private int page;
	private int totalpage;
	private List<MerchantReferral> merchants = new ArrayList<MerchantReferral>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public List<MerchantReferral> getMerchants() {
		return merchants;
	}

	/**
	 * Fills the list in place, so a screen that kept getMerchants() sees the new items.
	 */
	public void setMerchants(List<MerchantReferral> merchants) {
		if (merchants != this.merchants) {
			this.merchants.clear();
			this.merchants.addAll(merchants);
		}
	}

	/**
	 * Empties the list in place, so whoever holds getMerchants() sees it cleared, and clears
	 * the title and page fields.
	 */
	public void reset() {
		title = null;
		subtitle = null;
		page = 0;
		totalpage = 0;
		merchants.clear();
	}
}
