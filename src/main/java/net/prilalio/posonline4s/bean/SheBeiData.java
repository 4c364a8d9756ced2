/*
 * Holds one device record as public string fields, each starting as an empty string rather than
 * null, with no behaviour of its own.
 */
package net.prilalio.posonline4s.bean;

/**
 * 设备数据类实体类
 */
public class SheBeiData {

	public String shebeiID = "";

	public String shebeiName = "";

	public String shebeiNumber = "";

	public String shebeiPhone = "";

	public String createTime = "";

	public String overTime = "";

	public String contactMan = "";

	public String contactPhone = "";

	public String loginPwd = "";

	public String shebeiType = "";

	public String belongUser = "";

	public String remark = "";
}
