/*
 * Holds travel statistics as public fields with matching getters and setters, all plain reads and
 * writes with no checks or conversion. Figures are kept as strings except YCD, which is an int.
 * Defaults differ: oil, time, Mileage, money, ObjectID, P2FA and CreateTime start empty, while
 * km100oil and the fields from TravelMileage to PODA start as null. Callers reading an unset value
 * from that second group must handle null.
 */
package net.prilalio.posonline4s.bean;

public class OBDTravelStatisticsInfo {
	public String oil = "";
	/**
	 * No initializer, so this stays null until set, unlike the empty-string fields around it.
	 */
	public String km100oil;
	public String time = "";
	public String Mileage = "";
	public String money = "";

	/**
	 * Primitive int, so an unset value reads as 0 and can never be null, unlike every other field.
	 */
	public int YCD;
	/**
	 * This field and each following field up to PODA have no initializer and default to null.
	 */
	public String TravelMileage;
	public String TravelOil;
	public String OverSpeedCount;
	public String CelerateCount;
	public String DecelerateCount;
	public String TravelPeriod;
	public String DrivePeriod;
	public String StopACCOnCount;
	public String theDay;
	public String AverageOil;
	public String AverageSpeed;
	public String P04A;
	public String P0CAB;
	public String P05A;
	public String P42AB;
	public String PODA;
	/**
	 * These last three start as empty strings again.
	 */
	public String ObjectID = "";
	public String P2FA = "";
	public String CreateTime = "";

	public int getYCD() {
		return YCD;
	}

	/**
	 * Assigns directly; the parameter name differs from the field only in case, so no this. prefix
	 * is needed to reach the field.
	 */
	public void setYCD(int yCD) {
		YCD = yCD;
	}

	public String getTravelMileage() {
		return TravelMileage;
	}

	public void setTravelMileage(String travelMileage) {
		TravelMileage = travelMileage;
	}

	public String getTravelOil() {
		return TravelOil;
	}

	public void setTravelOil(String travelOil) {
		TravelOil = travelOil;
	}

	public String getOverSpeedCount() {
		return OverSpeedCount;
	}

	public void setOverSpeedCount(String overSpeedCount) {
		OverSpeedCount = overSpeedCount;
	}

	public String getCelerateCount() {
		return CelerateCount;
	}

	public void setCelerateCount(String celerateCount) {
		CelerateCount = celerateCount;
	}

	public String getDecelerateCount() {
		return DecelerateCount;
	}

	public void setDecelerateCount(String decelerateCount) {
		DecelerateCount = decelerateCount;
	}

	public String getTravelPeriod() {
		return TravelPeriod;
	}

	public void setTravelPeriod(String travelPeriod) {
		TravelPeriod = travelPeriod;
	}

	public String getDrivePeriod() {
		return DrivePeriod;
	}

	public void setDrivePeriod(String drivePeriod) {
		DrivePeriod = drivePeriod;
	}

	public String getStopACCOnCount() {
		return StopACCOnCount;
	}

	public void setStopACCOnCount(String stopACCOnCount) {
		StopACCOnCount = stopACCOnCount;
	}

	public String getTheDay() {
		return theDay;
	}

	/**
	 * Here the parameter has the same name as the field, so this. is required, or the assignment
	 * would only change the parameter.
	 */
	public void setTheDay(String theDay) {
		this.theDay = theDay;
	}

	public String getAverageOil() {
		return AverageOil;
	}

	public void setAverageOil(String averageOil) {
		AverageOil = averageOil;
	}

	public String getAverageSpeed() {
		return AverageSpeed;
	}

	public void setAverageSpeed(String averageSpeed) {
		AverageSpeed = averageSpeed;
	}

	public String getP04A() {
		return P04A;
	}

	public void setP04A(String p04a) {
		P04A = p04a;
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

	public String getP42AB() {
		return P42AB;
	}

	public void setP42AB(String p42ab) {
		P42AB = p42ab;
	}

	public String getPODA() {
		return PODA;
	}

	public void setPODA(String pODA) {
		PODA = pODA;
	}

	public String getObjectID() {
		return ObjectID;
	}

	public void setObjectID(String objectID) {
		ObjectID = objectID;
	}

	public String getP2FA() {
		return P2FA;
	}

	public void setP2FA(String p2fa) {
		P2FA = p2fa;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	/**
	 * Reads the lowercase oil field, a value separate from TravelOil and AverageOil.
	 */
	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getKm100oil() {
		return km100oil;
	}

	public void setKm100oil(String km100oil) {
		this.km100oil = km100oil;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Mileage is distinct from TravelMileage, and each has its own getter and setter.
	 */
	public String getMileage() {
		return Mileage;
	}

	public void setMileage(String mileage) {
		Mileage = mileage;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

}
