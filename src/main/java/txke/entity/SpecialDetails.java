/*
 * Bean for one special product, extended by HotelDetails; all fields are private, and each
 * accessor stores or returns its value unchanged. Strings, pictures and picList therefore default
 * to null and the counts to 0 until a setter runs.
 */
package txke.entity;

import java.util.List;

/**
 * One special product. Prices stay strings, the evaluation counts are ints; pic and type_pic
 * stay null when the reply has no usable link.
 */
public class SpecialDetails {
	private String id;
	private String tag;
	private String intro;
	/**
	 * The price bounds are separate strings, so they must be parsed before comparing, since in
	 * string order "100" sorts before "20".
	 */
	private String low_price;
	private String high_price;
	private String shelf_life;
	private String recInfo;
	private String product_place;
	private String weight;
	private String standard;
	private String isSugar;
	/**
	 * The counts default to 0, so a share computed from good_num + ordinary_num + bad_num must
	 * handle a zero total; with 3, 1 and 0 the good share is 3/4 = 75%.
	 */
	private int good_num;
	private int ordinary_num;
	private int bad_num;
	private String star;
	private Picture pic;
	private Picture type_pic;
	/**
	 * setPicList keeps the caller's list rather than copying it, so later changes to that list
	 * show here, and the field stays null until it is called.
	 */
	private List<Picture> picList;
	private String location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLow_price() {
		return low_price;
	}

	public void setLow_price(String low_price) {
		this.low_price = low_price;
	}

	public String getHigh_price() {
		return high_price;
	}

	public void setHigh_price(String high_price) {
		this.high_price = high_price;
	}

	public String getShelf_life() {
		return shelf_life;
	}

	public void setShelf_life(String shelf_life) {
		this.shelf_life = shelf_life;
	}

	public String getRecInfo() {
		return recInfo;
	}

	public void setRecInfo(String recInfo) {
		this.recInfo = recInfo;
	}

	public String getProduct_place() {
		return product_place;
	}

	public void setProduct_place(String product_place) {
		this.product_place = product_place;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getIsSugar() {
		return isSugar;
	}

	public void setIsSugar(String isSugar) {
		this.isSugar = isSugar;
	}

	public int getGood_num() {
		return good_num;
	}

	public void setGood_num(int good_num) {
		this.good_num = good_num;
	}

	public int getOrdinary_num() {
		return ordinary_num;
	}

	public void setOrdinary_num(int ordinary_num) {
		this.ordinary_num = ordinary_num;
	}

	public int getBad_num() {
		return bad_num;
	}

	public void setBad_num(int bad_num) {
		this.bad_num = bad_num;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public Picture getPic() {
		return pic;
	}

	public void setPic(Picture pic) {
		this.pic = pic;
	}

	public Picture getType_pic() {
		return type_pic;
	}

	public void setType_pic(Picture type_pic) {
		this.type_pic = type_pic;
	}

	public List<Picture> getPicList() {
		return picList;
	}

	public void setPicList(List<Picture> picList) {
		this.picList = picList;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
