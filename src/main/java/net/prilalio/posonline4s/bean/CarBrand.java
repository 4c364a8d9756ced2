/*
 * Read-only vehicle brand record filled from JSON. There are no setters, so values are set by
 * deserialization.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 汽车品牌 (Gson: brandId, brandName, logo, alpha).
 */
public class CarBrand implements Serializable {

	private static final long serialVersionUID = -3325872190652316117L;

	/**
	 * brandId stays 0 when its key is missing, while the strings stay empty.
	 */
	private int brandId;
	private String brandName = "";
	private String logo = "";// 品牌图标地址
	private String alpha = "";// 索引字母

	public int getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getLogo() {
		return logo;
	}

	public String getAlpha() {
		return alpha;
	}
}
