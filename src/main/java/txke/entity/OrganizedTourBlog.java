/*
 * Blog subtype carrying group-tour details as public fields with accessors. The slide adapters
 * read its destination and enrolment count, while the remaining fields are only stored here.
 */
package txke.entity;

import java.util.ArrayList;

public class OrganizedTourBlog extends BlogBase {
	public String groupid;
	/**
	 * Must be non-null whenever a slide adapter shows this blog, because both adapters call
	 * length() on it to size the coloured #destination# prefix.
	 */
	public String destination;
	public String groupType;
	public String groipIntro;
	public int maxNum;
	public String OverDueTime;
	/**
	 * Shown by both slide adapters after the enrolment label.
	 */
	public int enrollNum;
	public String inGroup;
	public int consultNum;

	public String getInGroup() {
		return inGroup;
	}

	public void setInGroup(String inGroup) {
		this.inGroup = inGroup;
	}

	public int commentNum;

	/**
	 * Runs the base constructor, then gives the inherited attachList a new empty ArrayList. Each
	 * tour blog therefore starts with its own empty list, whatever the base constructor assigned
	 * there.
	 */
	public OrganizedTourBlog() {
		super();
		attachList = new ArrayList<>();
	}

	public String getGroipIntro() {
		return groipIntro;
	}

	public void setGroipIntro(String groipIntro) {
		this.groipIntro = groipIntro;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public String getOverDueTime() {
		return OverDueTime;
	}

	public void setOverDueTime(String overDueTime) {
		OverDueTime = overDueTime;
	}

	public int getEnrollNum() {
		return enrollNum;
	}

	public void setEnrollNum(int enrollNum) {
		this.enrollNum = enrollNum;
	}

}
