/*
 * Holds the fault-code reply: a nested BDCode object with a count and the list of code entries.
 */
package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障码信息 (getOBDCode.aspx "Info"[0]).
 */
public class FaultCodeInfo extends InfoObj {

	private static final long serialVersionUID = -6300624447813036357L;

	@Expose
	@SerializedName("BDCode")
	public BDCode mBDCode = new BDCode();

	/**
	 * The nested list starts non-null, so an absent key yields zero entries instead of null.
	 * mCount is text and is not derived from mList's size.
	 */
	public static class BDCode extends InfoObj {

		private static final long serialVersionUID = 8802412659541416230L;

		@Expose
		@SerializedName("Count")
		public String mCount = "";// 个数

		@Expose
		@SerializedName("List")
		public List<BDCodeItemObj> mList = new ArrayList<BDCodeItemObj>();
	}
}
