/*
 * Groups a device's status, thresholds, versions and trip totals as public string fields with no
 * methods, so callers read and write them directly.
 */
package net.prilalio.posonline4s.bean;

public class OBDinfo {

	/**
	 * All fields except UpInterval start as empty strings.
	 */
	public String RecId = "";//入侵记录编号（前台使用）
	public String TravelOil = "";// 行驶油耗
	public String Voltage = "";// 电压
	public String AlarmControl = "";// 报警控制
	public String VoltageThreshold = "";// 电压阀值
	public String TravelMileage = "";// 行驶里程
	public String SpeedThreshold = "";// 限速
	/**
	 * The switch is kept as text, so its states are the strings "0" and "1", not numbers.
	 */
	public String UpSwitch = "";// 上传开关 0 关闭固定上传，1打开固定上传
	public String Mileage = "";// 累计里程
	public String CurrentOil = "";// 当前油耗 （此油耗为消耗的总里程）
	public String Emission = "";// 排放等级
	public String VehicleType = "";// 车型
	public String HandledBD = "";// 布防已处理入侵
	public String NoHandleBD = "";// 布防未处理入侵
	public String OverSpeedCount = "";// 超速次数
	public String SoftVersion = "";// 软件版本
	public String HardVersion = "";// 硬件版本
	public String SID = "";// SID
	/**
	 * No initializer, so this is null until assigned; check for null before using it.
	 */
	public String UpInterval;// 上传间隔
	public String CommStatus = "";// 通信状态
	public String CommProtocol = "";// 通信协议
	public String SupportActivityDI = "";
	public String SupportFreezeDI = "";
	public String SupportVehicleDI = "";
	public String P0FA = "";
	public String P05A = "";
	public String TransType = "";
	public String ACC = "";
	public String Records = "";
	public String Times = "";
	public String Oils = "";
	public String AvgSpeed = "";
	public String AvgOil = "";
	public String P0CAB = "";
	public String Speed = "";
	public String Mileages = "";
	public String RcvTime = "";
	/**
	 * Separate from P05A above; the two are set independently.
	 */
	public String mP05A = "";
	public String mRyz = "";
	public String Tjfz = "";
	public String P42AB = "";
	public String BDCount = "";
}
