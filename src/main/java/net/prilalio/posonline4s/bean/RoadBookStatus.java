/*
 * Read-only counts and current-user flags for one road book. isnice and iscollect are ints, so
 * compare them with 1 rather than treating them as booleans.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 当前用户对路书的状态 (Gson: nice, comment counts; isnice, iscollect 1/0).
 */
public class RoadBookStatus implements Serializable {

	private static final long serialVersionUID = -713942560982231658L;

	private int nice;
	private int comment;
	private int isnice;
	private int iscollect;

	public int getNice() {
		return nice;
	}

	public int getComment() {
		return comment;
	}

	public int getIsnice() {
		return isnice;
	}

	public int getIscollect() {
		return iscollect;
	}
}
