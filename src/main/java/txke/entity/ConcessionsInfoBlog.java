/*
 * Blog subtype that adds a main type string and an integer evaluation count to BlogBase. Its
 * credit and taobaocredit accessors override the base ones and read and write the inherited fields
 * directly.
 */
package txke.entity;

public class ConcessionsInfoBlog extends BlogBase{
	public String mainType;
	/**
	 * The slide adapters show this count after the repost-count label.
	 */
	public int evaluateNum;
	
	public String getMainType() {
		return mainType;
	}

	public void setMainType(String mainType) {
		this.mainType = mainType;
	}

	@Override
	public int getCredit() {
		return credit;
	}

	@Override
	public void setCredit(int credit) {
		this.credit = credit;
	}

	@Override
	public int getTaobaocredit() {
		return taobaocredit;
	}

	@Override
	public void setTaobaocredit(int taobaocredit) {
		this.taobaocredit = taobaocredit;
	}

	public int getEvaluateNum() {
		return evaluateNum;
	}

	public void setEvaluateNum(int evaluateNum) {
		this.evaluateNum = evaluateNum;
	}
}
