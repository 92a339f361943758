/*
 * Plain holder of one user's summary; its accessors only read or assign fields. nickname, level,
 * piaoCount, newPiaoCount, note and type have no getter. note, isFollow and type have no setter,
 * so those are reached through the public fields.
 */
package txke.entity;

/**
 * User summary card. name holds the username; authorized and isFollow are 1 for yes. The
 * attention count is read through getAttenCount. type "3" marks an admin.
 */
public class Contact {
	public String name;
	public String nickname;
	public Picture avatar;
	public String level;
	public int authorized;
	public int piaoCount;
	public int newPiaoCount;
	public int fanCount;
	public int attentionCount;
	public String note;
	/**
	 * Without a setter this is written only through the field, and it reads 0, meaning not
	 * followed, until then.
	 */
	public int isFollow;
	public String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setLevel(String level) {
		this.level = level;
	}

	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

	public void setPiaoCount(int piaoCount) {
		this.piaoCount = piaoCount;
	}

	public void setNewPiaoCount(int newPiaoCount) {
		this.newPiaoCount = newPiaoCount;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	/**
	 * The getter's name differs from the field and from setAttentionCount, so a search for
	 * getAttentionCount finds nothing.
	 */
	public int getAttenCount() {
		return attentionCount;
	}

	public void setAttentionCount(int attentionCount) {
		this.attentionCount = attentionCount;
	}

	public int getIsFollow() {
		return isFollow;
	}
}
