/*
 * Holds a user's name, integer condition and city, each stored exactly as set.
 */
package txke.entity;

/**
 * User state read by StateXmlParser.
 */
public class TState {
	private String username;
	private int condition;
	private String city;

	/**
	 * The name is write-only here because no getter returns it.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
