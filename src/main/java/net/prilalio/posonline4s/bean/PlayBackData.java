/*
 * Holds one recorded track point as strings; time and alarm text start empty, every other field
 * starts at "0".
 */
package net.prilalio.posonline4s.bean;

/**
 * 播放轨迹
 * 
 */
public class PlayBackData {

	public String GPSTime = "";
	public String Speed = "0";
	public String Lon = "0";
	public String Lat = "0";
	public String Direct = "0";
	public String Status = "0";
	public String GPSFlag = "0";
	public String Mileage = "0";
	public String RevTime = "";
	public String AlarmDesc = "";

}
