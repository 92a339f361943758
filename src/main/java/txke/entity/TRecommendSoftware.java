package txke.entity;

/**
 * A recommended app. iconlink is a Picture despite its name; a link of one character or less
 * counts as none.
 */
public class TRecommendSoftware {
	private Picture iconlink;
	private String name;
	private String version;
	private String cost;
	private String des;
	private String link;

	public Picture getIconlink() {
		return iconlink;
	}

	public void setIconlink(Picture iconlink) {
		this.iconlink = iconlink;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
