package net.prilalio.posonline4s.bean;

/**
 * 用于储存用户信息的公众数据类
 * 
 */
public class UserData {
	/** 记录总数 */
	public String uRecords = "";
	/** 总页数 */
	public String uPageCount = "";
	/** 页大小 */
	public String uPageSize = "";
	/** 当前页号 */
	public String uCurrectt = "";
	/** 用户角色 */
	public String uUserTitle = "";
	/** 用户名字 */
	public String uName = "";
	/** 用户账号 */
	public String uUserName;
	/** 用户ID */
	public String uUserID = "";
	/** 上级名字 */
	public String uParentName = "";
	/** 父级ID */
	public String uHoldID = "";
	/** 用户权限 */
	public String uUserType = "";
	/** 创建时间 */
	public String uCreateTime = "";
	/** 收件地址 */
	public String uAdress = "";
	/** 联系人 */
	public String uContacter = "";
	/** 用户密码 */
	public String uPassword = "";
	/** 联系电话 */
	public String uContacterPhone = "";

}
