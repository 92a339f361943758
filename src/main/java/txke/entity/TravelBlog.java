/*
 * Blog subtype that adds an evaluation count and a scene string. The slide adapters show the count
 * after the comment-count label.
 */
package txke.entity;

public class TravelBlog extends BlogBase{
	public int evaluateNum;
	public String scene;

	public int getEvaluateNum() {
		return evaluateNum;
	}

	public void setEvaluateNum(int evaluateNum) {
		this.evaluateNum = evaluateNum;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}
}
