/*
 * Read-only description of one user vehicle filled from JSON. It pairs the vehicle record
 * (objectID, plate, frame and engine numbers, purchase date) with its brand, series and model
 * names and the device IMEI. Every field starts as an empty string and there are no setters, so an
 * absent key reads as empty.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 车辆信息 (Gson: the field names are the JSON keys).
 */
public class CarInfo implements Serializable {

	private static final long serialVersionUID = 2360498124773829511L;

	private String objectID = "";
	private String typeCode = "";
	private String typeName = "";
	private String brandName = "";
	private String seriesName = "";
	private String vehicleNum = "";// 车牌号
	private String cjh = "";// 车架号
	private String fdjh = "";// 发动机号
	private String buyDate = "";// 购车日期
	private String deviceIMEI = "";

	public String getObjectID() {
		return objectID;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getVehicleNum() {
		return vehicleNum;
	}

	public String getCjh() {
		return cjh;
	}

	public String getFdjh() {
		return fdjh;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public String getDeviceIMEI() {
		return deviceIMEI;
	}
}
