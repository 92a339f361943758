/*
 * Bean for one private message: private fields with accessors that store and return values
 * unchanged, with no validation. gender has only a setter, so once set it cannot be read back
 * through this class.
 */
package txke.entity;

/**
 * One private message. type is 1 for received and 2 for sent; readed is 1 for unread and 2 for
 * read; created is in epoch seconds. avaterId holds the built avatar link, and latitude and
 * longitude are millionths of a degree.
 */
public class PrivateMessage {
	private String id;
	private int type;
	/**
	 * Kept as text, so it must be parsed first, and java.util.Date wants milliseconds:
	 * "1300000000" becomes Long.parseLong(...) * 1000.
	 */
	private String created;
	private String content;
	private String username;
	private String nickname;
	private String avaterId;
	private int authorized;
	private String gender;
	/**
	 * An int of millionths keeps the value exact: 31.230416 degrees is stored as 31230416, and
	 * dividing by 1e6 restores degrees. The int range is wide enough, since 180000000 is below
	 * 2147483647.
	 */
	private int latitude;
	private int longitude;
	/**
	 * It defaults to 0, which is neither 1 nor 2, so a message whose setReaded is never called
	 * matches neither the unread nor the read state.
	 */
	private int readed;
	private String session;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvaterId() {
		return avaterId;
	}

	public void setAvaterId(String avaterId) {
		this.avaterId = avaterId;
	}

	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
