/*
 * Security question with an id and tip from JSON, plus two UI flags. hidden and selected start
 * false and have getters but no setters here.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 密保问题 (fastjson: id, tip).
 */
public class PwdQuestion implements Serializable {

	private static final long serialVersionUID = 8894573716232309311L;

	private int id;
	private String tip = "";
	private boolean hidden;// 不在列表中显示
	private boolean selected;// 已被选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isSelected() {
		return selected;
	}
}
