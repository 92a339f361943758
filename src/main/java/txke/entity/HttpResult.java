package txke.entity;

/**
 * Outcome of a write such as a follow or a delete: resultCode 0 means success, and resultInfo is
 * the text shown to the user.
 */
public class HttpResult {
	private int resultCode;
	private String resultInfo;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
}
