/*
 * Read-only pair of device settings kept as text. Because "-1" and "" are states rather than
 * values, check for them before using NUM or CLOSE.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 终端参数 of the home page info (Gson: keys "NUM", "CLOSE"). "-1" means the device does not
 * support the function, "" that it is not set.
 */
public class MDTparams implements Serializable {

	private static final long serialVersionUID = 6183957283154880731L;

	private String NUM = "";// 通知号码
	private String CLOSE = "";// 断油电

	public String getNUM() {
		return NUM;
	}

	public String getCLOSE() {
		return CLOSE;
	}
}
