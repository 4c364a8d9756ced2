/*
 * Holds one home-page advert read from JSON. imgurl stays an empty string when its key is absent.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 首页广告 (Gson: key "imgurl").
 */
public class AdvInfo implements Serializable {

	private static final long serialVersionUID = -8231495360637196127L;

	private String imgurl = "";

	public String getImgurl() {
		return imgurl;
	}
}
