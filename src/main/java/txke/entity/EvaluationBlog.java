/*
 * Blog subtype for an evaluation of a "special" item. It holds that item's title, star and id,
 * plus a total and good, ordinary and bad counts. Every count is kept as a string, so callers must
 * parse it to get a number.
 */
package txke.entity;

public class EvaluationBlog extends BlogBase {
	/**
	 * Both slide adapters wrap this title in # marks and colour it as a prefix of the blog text.
	 * They differ when the title is null: one still builds the prefix, the other leaves the plain
	 * text.
	 */
	public String specialTitle;
	public String specialStar;
	public String specialId;
	public String evaluatenum;
	public String good_num;
	public String ordinary_num;
	public String bad_num;

	public String getEvaluatenum() {
		return evaluatenum;
	}

	public void setEvaluatenum(String evaluatenum) {
		this.evaluatenum = evaluatenum;
	}

	public String getSpecialStar() {
		return specialStar;
	}

	public void setSpecialStar(String specialStar) {
		this.specialStar = specialStar;
	}

	public String getSpecialTitle() {
		return specialTitle;
	}

	public void setSpecialTitle(String specialTitle) {
		this.specialTitle = specialTitle;
	}

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getGood_num() {
		return good_num;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
	}

	public String getOrdinary_num() {
		return ordinary_num;
	}

	public void setOrdinary_num(String ordinary_num) {
		this.ordinary_num = ordinary_num;
	}

	public String getBad_num() {
		return bad_num;
	}

	public void setBad_num(String bad_num) {
		this.bad_num = bad_num;
	}

}
