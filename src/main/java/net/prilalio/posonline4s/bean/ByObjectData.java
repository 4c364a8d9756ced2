/*
 * Holds the maintenance summary read from a reply's Info object, extending InfoObj so it fits
 * where an Info element is expected. Dates, mileages and cost arrive as text and are kept
 * unparsed.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 保养信息 (MII/MaintenanceInfo.aspx fun=1, "Info" object).
 */
public class ByObjectData extends InfoObj {

	/**
	 * Changing this id makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -4106622391318624530L;

	@Expose
	@SerializedName("LastMaintainDate")
	public String mLastMaintainDate = "";// 上次保养时间

	@Expose
	@SerializedName("LastMaintainMile")
	public String mLastMaintainMile = "";// 上次保养里程

	@Expose
	@SerializedName("LastMaintainCost")
	public String mLastMaintainCost = "";// 上次保养费用

	@Expose
	@SerializedName("NextMaintainDate")
	public String mNextMaintainDate = "";// 下次保养时间

	@Expose
	@SerializedName("SurplusMileage")
	public String mSurplusMileage = "";// 距下次保养里程
}
