/*
 * Bean for one news bulletin with private fields. type, id, urltitle and urllink have only
 * setters, so once set they cannot be read back through this class.
 */
package txke.entity;

/**
 * One news bulletin. time is in epoch seconds; pic stays null without a usable link.
 */
public class TBulletin {
	private int type;
	private String title;
	private String content;
	private Picture pic;
	private String id;
	private String urltitle;
	private String urllink;
	/**
	 * imagelink is a raw link kept beside pic, and neither setter touches the other field, so the
	 * two can disagree.
	 */
	private String imagelink;
	/**
	 * Held as text in seconds, so parse it and multiply by 1000 before building a java.util.Date.
	 */
	private String time;

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Picture getPic() {
		return pic;
	}

	public void setPic(Picture pic) {
		this.pic = pic;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrltitle(String urltitle) {
		this.urltitle = urltitle;
	}

	public void setUrllink(String urllink) {
		this.urllink = urllink;
	}

	public String getImagelink() {
		return imagelink;
	}

	public void setImagelink(String imagelink) {
		this.imagelink = imagelink;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
