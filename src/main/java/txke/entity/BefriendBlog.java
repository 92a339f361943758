package txke.entity;

import java.util.ArrayList;

/**
 * Blog subtype for type 5. education and salary are 1-based indexes into the resource arrays;
 * distance is in metres. pictureList stays null until a parser or the post screen sets it.
 */
public class BefriendBlog extends BlogBase {
	public String gender;
	public String note;
	public int goodNum;
	public int badNum;
	public int age;
	public String distance;
	public String city;
	public int education;
	public int salary;
	public int rankNum;
	public ArrayList<Picture> pictureList;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public int getBadNum() {
		return badNum;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getDistance() {
		return distance;
	}

	public String getCity() {
		return city;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public int getSalary() {
		return salary;
	}

	public void setSalary(int salary) {
		this.salary = salary;
	}

	public int getRankNum() {
		return rankNum;
	}

	public ArrayList<Picture> getPictureList() {
		return pictureList;
	}
}
