/*
 * Holds one vehicle check-up result as a serializable bean: a score, date and remark as strings,
 * four string lists of per-area codes, and a list of PID items with its own count field. The lists
 * are public and start empty. Callers can add to them in place or replace them through the
 * setters, which store the given reference, so every getter hands out the live list.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车辆体检信息
 */
public class VehicleCheck implements Serializable{
	/**
	 * Fixed serialization id; changing it stops instances written under the old id from being read
	 * back through Java serialization.
	 */
	private static final long serialVersionUID = -4565324123318958462L;
	private String objectid = "";				//车辆标识
    private String grade = "";					//评分
    private String checkDate = "";				//时间
    private String checkDesc = "";				//评语
    /**
     * Kept as an int, while PIDCount is a String; nothing here ties either count to the size of
     * the lists.
     */
    private int BDCount = 0;					//小区域评分个数
    public ArrayList<String> PCode = new ArrayList<String>();	  //动力评分
    public ArrayList<String> CCode = new ArrayList<String>();	  //底盘评分
    public ArrayList<String> BCode = new ArrayList<String>();  	  //车身评分
    public ArrayList<String> UCode = new ArrayList<String>();	  //车舱评分
    private String PIDCount = "";				//体检项个数
    public ArrayList<PID>  PIDList =  new ArrayList<PID>();
    
	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getCheckDate() {
		return checkDate;
	}
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}
	public String getCheckDesc() {
		return checkDesc;
	}
	public void setCheckDesc(String checkDesc) {
		this.checkDesc = checkDesc;
	}
	public int getBDCount() {
		return BDCount;
	}
	public void setBDCount(int bDCount) {
		BDCount = bDCount;
	}
	public ArrayList<String> getPCode() {
		return PCode;
	}
	/**
	 * Stores the reference as given, null included, so getPCode can return null later even though
	 * the field starts as an empty list.
	 */
	public void setPCode(ArrayList<String> pCode) {
		PCode = pCode;
	}
	public ArrayList<String> getCCode() {
		return CCode;
	}
	public void setCCode(ArrayList<String> cCode) {
		CCode = cCode;
	}
	public ArrayList<String> getBCode() {
		return BCode;
	}
	public void setBCode(ArrayList<String> bCode) {
		BCode = bCode;
	}
	public ArrayList<String> getUCode() {
		return UCode;
	}
	public void setUCode(ArrayList<String> uCode) {
		UCode = uCode;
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
