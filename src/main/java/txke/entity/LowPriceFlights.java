/*
 * Pairs a departure and a destination city name with a list of LowPriceFlight entries. The list is
 * stored by reference and stays null until setLowprices is called.
 */
package txke.entity;

import java.util.List;

public class LowPriceFlights {
	private String fromCtiy;
	private String toCity;
	private List<LowPriceFlight> lowprices;

	public String getFromCtiy() {
		return fromCtiy;
	}

	public void setFromCtiy(String fromCtiy) {
		this.fromCtiy = fromCtiy;
	}

	public String getToCity() {
		return toCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	public List<LowPriceFlight> getLowprices() {
		return lowprices;
	}

	public void setLowprices(List<LowPriceFlight> lowprices) {
		this.lowprices = lowprices;
	}
}
