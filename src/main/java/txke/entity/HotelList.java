package txke.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of hotels. hotels starts empty, never null.
 */
public class HotelList {
	private String title;
	private String subtitle;
	private int page;
	private int totalpage;
	private List<HotelDetails> hotels = new ArrayList<HotelDetails>();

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

	public List<HotelDetails> getHotels() {
		return hotels;
	}

	/**
	 * Fills the list in place, so a screen that kept getHotels() sees the new items.
	 */
	public void setHotels(List<HotelDetails> hotels) {
		if (hotels != this.hotels) {
			this.hotels.clear();
			this.hotels.addAll(hotels);
		}
	}

	/**
	 * Empties the list in place, so whoever holds getHotels() sees it cleared, and clears
	 * the title and page fields.
	 */
	public void reset() {
		title = null;
		subtitle = null;
		page = 0;
		totalpage = 0;
		hotels.clear();
	}
}
