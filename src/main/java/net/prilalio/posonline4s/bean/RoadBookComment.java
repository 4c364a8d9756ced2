/*
 * Read-only comment on a road book. The from fields name the writer, the to fields name the user
 * it replies to, and the rest give the text and time. All values are strings defaulting to empty,
 * so absent to keys leave empty names.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 路书评论 (Gson: the field names are the JSON keys).
 */
public class RoadBookComment implements Serializable {

	private static final long serialVersionUID = -8735214473626710459L;

	private String fromid = "";
	private String fromname = "";
	private String fromavatar = "";
	private String toid = "";
	private String toname = "";
	private String content = "";
	private String time = "";

	public String getFromid() {
		return fromid;
	}

	public String getFromname() {
		return fromname;
	}

	public String getFromavatar() {
		return fromavatar;
	}

	public String getToid() {
		return toid;
	}

	public String getToname() {
		return toname;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
