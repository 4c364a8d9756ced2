/*
 * One row of a condition review, read by Gson from the JSON keys "item", "value", "ref" and
 * "status". Each is kept as a string and stays empty when its key is absent.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 车况点评中的单项
 */
public class VehicleConditionItemObj {

	@Expose
	@SerializedName("item")
	public String mItem = "";// 测试项

	@Expose
	@SerializedName("value")
	public String mValue = "";// 测试值

	/**
	 * No code here compares the measured value with this reference value, and the status is stored
	 * exactly as received.
	 */
	@Expose
	@SerializedName("ref")
	public String mRef = "";// 正常值

	@Expose
	@SerializedName("status")
	public String mStatus = "";// 状态

	public String getmItem() {
		return mItem;
	}

	public void setmItem(String mItem) {
		this.mItem = mItem;
	}

	public String getmValue() {
		return mValue;
	}

	public void setmValue(String mValue) {
		this.mValue = mValue;
	}

	public String getmRef() {
		return mRef;
	}

	public void setmRef(String mRef) {
		this.mRef = mRef;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}
}
