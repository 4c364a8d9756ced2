/*
 * Mutable point of interest attached to a trip post, read from JSON or filled through setters. lng
 * and lat are doubles defaulting to 0.0, so an absent coordinate places the point at 0,0 rather
 * than causing an error.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 说说中的POI (Gson: name, address, tag, url, comment, lng, lat). tag is the POI type id.
 */
public class POIInfo implements Serializable {

	private static final long serialVersionUID = 5918627417305362893L;

	private String name = "";
	private String address = "";
	/**
	 * tag is text even though it holds a type id, so it matches POIType's int id only after
	 * conversion.
	 */
	private String tag = "";
	private String url = "";
	private String comment = "";
	private double lng;
	private double lat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
