/*
 * Four notification counters that are written only through setters. There are no getters, so the
 * values are not read back through this class. Entity holds one of these as its optional notice.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 通知数量
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1908561404853461722L;

	private int atmeCount;
	private int msgCount;
	private int reviewCount;
	private int newFansCount;

	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}
}
