/*
 * Holds one entry of FaultCodeInfo.BDCode's list. Both fields default to empty strings, so an
 * absent key reads as empty rather than null.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 故障码项
 */
public class BDCodeItemObj implements Serializable {

	private static final long serialVersionUID = 2717904693853717416L;

	@Expose
	@SerializedName("Code")
	public String mCode = "";// 故障码

	@Expose
	@SerializedName("Desc_CN")
	public String mDesc_CN = "";// 中文描述
}
