/*
 * Holds the driving-behaviour report read from a reply's first Info element. It carries the
 * overall and partial scores with a comment, per-trip travel figures, counts of OBD fault codes by
 * letter class, running totals, and a nested vehicle-condition review. Every number arrives and
 * stays as text, so readers parse it themselves and must expect an empty string when a key was not
 * supplied.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 驾驶行为分析 (getDrivingBehaviorInfo.aspx "Info"[0]).
 */
public class DriveBehaviorInfo extends InfoObj {

	private static final long serialVersionUID = 5342519702113436868L;

	@Expose
	@SerializedName("Comment")
	public String mComment = "";// 点评

	@Expose
	@SerializedName("Main_Grade")
	public String mMain_Grade = "";// 综合得分

	@Expose
	@SerializedName("StarLevel")
	public String mStarLevel = "";// 星级

	@Expose
	@SerializedName("Safe_Grade")
	public String mSafe_Grade = "";// 安全得分

	@Expose
	@SerializedName("Oil_Grade")
	public String mOil_Grade = "";// 经济得分

	@Expose
	@SerializedName("Vehicle_Grade")
	public String mVehicle_Grade = "";// 车况得分

	/**
	 * The Travel_ and Total_ fields are separate reply groups. Each carries a mileage, an average
	 * oil use and an average speed, so similarly named members here map to different keys.
	 */
	@Expose
	@SerializedName("Travel_TotalMileage")
	public String mTravel_TotalMileage = "";// 总里程

	@Expose
	@SerializedName("Travel_TotalTime")
	public String mTravel_TotalTime = "";// 总时长

	@Expose
	@SerializedName("Travel_AvgSpeed")
	public String mTravel_AvgSpeed = "";// 平均速度

	@Expose
	@SerializedName("Travel_AvgOil")
	public String mTravel_AvgOil = "";// 平均油耗

	@Expose
	@SerializedName("Travel_OverSpeed")
	public String mTravel_OverSpeed = "";// 超速次数

	@Expose
	@SerializedName("Travel_Accelerate")
	public String mTravel_Accelerate = "";// 急加速次数

	@Expose
	@SerializedName("Travel_Decelerate")
	public String mTravel_Decelerate = "";// 急减速次数

	@Expose
	@SerializedName("Travel_StopAccOn")
	public String mTravel_StopAccOn = "";// 怠速次数

	@Expose
	@SerializedName("OBD_Powertrain")
	public String mOBD_Powertrain = "";// P类故障码数

	@Expose
	@SerializedName("OBD_Body")
	public String mOBD_Body = "";// B类故障码数

	@Expose
	@SerializedName("OBD_Chassis")
	public String mOBD_Chassis = "";// C类故障码数

	@Expose
	@SerializedName("OBD_NetWork")
	public String mOBD_NetWork = "";// U类故障码数

	@Expose
	@SerializedName("Total_Counts")
	public String mTotal_Counts = "";// 行程总数

	@Expose
	@SerializedName("Total_Times")
	public String mTotal_Times = "";// 行程时长

	@Expose
	@SerializedName("Total_Oil")
	public String mTotal_Oil = "";// 总油耗

	@Expose
	@SerializedName("Total_Mileage")
	public String mTotal_Mileage = "";// 总里程

	@Expose
	@SerializedName("Total_AvgOil")
	public String mTotal_AvgOil = "";// 平均油耗

	@Expose
	@SerializedName("Total_AvgSpeed")
	public String mTotal_AvgSpeed = "";// 平均速度

	/**
	 * Starts as an empty VehicleCondition rather than null, so callers can dereference it without
	 * a null check when the key is absent.
	 */
	@Expose
	@SerializedName("VehicleCondition")
	public VehicleCondition mVehicleCondition = new VehicleCondition();// 车况点评
}
