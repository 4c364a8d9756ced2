/*
 * Read-only POI category from JSON. Its int id corresponds to POIInfo's string tag, and url gives
 * the icon address.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * POI类型 (Gson: id, name, url).
 */
public class POIType implements Serializable {

	private static final long serialVersionUID = -1045913342508765120L;

	private int id;
	private String name = "";
	private String url = "";// 图标地址

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
