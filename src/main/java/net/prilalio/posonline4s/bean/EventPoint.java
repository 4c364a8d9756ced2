/*
 * Lon and Lat default to "0", so they parse as numbers even when unset.
 */
package net.prilalio.posonline4s.bean;

/**
 * 轨迹回放中的事件点 (event type and position).
 */
public class EventPoint {

	public String PointType = "";
	public String Lon = "0";
	public String Lat = "0";
}
