package txke.entity;

import java.io.Serializable;

/**
 * System notice of the message centre. Lists of them are saved with object streams, so the
 * class is Serializable. created reads "yyyy-MM-dd HH:mm"; actionType 0 opens dest as a web link.
 */
public class MessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private int actionType;
	private String created;
	private String content;
	private String dest;
	private boolean readed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
