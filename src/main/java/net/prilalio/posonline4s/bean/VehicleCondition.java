/*
 * Vehicle-condition review payload mapped by Gson. The JSON keys "Count" and "List" fill a count
 * string and a list of item objects, alongside whatever the InfoObj parent holds.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 车况点评
 */
public class VehicleCondition extends InfoObj {

	@Expose
	@SerializedName("Count")
	public String mCount = "";// 个数

	@Expose
	@SerializedName("List")
	public List<VehicleConditionItemObj> mList = new ArrayList<VehicleConditionItemObj>();

	public String getmCount() {
		return mCount;
	}

	public void setmCount(String mCount) {
		this.mCount = mCount;
	}

	public List<VehicleConditionItemObj> getmList() {
		return mList;
	}

	public void setmList(List<VehicleConditionItemObj> mList) {
		this.mList = mList;
	}
}
