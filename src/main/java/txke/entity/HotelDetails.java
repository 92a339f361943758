package txke.entity;

/**
 * One hotel: a special with traffic and an address, so its evaluations list as a special's do.
 */
public class HotelDetails extends SpecialDetails {
	private String traffic;
	private String address;

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
