package txke.entity;

/**
 * A special's name (tag) and id, offered as an autocomplete choice.
 */
public class searchspeiclaClassifyData {
	private String id;
	private String tag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
