/*
 * Abstract Serializable base that holds one optional Notice. The Notice is null until setNotice is
 * called.
 */
package net.prilalio.posonline4s.bean;

/**
 * 列表实体基类: a parsed list may carry the user's notice counts.
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = -2127340356846532711L;

	private Notice notice;

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}
}
