/*
 * Plain data holder for a blog entry: fields are public, and each accessor only reads or assigns
 * its field with no checks. Some fields have no setter: id, blogNum, fansNum, pubtime, terminal,
 * location and attachList. Title and link have neither getter nor setter. All of these are written
 * and read only through the public fields.
 */
package txke.entity;

import java.util.ArrayList;

/**
 * Blog of type 0 and the base of the typed blogs 1 to 6. image starts as an empty Picture, so a
 * post screen can set its drawable at once; attachList stays null until a parser or subtype sets
 * it. authorized is "1" for a certified author.
 */
public class BlogBase implements Cloneable {
	public int type;
	public String id;
	public String username;
	public String nickname;
	public Picture avatar;
	public String authorized;
	public int userType;
	public int blogNum;
	public int fansNum;
	public int credit;
	/**
	 * An int here, while MerchantReferral keeps taobaocredit as a string, so text from a reply
	 * must be converted before setTaobaocredit.
	 */
	public int taobaocredit;
	public String pubtime;
	public String title;
	public String text;
	/**
	 * The default is non-null, so getImage returns a usable Picture with null picUrl and drawable
	 * unless setImage(null) is called; setImage on a clone gives it its own Picture.
	 */
	public Picture image = new Picture();
	public String link;
	public String terminal;
	public String location;
	public String qq;
	public String mobile;
	public String star;
	public String specific;
	/**
	 * Typed as BlogBase, so an attached entry may be any subtype such as BefriendBlog.
	 * getAttachList hands out this live list, so edits made through it change the blog.
	 */
	public ArrayList<BlogBase> attachList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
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

	public Picture getAvatar() {
		return avatar;
	}

	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}

	public String getAuthorized() {
		return authorized;
	}

	public void setAuthorized(String authorized) {
		this.authorized = authorized;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getBlogNum() {
		return blogNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getTaobaocredit() {
		return taobaocredit;
	}

	public void setTaobaocredit(int taobaocredit) {
		this.taobaocredit = taobaocredit;
	}

	public String getPubtime() {
		return pubtime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Picture getImage() {
		return image;
	}

	public void setImage(Picture image) {
		this.image = image;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getLocation() {
		return location;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getSpecific() {
		return specific;
	}

	public void setSpecific(String specific) {
		this.specific = specific;
	}

	public ArrayList<BlogBase> getAttachList() {
		return attachList;
	}

	/**
	 * Shallow copy: the clone shares attachList, image and avatar with this blog.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloneable is implemented, so Object.clone does not throw here despite the throws clause.
		// Object.clone keeps the runtime class, so a BefriendBlog clone can be cast back to
		// BefriendBlog.
		return super.clone();
	}
}
