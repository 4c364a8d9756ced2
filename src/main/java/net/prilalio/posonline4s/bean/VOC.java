package net.prilalio.posonline4s.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VOC implements Serializable {
    private static final long serialVersionUID = -4565324123318958462L;
	private String TransType = ""; // 交易类型
	private String Acc = ""; // ACC值
	private String Total_Count = ""; // 报警总数
	private String Total_Times = ""; // 总运行时间
	private String Total_Mileage = ""; // 总里程
	private String Total_Oil = ""; // 总耗油量
	private String Total_AvgSpeed = ""; // 平均时速
	private String Total_AvgOil = ""; // 百公里耗油
	private String LastRcvTime = ""; // 最后接收时间
	private String Main_Grade = ""; // 主板等级
	private String End_Mileage = ""; // 终止里程
	private String LastBDCount = ""; // 最后BD行数
	private String Car_Door = ""; // 车门状态
	private String Car_Window = ""; // 车窗状态
	private String Car_Gears = ""; // 档位状态
	private String Car_Light = ""; // 车灯状态
	private String Speed = ""; // 时速用于判断

	private String P0CAB = ""; // 记录信息
	private String P05A = ""; // 记录信息
	private String P2FA = ""; // 记录信息
	private String P42AB = ""; // 记录信息

	private String BDCount = ""; // 当前BD行数
	private String PIDCount = ""; // PID条数
	private String PIDUpdateTime = ""; // PID更新时间
	private ArrayList<PID> PIDList = new ArrayList<PID>();// PID列表

	public VOC()
	{
		
	}
	public String getTransType() {
		return TransType;
	}

	public void setTransType(String transType) {
		TransType = transType;
	}

	public String getAcc() {
		return Acc;
	}

	public void setAcc(String acc) {
		Acc = acc;
	}

	public String getTotal_Count() {
		return Total_Count;
	}

	public void setTotal_Count(String total_Count) {
		Total_Count = total_Count;
	}

	public String getTotal_Times() {
		return Total_Times;
	}

	public void setTotal_Times(String total_Times) {
		Total_Times = total_Times;
	}

	public String getTotal_Mileage() {
		return Total_Mileage;
	}

	public void setTotal_Mileage(String total_Mileage) {
		Total_Mileage = total_Mileage;
	}

	public String getTotal_Oil() {
		return Total_Oil;
	}

	public void setTotal_Oil(String total_Oil) {
		Total_Oil = total_Oil;
	}

	public String getTotal_AvgSpeed() {
		return Total_AvgSpeed;
	}

	public void setTotal_AvgSpeed(String total_AvgSpeed) {
		Total_AvgSpeed = total_AvgSpeed;
	}

	public String getTotal_AvgOil() {
		return Total_AvgOil;
	}

	public void setTotal_AvgOil(String total_AvgOil) {
		Total_AvgOil = total_AvgOil;
	}

	public String getLastRcvTime() {
		return LastRcvTime;
	}

	public void setLastRcvTime(String lastRcvTime) {
		LastRcvTime = lastRcvTime;
	}

	public String getMain_Grade() {
		return Main_Grade;
	}

	public void setMain_Grade(String main_Grade) {
		Main_Grade = main_Grade;
	}

	public String getEnd_Mileage() {
		return End_Mileage;
	}

	public void setEnd_Mileage(String end_Mileage) {
		End_Mileage = end_Mileage;
	}

	public String getLastBDCount() {
		return LastBDCount;
	}

	public void setLastBDCount(String lastBDCount) {
		LastBDCount = lastBDCount;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCar_Door() {
		return Car_Door;
	}

	public void setCar_Door(String car_Door) {
		Car_Door = car_Door;
	}

	public String getCar_Window() {
		return Car_Window;
	}

	public void setCar_Window(String car_Window) {
		Car_Window = car_Window;
	}

	public String getCar_Gears() {
		return Car_Gears;
	}

	public void setCar_Gears(String car_Gears) {
		Car_Gears = car_Gears;
	}

	public String getCar_Light() {
		return Car_Light;
	}

	public void setCar_Light(String car_Light) {
		Car_Light = car_Light;
	}

	public String getSpeed() {
		return Speed;
	}

	public void setSpeed(String speed) {
		Speed = speed;
	}

	public String getP0CAB() {
		return P0CAB;
	}

	public void setP0CAB(String p0cab) {
		P0CAB = p0cab;
	}

	public String getP05A() {
		return P05A;
	}

	public void setP05A(String p05a) {
		P05A = p05a;
	}

	public String getP2FA() {
		return P2FA;
	}

	public void setP2FA(String p2fa) {
		P2FA = p2fa;
	}

	public String getP42AB() {
		return P42AB;
	}

	public void setP42AB(String p42ab) {
		P42AB = p42ab;
	}

	public String getPIDUpdateTime() {
		return PIDUpdateTime;
	}

	public void setPIDUpdateTime(String pIDUpdateTime) {
		PIDUpdateTime = pIDUpdateTime;
	}

	public String getBDCount() {
		return BDCount;
	}

	public void setBDCount(String bDCount) {
		BDCount = bDCount;
	}

	public String getPIDCount() {
		return PIDCount;
	}

	public void setPIDCount(String pIDCount) {
		PIDCount = pIDCount;
	}

	public ArrayList<PID> getPIDList() {
		return PIDList;
	}

	public void setPIDList(ArrayList<PID> pIDList) {
		PIDList = pIDList;
	}

}
