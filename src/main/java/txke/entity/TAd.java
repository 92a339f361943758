/*
 * Holder for one ad: numeric id, a Picture, content text and a link. The getter and setter names
 * drop the AD prefix that the field names carry.
 */
package txke.entity;

public class TAd {
	private int id;
	private Picture ADPic;
	private String ADcontent;
	private String ADlink;
	public String getLink() {
		return ADlink;
	}
	public void setLink(String link) {
		ADlink = link;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Picture getADPic() {
		return ADPic;
	}
	public void setADPic(Picture urlPic) {
		ADPic = urlPic;
	}
	public String getContent() {
		return ADcontent;
	}
	public void setContent(String content) {
		ADcontent = content;
	}
}
