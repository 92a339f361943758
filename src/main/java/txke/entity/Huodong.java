/*
 * Holder for an activity record with title, subtitle, content, a due time and three lists:
 * selection options, rules and awards. The constructor creates the lists once and nothing replaces
 * them. As a result, list setters append, add methods grow the lists one item at a time, and
 * getters return the live lists, which callers can change.
 */
package txke.entity;

import java.util.ArrayList;

public class Huodong {

	private String title;

	private String subtitle;

	private String content;

	private long duetime;

	private ArrayList<String> selectList;

	private ArrayList<String> rules;

	private ArrayList<Award> awards;

	public Huodong() {
		selectList = new ArrayList<String>();
		rules = new ArrayList<String>();
		awards = new ArrayList<Award>();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubTitle(String subTitle) {
		this.subtitle = subTitle;
	}

	public String getSubTitle() {
		return subtitle;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setDueTime(long time) {
		duetime = time;
	}

	public long getDueTime() {
		return duetime;
	}

	/**
	 * Appends to the existing items rather than replacing them, and ignores null. Passing the same
	 * list twice duplicates every entry, so clear the list returned by getSelectList first if a
	 * reset is wanted.
	 */
	public void setSelectList(ArrayList<String> list) {
		if (list != null)
			selectList.addAll(list);
	}

	public void addSelect(String select) {
		selectList.add(select);
	}

	public ArrayList<String> getSelectList() {
		return selectList;
	}

	public void addRule(String rule) {
		rules.add(rule);
	}

	public ArrayList<String> getRules() {
		return rules;
	}

	/**
	 * Same append behaviour as setSelectList: a null list is skipped and repeated calls accumulate
	 * awards.
	 */
	public void setAwardList(ArrayList<Award> list) {
		if (list != null)
			awards.addAll(list);
	}

	public void addAward(Award award) {
		awards.add(award);
	}

	public ArrayList<Award> getAward() {
		return awards;
	}
}
