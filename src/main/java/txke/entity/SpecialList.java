package txke.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of special products. specials starts empty, never null.
 */
public class SpecialList {
	private String title;
	private String subtitle;
	private int page;
	private int totalpage;
	private List<SpecialDetails> specials = new ArrayList<SpecialDetails>();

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

	public List<SpecialDetails> getSpecials() {
		return specials;
	}

	/**
	 * Fills the list in place, so a screen that kept getSpecials() sees the new items.
	 */
	public void setSpecials(List<SpecialDetails> specials) {
		if (specials != this.specials) {
			this.specials.clear();
			this.specials.addAll(specials);
		}
	}

	/**
	 * Empties the list in place, so whoever holds getSpecials() sees it cleared, and clears
	 * the title and page fields.
	 */
	public void reset() {
		title = null;
		subtitle = null;
		page = 0;
		totalpage = 0;
		specials.clear();
	}
}
