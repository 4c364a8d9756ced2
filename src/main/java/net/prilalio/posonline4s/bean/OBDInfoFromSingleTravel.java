/*
 * Carries one trip's sensor readings as plain strings in four groups: battery voltage, vehicle
 * speed, water temperature and engine revolutions. Each group has its own id, value and timestamp.
 * Fields are public and also have getters and setters that read and write the same field with no
 * checks, so either route sees the other's changes.
 */
package net.prilalio.posonline4s.bean;

public class OBDInfoFromSingleTravel {

	/**
	 * Every field starts as an empty string, so an unfilled reading reads as empty rather than
	 * null, though a setter given null does store null.
	 */
	public String dpdyId = "";// 电瓶电压Id
	public String dpdyVoltage = "";// 电瓶电压值
	public String dpdyTime = "";// 电瓶电压时间
	public String csId = "";// 车速Id
	public String csSpeed = "";// 车速值
	public String csTime = "";// 车速时间
	public String swId = "";// 水温Id
	public String swTemperature = "";// 水温值
	public String swTime = "";// 水温时间
	public String zsId = "";// 转数Id
	public String zsEngineSpeed = "";// 发动机转速
	/**
	 * Load belongs to the engine-revolution group and shares zsId and zsTime with the engine speed
	 * above.
	 */
	public String zsEngineLoad = "";// 发动机负载
	/**
	 * Timestamp for the engine group, covering both engine speed and load.
	 */
	public String zsTime = "";

	public String getDpdyId() {
		return dpdyId;
	}

	public void setDpdyId(String dpdyId) {
		this.dpdyId = dpdyId;
	}

	public String getDpdyVoltage() {
		return dpdyVoltage;
	}

	public void setDpdyVoltage(String dpdyVoltage) {
		this.dpdyVoltage = dpdyVoltage;
	}

	public String getDpdyTime() {
		return dpdyTime;
	}

	public void setDpdyTime(String dpdyTime) {
		this.dpdyTime = dpdyTime;
	}

	public String getCsId() {
		return csId;
	}

	public void setCsId(String csId) {
		this.csId = csId;
	}

	public String getCsSpeed() {
		return csSpeed;
	}

	public void setCsSpeed(String csSpeed) {
		this.csSpeed = csSpeed;
	}

	public String getCsTime() {
		return csTime;
	}

	public void setCsTime(String csTime) {
		this.csTime = csTime;
	}

	public String getSwId() {
		return swId;
	}

	public void setSwId(String swId) {
		this.swId = swId;
	}

	public String getSwTemperature() {
		return swTemperature;
	}

	public void setSwTemperature(String swTemperature) {
		this.swTemperature = swTemperature;
	}

	public String getSwTime() {
		return swTime;
	}

	public void setSwTime(String swTime) {
		this.swTime = swTime;
	}

	public String getZsId() {
		return zsId;
	}

	public void setZsId(String zsId) {
		this.zsId = zsId;
	}

	public String getZsEngineSpeed() {
		return zsEngineSpeed;
	}

	public void setZsEngineSpeed(String zsEngineSpeed) {
		this.zsEngineSpeed = zsEngineSpeed;
	}

	public String getZsEngineLoad() {
		return zsEngineLoad;
	}

	public void setZsEngineLoad(String zsEngineLoad) {
		this.zsEngineLoad = zsEngineLoad;
	}

	public String getZsTime() {
		return zsTime;
	}

	public void setZsTime(String zsTime) {
		this.zsTime = zsTime;
	}

}
