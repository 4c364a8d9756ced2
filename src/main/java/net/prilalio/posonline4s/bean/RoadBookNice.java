/*
 * Read-only record of one like on a road book, giving the liker's id, name, avatar and signature.
 * Absent keys leave empty strings.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 路书点赞 (Gson: fromid, fromname, fromavatar, fromSign).
 */
public class RoadBookNice implements Serializable {

	private static final long serialVersionUID = 4406813127052167753L;

	private String fromid = "";
	private String fromname = "";
	private String fromavatar = "";
	private String fromSign = "";// 签名

	public String getFromid() {
		return fromid;
	}

	public String getFromname() {
		return fromname;
	}

	public String getFromavatar() {
		return fromavatar;
	}

	public String getFromSign() {
		return fromSign;
	}
}
