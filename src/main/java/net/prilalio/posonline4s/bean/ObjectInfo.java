/*
 * Maps one vehicle record from a server JSON reply onto private fields with plain getters and
 * setters. parse puts the reply's resultcode into a Bundle and, when it is 200, has Gson build an
 * ObjectInfo from the first element of the result array and stores it under "entity"; any other
 * code stores the server's reason text instead. Gson fills the fields by reflection, so the
 * setters are not called while parsing, and each field holds whatever the JSON gave for the key
 * with its exact name. JSON errors leave parse as an AppException.
 */
package net.prilalio.posonline4s.bean;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.prilalio.posonline4s.AppException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 车辆实体对象
 * 
 * 
 */
public class ObjectInfo extends Base {

	/**
	 * parse stores this object in a Bundle as a Serializable, and Java serialization checks this
	 * value whenever such a stored instance is read back.
	 */
	private static final long serialVersionUID = -7311736186405049884L;

	/**
	 * Field names double as JSON keys for Gson in parse, including capitalised ones such as
	 * NextMaintainMileage and Tel4S, so renaming a field stops it being filled.
	 */
	private String objectid;
	private String mdtid;
	private String cphm;
	/**
	 * Int fields stay 0 when their key is absent from the JSON, so a real 0 cannot be told apart
	 * from a missing value.
	 */
	private int isobd;
	private String activetime;

	private String clxh;
	private String clxl;
	private String clnf;
	private String clbs;
	private String fdjh;
	private String cjh;
	private String clgsd;

	private String total_mil;
	private String total_oil;
	private String xc;
	private String status;
	private int transtype;
	private int alarmflag;
	private int acc;
	private String xcby;
	private String xcbx;
	private String xcnj;
	private String wzcx;

	private int gzm;
	private String ck;
	private String jsfx;

	private String NextMaintainMileage;// 保养
	private String NextMaintainDate;
	private String NextInspecDate;
	private String NextInsureDate;

	private String InsureCompanyName;// 保险公司
	private String InsureCompanyID;
	private String BaoXian;
	private String Tel4S;
	private String JiuYuan;
	private String DaiJia;
	private String ZuLin;
	/**
	 * Filled from a nested JSON object under the key mdtparams; stays null when that key is
	 * absent.
	 */
	private MDTparams mdtparams;

	private String curpos;// 当前位置
	private String curlon;
	private String curlat;
	/**
	 * Starts as an empty list, so an object created with new hands out a list rather than null
	 * until a setter or the JSON replaces it.
	 */
	private ArrayList<AdvInfo> advlist = new ArrayList<AdvInfo>();

	private int xcbykm;
	private int bytl;

	public int getXcbykm() {
		return xcbykm;
	}

	public void setXcbykm(int xcbykm) {
		this.xcbykm = xcbykm;
	}

	public int getBytl() {
		return bytl;
	}

	public void setBytl(int bytl) {
		this.bytl = bytl;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getMdtid() {
		return mdtid;
	}

	public void setMdtid(String mdtid) {
		this.mdtid = mdtid;
	}

	public int getIsobd() {
		return isobd;
	}

	public void setIsobd(int isobd) {
		this.isobd = isobd;
	}

	public String getActivetime() {
		return activetime;
	}

	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}

	public String getCphm() {
		return cphm;
	}

	public void setCphm(String cphm) {
		this.cphm = cphm;
	}

	public String getClxh() {
		return clxh;
	}

	public void setClxh(String clxh) {
		this.clxh = clxh;
	}

	public String getClxl() {
		return clxl;
	}

	public void setClxl(String clxl) {
		this.clxl = clxl;
	}

	public String getClnf() {
		return clnf;
	}

	public void setClnf(String clnf) {
		this.clnf = clnf;
	}

	public String getClbs() {
		return clbs;
	}

	public void setClbs(String clbs) {
		this.clbs = clbs;
	}

	public String getFdjh() {
		return fdjh;
	}

	public void setFdjh(String fdjh) {
		this.fdjh = fdjh;
	}

	public String getCjh() {
		return cjh;
	}

	public void setCjh(String cjh) {
		this.cjh = cjh;
	}

	public String getClgsd() {
		return clgsd;
	}

	public void setClgsd(String clgsd) {
		this.clgsd = clgsd;
	}

	public String getTotal_mil() {
		return total_mil;
	}

	public void setTotal_mil(String total_mil) {
		this.total_mil = total_mil;
	}

	public String getTotal_oil() {
		return total_oil;
	}

	public void setTotal_oil(String total_oil) {
		this.total_oil = total_oil;
	}

	public String getXc() {
		return xc;
	}

	public void setXc(String xc) {
		this.xc = xc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTranstype() {
		return transtype;
	}

	public void setTranstype(int transtype) {
		this.transtype = transtype;
	}

	public int getAlarmflag() {
		return alarmflag;
	}

	public void setAlarmflag(int alarmflag) {
		this.alarmflag = alarmflag;
	}

	public int getAcc() {
		return acc;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public String getXcby() {
		return xcby;
	}

	public void setXcby(String xcby) {
		this.xcby = xcby;
	}

	public String getXcbx() {
		return xcbx;
	}

	public void setXcbx(String xcbx) {
		this.xcbx = xcbx;
	}

	public String getXcnj() {
		return xcnj;
	}

	public void setXcnj(String xcnj) {
		this.xcnj = xcnj;
	}

	public String getWzcx() {
		return wzcx;
	}

	public void setWzcx(String wzcx) {
		this.wzcx = wzcx;
	}

	public String getNextMaintainMileage() {
		return NextMaintainMileage;
	}

	public void setNextMaintainMileage(String nextMaintainMileage) {
		NextMaintainMileage = nextMaintainMileage;
	}

	public String getNextMaintainDate() {
		return NextMaintainDate;
	}

	public void setNextMaintainDate(String nextMaintainDate) {
		NextMaintainDate = nextMaintainDate;
	}

	public String getNextInspecDate() {
		return NextInspecDate;
	}

	public void setNextInspecDate(String nextInspecDate) {
		NextInspecDate = nextInspecDate;
	}

	public String getNextInsureDate() {
		return NextInsureDate;
	}

	public void setNextInsureDate(String nextInsureDate) {
		NextInsureDate = nextInsureDate;
	}

	public String getInsureCompanyName() {
		return InsureCompanyName;
	}

	public void setInsureCompanyName(String insureCompanyName) {
		InsureCompanyName = insureCompanyName;
	}

	public String getInsureCompanyID() {
		return InsureCompanyID;
	}

	public void setInsureCompanyID(String insureCompanyID) {
		InsureCompanyID = insureCompanyID;
	}

	public String getBaoXian() {
		return BaoXian;
	}

	public void setBaoXian(String baoXian) {
		BaoXian = baoXian;
	}

	public String getTel4S() {
		return Tel4S;
	}

	public void setTel4S(String tel4s) {
		Tel4S = tel4s;
	}

	public String getJiuYuan() {
		return JiuYuan;
	}

	public void setJiuYuan(String jiuYuan) {
		JiuYuan = jiuYuan;
	}

	public String getDaiJia() {
		return DaiJia;
	}

	public void setDaiJia(String daiJia) {
		DaiJia = daiJia;
	}

	public String getZuLin() {
		return ZuLin;
	}

	public void setZuLin(String zuLin) {
		ZuLin = zuLin;
	}

	public MDTparams getMdtparams() {
		return mdtparams;
	}

	public void setMdtparams(MDTparams mdtparams) {
		this.mdtparams = mdtparams;
	}

	public String getCurpos() {
		return curpos;
	}

	public void setCurpos(String curpos) {
		this.curpos = curpos;
	}

	public String getCurlon() {
		return curlon;
	}

	public void setCurlon(String curlon) {
		this.curlon = curlon;
	}

	public String getCurlat() {
		return curlat;
	}

	public void setCurlat(String curlat) {
		this.curlat = curlat;
	}

	public int getGzm() {
		return gzm;
	}

	public void setGzm(int gzm) {
		this.gzm = gzm;
	}

	public String getCk() {
		return ck;
	}

	public void setCk(String ck) {
		this.ck = ck;
	}

	public String getJsfx() {
		return jsfx;
	}

	public void setJsfx(String jsfx) {
		this.jsfx = jsfx;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes entries changes this
	 * object.
	 */
	public ArrayList<AdvInfo> getAdvlist() {
		return advlist;
	}

	/**
	 * Keeps the caller's list as given, so later changes to it show here, and null is accepted.
	 */
	public void setAdvlist(ArrayList<AdvInfo> advlist) {
		this.advlist = advlist;
	}

	/** 解析获取json串里的数据 */
	public static Bundle parse(String jsonStr) throws AppException {
		// A null jsonStr skips all parsing and returns this empty Bundle, so
		// Bundle.getInt("resultcode") on it yields 0.
		Bundle bundle = new Bundle();
		try {
			if (jsonStr != null) {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				// The cast requires the reply's top-level value to be a JSON object.
				JSONObject jsonOject = (JSONObject) jsonParser.nextValue();
				// getInt throws JSONException when resultcode is missing or not numeric, which
				// then surfaces as an AppException.
				int resultcode = jsonOject.getInt("resultcode");
				bundle.putInt("resultcode", resultcode);
				if (resultcode == 200) {

					// Both builder options shape the JSON Gson writes; this instance is only used
					// to read.
					Gson gson = new GsonBuilder().serializeNulls()
							.enableComplexMapKeySerialization().create();

					// For a non-generic class this token's type is just ObjectInfo.class.
					Type HomeType = new TypeToken<ObjectInfo>() {
					}.getType();

					// Only index 0 of result is read, and an empty array makes get(0) throw
					// JSONException; the element is turned back into text so Gson can parse it.
					ObjectInfo homePageInfo = gson.fromJson(jsonOject
							.getJSONArray("result").get(0).toString(), HomeType);
					bundle.putSerializable("entity", homePageInfo);

				} else {
					// getString throws when reason is absent, so such a non-200 reply ends in
					// AppException instead of a Bundle.
					bundle.putString("reason", jsonOject.getString("reason"));
				}
			}
		} catch (JSONException he) {
			// The caller then gets no Bundle at all, even though resultcode may already have been
			// stored in it.
			throw AppException.json(he);
		}
		return bundle;
	}
}
