/*
 * Blog subtype that adds only an integer evaluation count to BlogBase.
 */
package txke.entity;

public class FreeBlog extends BlogBase{
	public int evaluateNum;
	
	public int getEvaluateNum() {
		return evaluateNum;
	}

	public void setEvaluateNum(int evaluateNum) {
		this.evaluateNum = evaluateNum;
	}
}
