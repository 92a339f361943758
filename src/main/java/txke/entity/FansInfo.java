/*
 * Private-field holder for one fan entry: fan count, a time, username, nickname, newpiao and
 * piaocount, each with a plain getter and setter.
 */
package txke.entity;

import android.text.format.Time;

public class FansInfo {
	private int fancount;
	/**
	 * The setter stores the caller's Time object itself, so later changes the caller makes to that
	 * object show through the getter.
	 */
	private Time time;
	private String username;
	private String nickname;
	private String newpiao; 
	private int piaocount; 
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
	public String getNewpiao() {
		return newpiao;
	}
	public void setNewpiao(String newpiao) {
		this.newpiao = newpiao;
	}
	public int getPiaocount() {
		return piaocount;
	}
	public void setPiaocount(int piaocount) {
		this.piaocount = piaocount;
	}
	public int getFancount() {
		return fancount;
	}
	public void setFancount(int fancount) {
		this.fancount = fancount;
	}
	public Time getTime() {
		return time;
	}
	public void setTime(Time time) {
		this.time = time;
	}
}
