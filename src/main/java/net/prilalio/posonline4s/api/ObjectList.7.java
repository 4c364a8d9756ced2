package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Log;
import java.io.InputStream;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static helpers that each call an endpoint under Network.PATH2 and return a Bundle. "Result" is
 * always set, and failures set it to "0" with a "Reason" message. Errors thrown inside each try
 * are caught, so failures reach callers only through these keys.
 */
public class ObjectList {

	/**
	 * Fetches unread message counts for one object. userAndPwd must be non-null, because it is
	 * used before the try block.
	 */
	public static Bundle getTotalMessage(String userAndPwd, String logintype,
			String mObjectid) {

		InputStream iStream = null;
		Bundle bundle = new Bundle();
		// The replacements rename the query keys, e.g. "UserName=a&Pwd=b" becomes
		// "username=a&passwd=b". replace acts on every occurrence, not only the key names.
		userAndPwd = userAndPwd.replace("UserName", "username");
		userAndPwd = userAndPwd.replace("Pwd", "passwd");
		String url = String.format(
				"%sgetMessageBox.aspx?%s&logintype=%s&objectid=%s&action=unread",
				Network.PATH2, userAndPwd, logintype, mObjectid);
		// A null stream means the request failed and is reported as "连接失败". Parse failures get
		// different reasons below.
		iStream = Network.getResponse(url);// 连接服务器,发送GET请求。
		try {
			String jsonStr = null;
			if (iStream != null) {
				jsonStr = inputStreamTOString(iStream, "UTF-8");

				if (jsonStr != null) {
					try {
						new ArrayList<>();
						JSONTokener jsonParser = new JSONTokener(
								jsonStr.toString());
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						// Expected layout: MG[0].Status[0].Result, then data in MG[1]. opt returns
						// null for a missing element, so the next call throws
						// NullPointerException. The outer catch handles that and reports "转换失败",
						// not "解析失败".
						JSONArray mg = object.getJSONArray("MG");
						JSONObject mg_0 = (JSONObject) mg.opt(0);
						JSONArray status = mg_0.getJSONArray("Status");
						JSONObject status_0 = (JSONObject) status.opt(0);
						String result = status_0.getString("Result");
						bundle.putString("Result", result);
						// Result "0" means there are no new messages. Any other value makes MG[1]
						// required.
						if (result.equals("0")) {

							bundle.putString("Reason", "无最新消息");

						} else {
							JSONObject mg_1 = (JSONObject) mg.opt(1);
							JSONArray info = mg_1.getJSONArray("Info");
							// When Info is empty, no count keys are written, but the non-zero
							// Result stays in the bundle.
							if (info.length() > 0) {

								JSONObject objectdata = (JSONObject) info
										.opt(0);

								// isNull is true for both a missing key and JSON null. Either way
								// the count becomes "0".
								bundle.putString("AreaMsg",
										objectdata.isNull("AreaMsg") ? "0"
												: objectdata.get("AreaMsg")
														.toString());
								bundle.putString("AlarmMsg",
										objectdata.isNull("AlarmMsg") ? "0"
												: objectdata.get("AlarmMsg")
														.toString());
								bundle.putString("SysMsg",
										objectdata.isNull("SysMsg") ? "0"
												: objectdata.get("SysMsg")
														.toString());
								bundle.putString("StartMsg",
										objectdata.isNull("StartMsg") ? "0"
												: objectdata.get("StartMsg")
														.toString());
								bundle.putString("OBDMsg",
										objectdata.isNull("OBDMsg") ? "0"
												: objectdata.get("OBDMsg")
														.toString());
								bundle.putString("4SMsg",
										objectdata.isNull("4SMsg") ? "0"
												: objectdata.get("4SMsg")
														.toString());
								bundle.putString("NotifierMsg",
										objectdata.isNull("NotifierMsg") ? "0"
												: objectdata.get("NotifierMsg")
														.toString());

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// This overwrites any Result already written from the response.
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else

				{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * Fetches one page of messages. The action decides which fields are read from each Info row.
	 */
	public static Bundle getMessageList(String userAndPwd, String logintype,
			String objectid, String action, String status, int p, int psize) {

		InputStream iStream = null;
		Bundle bundle = new Bundle();
		userAndPwd = userAndPwd.replace("UserName", "username");
		userAndPwd = userAndPwd.replace("Pwd", "passwd");
		String url;
			url = String
					.format("%sgetMessageBox.aspx?%s&logintype=%s&objectid=%s&action=%s&status=%s&p=%d&psize=%d",
							Network.PATH2, userAndPwd, logintype, objectid, action,
							status, p, psize);
		iStream = Network.getResponse(url);// 连接服务器,发送GET请求。
		try {
			String jsonStr = null;
			if (iStream != null) {
				jsonStr = inputStreamTOString(iStream, "UTF-8");
				// credentials are masked before logging
				Log.e("url", url.replace(userAndPwd, "***"));
				if (jsonStr != null) {
					try {
						ArrayList<MessageParcelable> cs = new ArrayList<MessageParcelable>();
						JSONTokener jsonParser = new JSONTokener(
								jsonStr.toString());
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						JSONArray mg = object.getJSONArray("MG");
						JSONObject mg_0 = (JSONObject) mg.opt(0);
						JSONArray status_1 = mg_0.getJSONArray("Status");
						JSONObject status_0 = (JSONObject) status_1.opt(0);
						String result = status_0.getString("Result");
						bundle.putString("Result", result);
						if (!result.equals("0")) {

							JSONObject mg_1 = (JSONObject) mg.opt(1);
							JSONArray info = mg_1.getJSONArray("Info");
							int count = info.length();

							for (int i = 0; i < count; i++) {
								MessageParcelable messageinfo = new MessageParcelable();
								JSONObject info_child = (JSONObject) info
										.opt(i);
								// For an action not listed below, an empty MessageParcelable is
								// still added for each row.
								if (action.equals("getstart")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = info_child
											.getString("VehicleNum")
											+ "，"
											+ "【"
											+ info_child.getString("EventDesc")
											+ "】";
									messageinfo.msgContent = info_child
											.getString("Addr");
									messageinfo.msgTime = info_child
											.getString("Time");
									messageinfo.lat = info_child.isNull("Lat") ? ""
											: info_child.getString("Lat");
									messageinfo.lon = info_child.isNull("Lon") ? ""
											: info_child.getString("Lon");

								} else if (action.equals("getobd")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = "故障码："
											+ info_child.getString("OBDCode");
									messageinfo.msgContent = "故障描述："
											+ info_child.getString("OBDDesc");
									messageinfo.msgTime = info_child
											.getString("Time");

								} else if (action.equals("getalarm_ex")) {
									// Alarm rows use AlarmID and RcvTime where the other types use
									// RecID and Time.
									messageinfo.RecID = info_child
											.getString("AlarmID");
									messageinfo.titile = info_child
											.getString("AlarmType");
									messageinfo.msgContent = info_child
											.getString("VehicleNum")
											+ "，"
											+ info_child
													.getString("AlarmType")
											+ "，目前在"
											+ info_child.getString("Addr");
									messageinfo.vehicleNum = info_child
											.getString("VehicleNum");
									messageinfo.alarmType = info_child
											.getString("AlarmType");
									messageinfo.addr = info_child
											.getString("Addr");
									messageinfo.msgTime = info_child
											.getString("RcvTime");
									messageinfo.lat = info_child.isNull("Lat") ? ""
											: info_child.getString("Lat");
									messageinfo.lon = info_child.isNull("Lon") ? ""
											: info_child.getString("Lon");
									messageinfo.polygonID = info_child
											.getString("PolygonID");
								} else if (action.equals("get4s")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = "【"
											+ info_child.getString("MsgType")
											+ "】";
									messageinfo.msgContent = info_child
											.getString("MsgContent");
									messageinfo.msgTime = info_child
											.getString("Time");
								} else if (action.equals("getnotifier")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = "【"
											+ info_child.getString("MsgType")
											+ "】";
									messageinfo.msgContent = info_child
											.getString("MsgContent");
									messageinfo.msgTime = info_child
											.getString("Time");
								} else if (action.equals("getsys")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = info_child
											.getString("MsgType");
									messageinfo.msgContent = info_child
											.getString("Content");
									messageinfo.msgTime = info_child
											.getString("Time");
								}

								cs.add(messageinfo);
							}
							// The list is put even when Info is empty, so callers get a list of
							// size 0 rather than no key.
							bundle.putParcelableArrayList("messagelist", cs);

							// Page info is read from MG[2] after the list has been stored. If this
							// part fails, "messagelist" stays in the bundle while Result is reset
							// to "0".
							JSONObject mg_3 = (JSONObject) mg.opt(2);
							JSONArray PageInfo = mg_3.getJSONArray("PageInfo");
							JSONObject mg_page = (JSONObject) PageInfo.opt(0);
							bundle.putString("Records",
									mg_page.getString("Records"));
							bundle.putString("PCount",
									mg_page.getString("PCount"));
							bundle.putString("PSize",
									mg_page.getString("PSize"));
							bundle.putString("P", mg_page.getString("P"));
						} else {

							// Version takes priority over Reason. If both are null, Reason is "".
							bundle.putString(
									"Reason",
									status_0.isNull("Version") ? status_0
											.isNull("Reason") ? "" : status_0
											.getString("Reason") : status_0
											.getString("Version"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else

				{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 获取车辆参数
	 */
	public static Bundle getSetCS(String logintype, String ObjectId) {

		InputStream iStream = null;
		Bundle bundle = new Bundle();
		// Credentials come from UserPref, not from the caller.
		String userAndPwd = UserPref.getInstance().getUserNameAndPassword();
		 if (logintype.equals("2")
				&& !(userAndPwd == null || userAndPwd.equals(""))) {

			// With login type "2", only the first three "="-separated pieces are kept. For
			// example, "a=b&c=d&e=f" becomes "a=b&c=d&e". With two or fewer pieces the value is
			// left unchanged.
			String[] uarray = userAndPwd.split("=");
			if (uarray != null && uarray.length > 2) {
				userAndPwd = uarray[0] + "=" + uarray[1] + "=" + uarray[2];
			}
		}

		String url = String.format("%sgetParam.aspx?objectid=%s&%s", Network.PATH2,
				ObjectId, userAndPwd);
		iStream = Network.getResponse(url);// 连接服务器,发送GET请求。

		try {
			String jsonStr = null;
			if (iStream != null) {
				jsonStr = inputStreamTOString(iStream, "UTF-8");

				if (jsonStr != null) {
					try {
						new ArrayList<>();
						JSONTokener jsonParser = new JSONTokener(
								jsonStr.toString());
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						JSONArray mg = object.getJSONArray("MG");
						JSONObject mg_0 = (JSONObject) mg.opt(0);
						JSONArray status = mg_0.getJSONArray("Status");
						JSONObject status_0 = (JSONObject) status.opt(0);
						String result = status_0.getString("Result");
						bundle.putString("Result", result);
						if (result.equals("0")) {
							// Desc is used when Reason is null. A missing Desc throws, which leads
							// to "解析失败".
							if (status_0.isNull("Reason")) {
								bundle.putString("Reason",
										status_0.getString("Desc"));
							} else {
								bundle.putString("Reason",
										status_0.getString("Reason"));
							}
						} else {
							JSONObject mg_1 = (JSONObject) mg.opt(1);
							JSONArray info = mg_1.getJSONArray("Info");
							if (info.length() > 0) {

								JSONObject objectdata = (JSONObject) info
										.opt(0);
								// Missing or null parameters become "", whereas getTotalMessage
								// uses "0".
								bundle.putString(
										"IMEI",
										objectdata.isNull("IMEI") ? ""
												: objectdata.get("IMEI").toString());
								bundle.putString("V",
										objectdata.isNull("V") ? ""
												: objectdata.get("V")
														.toString());
								bundle.putString(
										"DOMAIN",
										objectdata.isNull("DOMAIN") ? ""
												: objectdata.get("DOMAIN")
														.toString());
								bundle.putString("IP",
										objectdata.isNull("IP") ? ""
												: objectdata.get("IP")
														.toString());
								bundle.putString("PORT",
										objectdata.isNull("PORT") ? ""
												: objectdata.get("PORT")
														.toString());
								bundle.putString("APN",
										objectdata.isNull("APN") ? ""
												: objectdata.get("APN")
														.toString());
								bundle.putString("Speed",
										objectdata.isNull("Speed") ? ""
												: objectdata.get("Speed")
														.toString());
								bundle.putString("SF",
										objectdata.isNull("SF") ? ""
												: objectdata.get("SF")
														.toString());
								bundle.putString("BB",
										objectdata.isNull("BB") ? ""
												: objectdata.get("BB")
														.toString());
								bundle.putString("JT",
										objectdata.isNull("JT") ? ""
												: objectdata.get("JT")
														.toString());
								bundle.putString(
										"CLOSE",
										objectdata.isNull("CLOSE") ? ""
												: objectdata.get("CLOSE")
														.toString());
								bundle.putString("OBD",
										objectdata.isNull("OBD") ? "" : objectdata.get("OBD").toString());
								bundle.putString("NUM",
										objectdata.isNull("NUM") ? "" : objectdata.get("NUM").toString());
								bundle.putString("CSQ",
										objectdata.isNull("CSQ") ? "" : objectdata.get("CSQ").toString());
								bundle.putString("SMS",
										objectdata.isNull("SMS") ? "" : objectdata.get("SMS").toString());
								bundle.putString("GPRS",
										objectdata.isNull("GPRS") ? "" : objectdata.get("GPRS").toString());
								bundle.putString("P-ACC",
										objectdata.isNull("P-ACC") ? "" : objectdata.get("P-ACC").toString());
								bundle.putString(
										"ACC",
										objectdata.isNull("ACC") ? "" : objectdata.get("ACC")
														.toString());
								bundle.putString("T", objectdata.isNull("T") ? "" : objectdata.get("T").toString());

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else

				{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 发表说说
	 */
	public static Bundle postShuoshuo(String xmlData) {
		Bundle bundle = new Bundle();
		InputStream returnedInputStream = Network.postRequestCommitByXML(String
				.format("%sroadbook/saysay.aspx", Network.PATH2),
				xmlData);
		try {
			if (returnedInputStream != null) {

				String stringData = inputStreamTOString(returnedInputStream,
						"UTF-8");

				if (stringData != null) {
					JSONTokener jsonParser = new JSONTokener(
							stringData.toString());
					// There is no JSONException catch here. Malformed JSON or a non-object value
					// goes to the outer catch as "转换失败".
					JSONObject mg = (JSONObject) jsonParser.nextValue();
					int resultcode = mg.getInt("resultcode");
					// Only 200 counts as success. Any other code takes its message from "reason".
					if (resultcode == 200) {
						bundle.putInt("Result", 1);
						bundle.putString("Reason", "发表成功!");

					} else {
						bundle.putInt("Result", 0);
						// A missing "reason" throws, so the outer catch replaces the Reason with
						// "转换失败".
						bundle.putString("Reason", mg.getString("reason"));

					}
				} else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		
		return bundle;
	}
	
	/**
	 * 保存路书
	 */
	public static Bundle postRoadbook(String xmlData) {
		Bundle bundle = new Bundle();
		InputStream returnedInputStream = Network.postRequestCommitByXML(String
				.format("%sroadbook/save.aspx", Network.PATH2),
				xmlData);
		try {
			if (returnedInputStream != null) {

				String stringData = inputStreamTOString(returnedInputStream,
						"UTF-8");

				if (stringData != null) {
					JSONTokener jsonParser = new JSONTokener(
							stringData.toString());
					JSONObject mg = (JSONObject) jsonParser.nextValue();
					int resultcode = mg.getInt("resultcode");
					GlobalLog.D("save roadbook resultcode="+resultcode);
					// Only 200 counts as success. Other codes report the server's "reason".
					if (resultcode == 200) {
						bundle.putInt("Result", 1);
						bundle.putString("Reason", "保存成功");

					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", mg.getString("reason"));

					}
				} else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		
		return bundle;
	}
	
}
