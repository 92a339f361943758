package txke.entity;

/**
 * One low fare of a route; price and date are kept as strings.
 */
public class LowPriceFlight {
	private String price;
	private String date;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
