package txke.entity;

/**
 * One item of the dynamic-message feed. A link starting with "http://" is opened in a browser;
 * otherwise sellname is searched for.
 */
public class DynamicMSG {
	private String nickname;
	private String sellname;
	private String sell_id;
	private String time;
	private String info;
	private String link;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSellname() {
		return sellname;
	}

	public void setSellname(String sellname) {
		this.sellname = sellname;
	}

	public void setSell_id(String sell_id) {
		this.sell_id = sell_id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
