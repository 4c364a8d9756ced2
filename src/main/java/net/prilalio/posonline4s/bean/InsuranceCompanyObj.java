/*
 * Holds one insurer's id and short name read from JSON. Unlike most beans here, it is not
 * Serializable.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 保险公司
 */
public class InsuranceCompanyObj {

	@Expose
	@SerializedName("ID")
	public String mID = "";// 标识

	@Expose
	@SerializedName("NameAbbr")
	public String mNameAbbr = "";// 简称
}
