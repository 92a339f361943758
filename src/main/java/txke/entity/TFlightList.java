/*
 * Holder for one search result: the route, date and price fields have setters only, so of all its
 * values just the flight list can be read back, through getFlightList.
 */
package txke.entity;

import java.util.List;

/**
 * Result of an exact flight search; lowestprive (sic) holds the list's price attribute.
 */
public class TFlightList {
	private String cityStart;
	private String cityEnd;
	private String date;
	private String lowestprive;
	/**
	 * Null until setFlightList, which keeps the caller's list without copying it.
	 */
	private List<TFlight> flightList;

	public void setCityStart(String cityStart) {
		this.cityStart = cityStart;
	}

	public void setCityEnd(String cityEnd) {
		this.cityEnd = cityEnd;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLowestprive(String lowestprive) {
		this.lowestprive = lowestprive;
	}

	public List<TFlight> getFlightList() {
		return flightList;
	}

	public void setFlightList(List<TFlight> flightList) {
		this.flightList = flightList;
	}
}
