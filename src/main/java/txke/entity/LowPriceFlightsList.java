package txke.entity;

import java.util.ArrayList;

/**
 * A page of low-fare routes. lowPriceFlights starts as an empty list, so a page read before any
 * reply shows no routes; setLowPriceFlights keeps the caller's list.
 */
public class LowPriceFlightsList {
	private String title;
	private String subtitle;
	private int page;
	private int totalpage;
	private ArrayList<LowPriceFlights> lowPriceFlights = new ArrayList<LowPriceFlights>();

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

	public ArrayList<LowPriceFlights> getLowPriceFlights() {
		return lowPriceFlights;
	}

	public void setLowPriceFlights(ArrayList<LowPriceFlights> lowPriceFlights) {
		this.lowPriceFlights = lowPriceFlights;
	}
}
