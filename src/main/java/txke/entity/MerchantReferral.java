/*
 * Bean for one recommended entry: every field is private and reached only through paired getters
 * and setters that store and return values unchanged, so nulls pass straight through.
 */
package txke.entity;

/**
 * A recommended item or shop (type "B"). Prices and credits are strings.
 */
public class MerchantReferral {
	private String title;
	/**
	 * pic stays null until setPic, unlike BlogBase.image, which starts as an empty Picture, so
	 * callers check it before reading picUrl.
	 */
	private Picture pic;
	private String taobaolink;
	private String price;
	private String txkcredit;
	private String taobaocredit;
	private String type;
	private String volume;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Picture getPic() {
		return pic;
	}

	public void setPic(Picture pic) {
		this.pic = pic;
	}

	public String getTaobaolink() {
		return taobaolink;
	}

	public void setTaobaolink(String taobaolink) {
		this.taobaolink = taobaolink;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTxkcredit() {
		return txkcredit;
	}

	public void setTxkcredit(String txkcredit) {
		this.txkcredit = txkcredit;
	}

	public String getTaobaocredit() {
		return taobaocredit;
	}

	public void setTaobaocredit(String taobaocredit) {
		this.taobaocredit = taobaocredit;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
