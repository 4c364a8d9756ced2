/*
 * Holds one insurance record row read from JSON. Date, company and cost all stay text, and an
 * absent key leaves an empty string.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 保险记录项
 */
public class InsurenceRecordItemObj {

	@Expose
	@SerializedName("InsureDate")
	public String mInsureDate = "";// 投保时间

	@Expose
	@SerializedName("InsureCompany")
	public String mInsureCompany = "";// 保险公司

	@Expose
	@SerializedName("InsureCost")
	public String mInsureCost = "";// 费用
}
