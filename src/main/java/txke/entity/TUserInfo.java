/*
 * Mutable profile record with one private field per value and a plain setter for each, storing
 * what it is given without checks or conversion. Getters exist for eleven of the nineteen fields.
 * The rest can be set but are never handed back by this class.
 */
package txke.entity;

/**
 * Profile of a user, kept for the logged-in one in SResources.userinfo. gender holds the
 * female, male or secret label as text; complete is a percentage.
 */
public class TUserInfo {
	private String username;
	private String nickname;
	private String mobile;
	private String gender;
	private String birthday;
	private String city;
	private String email;
	private String note;
	/**
	 * credit and taobaocredit are whole numbers, while score is kept as text. Neither is
	 * range-checked.
	 */
	private int credit;
	private int taobaocredit;
	/**
	 * password through regdate have setters but no getters, so once set they cannot be read back
	 * through this class.
	 */
	private String password;
	private String id;
	private String level;
	private String faith;
	private String lianghao;
	private String regdate;
	private String score;
	private int complete;
	/**
	 * A Picture object rather than a link string; null until setAvatar is called.
	 */
	private Picture avatar;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setTaobaocredit(int taobaocredit) {
		this.taobaocredit = taobaocredit;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setFaith(String faith) {
		this.faith = faith;
	}

	public void setLianghao(String lianghao) {
		this.lianghao = lianghao;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getComplete() {
		return complete;
	}

	/**
	 * Nothing keeps the percentage within 0 to 100; any int passed in is stored as is.
	 */
	public void setComplete(int complete) {
		this.complete = complete;
	}

	public Picture getAvatar() {
		return avatar;
	}

	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}
}
