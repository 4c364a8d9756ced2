/*
 * Holds one maintenance record row read from JSON. Date, mileage and cost stay text, and an absent
 * key leaves an empty string.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 保养记录项
 */
public class MaintenanceRerordItemObj {

	@Expose
	@SerializedName("MaintainDate")
	public String mMaintainDate = "";// 保养时间

	@Expose
	@SerializedName("MaintainMile")
	public String mMaintainMile = "";// 保养里程

	@Expose
	@SerializedName("MaintainCost")
	public String mMaintainCost = "";// 费用
}
