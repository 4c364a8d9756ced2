/*
 * One annual-inspection record as Gson maps it from the JSON keys "ID", "InspectionDate" and
 * "InspectionCost". All three stay strings, so the date and cost are neither parsed nor validated
 * here, and each is empty when its key is missing.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 年检记录项
 */
public class YearInspectRecordItemObj {

	@Expose
	@SerializedName("ID")
	public String mID = "";// 标识

	@Expose
	@SerializedName("InspectionDate")
	public String mInspectionDate = "";// 年检时间

	/**
	 * Kept as text; any arithmetic on the cost needs a parse that also handles the empty default.
	 */
	@Expose
	@SerializedName("InspectionCost")
	public String mInspectionCost = "";// 费用

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmInspectionDate() {
		return mInspectionDate;
	}

	public void setmInspectionDate(String mInspectionDate) {
		this.mInspectionDate = mInspectionDate;
	}

	public String getmInspectionCost() {
		return mInspectionCost;
	}

	public void setmInspectionCost(String mInspectionCost) {
		this.mInspectionCost = mInspectionCost;
	}

}
