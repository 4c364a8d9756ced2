/*
 * Read-only paging state. The annotations map the short keys to readable fields, and both values
 * stay 0 when their keys are absent.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分页信息 (Gson: "PCount" page count, "P" current page).
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = -2409875190634461237L;

	/**
	 * Renaming the Java field leaves parsing unchanged as long as the annotation keeps the key.
	 */
	@SerializedName("PCount")
	private int pageCount;
	@SerializedName("P")
	private int curPage;

	public int getPageCount() {
		return pageCount;
	}

	public int getCurPage() {
		return curPage;
	}
}
