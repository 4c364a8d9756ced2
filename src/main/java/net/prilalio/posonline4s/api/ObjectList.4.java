package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import java.io.InputStream;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.OBDParcelable;
import net.prilalio.posonline4s.bean.SingleTripDriveAnalyseDataObj;
import net.prilalio.posonline4s.bean.TravelRecordsInfoParecable;
import net.prilalio.posonline4s.bean.VOC;
import net.prilalio.posonline4s.ui.TravelDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static helpers that each call one server endpoint and pack the outcome into a Bundle instead of
 * throwing. Most methods report through "Result" and "Reason", with "0" meaning failure.
 * getDriveAnalyseDataForSingleTrip uses "resultcode" instead, and GetTravelInfo has its own codes.
 */
public class ObjectList
{

	/**
	 * Charset used to decode every response body in this class.
	 */
	private static String code = "UTF-8";
	
	/**
	 * 查询车辆的OBD油耗
	 * @param objectId 车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getOilByObjectID(String objectId, String startTime, String stopTime) {
		Bundle bd = new Bundle();
		String url = String.format("%s2/OBDInfo.aspx?fun=%s&ObjectId=%s&startTime=%s&stopTime=%s", Network.PATH, "24", objectId, startTime,
				stopTime);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<OBDParcelable> mInfoList = new ArrayList<OBDParcelable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						// A top-level value that is not an object fails this cast. A missing MG or
						// Status element makes opt() return null. Both land in the outer catch,
						// giving "转换失败" rather than "解析失败".
						JSONObject jo = (JSONObject) json;
						// Envelope shared by the MG endpoints: MG[0].Status[0] carries Result and
						// Reason, and MG[1].Info carries the rows.
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						// Only "0" counts as failure. Any other value is treated as success and is
						// passed to the caller unchanged under "Result".
						if (result.equals("0")) {
							bd.putString("Reason", o1.getString("Reason"));
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								JSONObject o2 = (JSONObject) a2.opt(i);
								OBDParcelable info = new OBDParcelable();
								info.Time = o2.getString("StartTime");
								info.Mileage = o2.getString("TravelMileage");
								info.Oil = o2.getString("TravelOil");
								// isNull is true both for a missing key and for JSON null, so
								// these two fields become "" and never null. The other fields
								// throw if absent.
								info.KM100Oil = o2.isNull("KM100Oil") ? "" : o2.getString("KM100Oil");
								info.OilMoney = o2.isNull("OilMoney") ? "" : o2.getString("OilMoney");
								mInfoList.add(info);
							}
							// On success the list is always stored, so zero rows gives an empty
							// list rather than no entry.
							bd.putParcelableArrayList("obdList", mInfoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 查询车辆的油箱历史记录
	 * @param nameandpwd 登录用的用户名和密码
	 * @param objectId	车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getOilStockByObjectID(String nameandpwd, String objectId, String startTime, String stopTime) {
		Bundle bd = new Bundle();
		// The day bounds are appended here, so callers pass the date part only and the range
		// covers whole days. For example, a start of yyyy-MM-dd becomes
		// stime=yyyy-MM-dd%2000:00:00. The %20 replacement runs on the finished URL, so spaces in
		// nameandpwd or objectId are encoded too.
		String url = String.format("%sgetOilStock.aspx?%s&objectid=%s&stime=%s 00:00:00&etime=%s 23:59:59", Network.PATH2, nameandpwd, objectId,
				startTime, stopTime).replace(" ", "%20");
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<OBDParcelable> mInfoList = new ArrayList<OBDParcelable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							// Falls back to a default message when the server omits Reason or
							// sends null.
							bd.putString("Reason", !o1.isNull("Reason") ? o1.getString("Reason") : "没有获取到数据");
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								JSONObject o2 = (JSONObject) a2.opt(i);
								OBDParcelable info = new OBDParcelable();
								info.ObjectID = o2.getString("ObjectID");
								info.CreateTime = o2.getString("CreateTime");
								info.P2FA = o2.getString("P2FA");
								mInfoList.add(info);
							}
							bd.putParcelableArrayList("oilstocklist", mInfoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "没有获取到数据");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "没有获取到数据");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	

	
	/**
	 * 获得单次行程的驾驶分析数据
	 * @param nameandpwd 登录用的用户名和密码
	 * @param objectId 车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getDriveAnalyseDataForSingleTrip(String nameandpwd, String objectId, String startTime, String stopTime) {
		Bundle bd = new Bundle();
		// Callers pass times with "_" between date and time. This turns "_" into a space, and the
		// space becomes %20 once the URL is built.
		startTime = startTime.replace("_"," ");
		stopTime = stopTime.replace("_"," ");
		String url = String.format("%sgetSDBA.aspx?%s&ObjectId=%s&sTime=%s&eTime=%s", Network.PATH2, nameandpwd, objectId,
				startTime,stopTime).replace(" ", "%20");
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					// There is no JSONException handler in this method, so any parse error is
					// reported as "转换失败".
					Object json = new JSONTokener(response.toString()).nextValue();
					JSONObject jo = (JSONObject) json;
					String resultcode = jo.getString("resultcode");
					if(resultcode.equals("200")){
						JSONObject o2 = (JSONObject) jo.getJSONArray("result").opt(0);
						Gson gson = new Gson();
						// The parsed object goes into a static field on TravelDetailActivity, not
						// into the Bundle. The Bundle carries only "resultcode". When the code is
						// not "200", the field keeps its previous value.
						TravelDetailActivity.analyseDataObj = gson.fromJson(o2.toString(),SingleTripDriveAnalyseDataObj.class);
						bd.putString("resultcode", resultcode);
					} else {
						bd.putString("resultcode", resultcode);
						bd.putString("Reason", jo.getString("reason"));
					}
				} else {
					bd.putString("resultcode", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("resultcode", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("resultcode", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 获取单次行程的OBD诊断信息
	 * @param nameandpwd 登录用的用户名和密码
	 * @param objectId 车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getOBDInfoForSingleTravel(String nameandpwd, String objectId, String startTime, String stopTime) {
		Bundle bd = new Bundle();
		startTime = startTime.replace("_"," ");
		stopTime = stopTime.replace("_"," ");
		String url = String.format("%sgetOBDPIDInfo.aspx?%s&ObjectId=%s&sTime=%s&eTime=%s", Network.PATH2, nameandpwd, objectId,
				startTime,stopTime).replace(" ", "%20");
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<OBDParcelable> mInfoList = new ArrayList<OBDParcelable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							bd.putString("Reason", !o1.isNull("Reason") ? o1.getString("Reason") : "没有获取到数据");
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								JSONObject o2 = (JSONObject) a2.opt(i);
								OBDParcelable info = new OBDParcelable();
 								info.P04A = o2.getString("P04A");
 								info.P0CAB = o2.getString("P0CAB");
 								info.P05A = o2.getString("P05A");
								info.P42AB = o2.getString("P42AB");
								info.PODA = o2.getString("P0DA");
								info.CreateTime = o2.getString("CreateTime");
								mInfoList.add(info);
							}
							bd.putParcelableArrayList("singleTravelCKlist", mInfoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	/**
	 * 按天查询行驶记录
	 * @param userAndPwd 登录用的用户名和密码
	 * @param ObjectId 车辆对象ID
	 * @param time 查询日期
	 */
	public static Bundle getXsjl(String userAndPwd, String ObjectId, String time) {
		Bundle bd = new Bundle();
		String url = String
				.format("%sTravelListByDay.aspx?%s&ObjectId=%s&stime=%s", Network.PATH2, userAndPwd, ObjectId, time);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<TravelRecordsInfoParecable> xsjlList = new ArrayList<TravelRecordsInfoParecable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							bd.putString("Reason", o1.getString("Reason"));
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								TravelRecordsInfoParecable xsjlInfo = new TravelRecordsInfoParecable();
								JSONObject o2 = (JSONObject) a2.opt(i);
								xsjlInfo.StartTime = o2.getString("StartTime");
								xsjlInfo.StartAddress = o2.getString("StartAddress");
								xsjlInfo.StartLon = o2.getString("StartLon");
								xsjlInfo.StartLat = o2.getString("StartLat");
								xsjlInfo.StopTime = o2.getString("StopTime");
								xsjlInfo.StopLon = o2.getString("StopLon");
								xsjlInfo.StopLat = o2.getString("StopLat");
								xsjlInfo.StopAddress = o2.getString("StopAddress");
								xsjlInfo.TravelMileage = o2.getString("TravelMileage");
								xsjlInfo.TravelOil = o2.getString("TravelOil");
								xsjlInfo.Distance = o2.getString("Distance");
								// Enabled defaults to "1" when the key is absent or null.
								xsjlInfo.Enabled = o2.isNull("Enabled") ? "1" : o2.getString("Enabled");
								xsjlInfo.TotalTime = o2.getString("TotalTime");
								xsjlInfo.OverSpeed = o2.getString("OverSpeed");
								xsjlInfo.Celerate = o2.getString("Celerate");
								xsjlInfo.Decelerate = o2.getString("Decelerate");
								xsjlInfo.StopACC = o2.getString("StopAcc");
								xsjlInfo.MaxSpeed = o2.getString("MaxSpeed");
								xsjlInfo.StaticImg = o2.getString("StaticImg");
								xsjlInfo.TravelID = o2.getString("TravelID");
								xsjlInfo.IncludeSay = o2.getString("IncludeSay");							
								xsjlList.add(xsjlInfo);
							}
							bd.putParcelableArrayList("xsjlList", xsjlList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 查询行程统计
	 * @param nameandpwd 用户名和密码
	 * @param objectId 车辆对象ID
	 * @param stime 起始时间
	 * @param etime 终止时间
	 */
	public static Bundle GetTravelInfo(String nameandpwd, String objectId,String stime,String etime) {
		Bundle bd = new Bundle();
		// Here objectId comes before the credentials in the query string, and nothing is encoded.
		String url = String
				.format("%stravelinfo.aspx?objectId=%s&%s&stime=%s&etime=%s", Network.PATH2, objectId,
						nameandpwd,stime,etime);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				Log.d("detail", response);
				if (response != null) {
					try {
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						// getInt accepts either a JSON number or a numeric string.
						int resultcode=jo.getInt("resultcode");
						if (resultcode == 200) {
							// With code 200 but a null or empty result, nothing is put at all.
							// Callers must treat a missing "Result" as no data.
							if(!jo.isNull("result")){
								JSONArray ja = jo.getJSONArray("result");
								int cout = ja.length();
								if (cout > 0) {
									JSONObject o1 = (JSONObject) ja.get(0);
									// toString() turns numeric values into text. A JSON null
									// becomes the string "null".
									bd.putString("stime", o1.get("starttime").toString());
									bd.putString("etime",o1.get("endtime").toString());
									bd.putString("travel_records", o1.get("travel_records").toString());
									bd.putString("travel_mileage", o1.get("travel_mileage").toString());
									bd.putString("travel_duration",o1.get("travel_times").toString());
									bd.putString("travel_oil", o1.get("travel_oil").toString());
									bd.putString("travel_oil_cost", o1.get("travel_oil_cost").toString());
									bd.putString("travel_avg_oil_cost", o1.get("travel_oil_avg_cost").toString());
									bd.putString("travel_avg_speed", o1.get("travel_avg_speed").toString());
									bd.putString("travel_avg_oil", o1.get("travel_avg_oil").toString());
									bd.putString("travel_overspeed", o1.get("travel_overspeed").toString());
									bd.putString("travel_slowdwon", o1.get("travel_slowdwon").toString());
									bd.putString("travel_speedup", o1.get("travel_speedup").toString());
									bd.putString("travel_stop", o1.get("travel_stop").toString());									
									// Set only after every field was read. If any key is missing,
									// the JSONException handler sets "Result" to "0", but the
									// fields already put stay in the Bundle.
									bd.putString("Result", "1");			
								}
							}	
						}
						 else {
								// Failure is reported under lowercase "reason" with no "Result"
								// key.
								bd.putString("reason", jo.getString("reason"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				// "2" marks a connection failure here, unlike the "0" used by the other methods.
				bd.putString("Result", "2");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	/**
	 * 获取车辆的VOC信息
	 * @param nameandpwd 用户名密码
	 * @param objectId 车辆对象ID
	 */
	public static Bundle GetVOCOBDinfo(String nameandpwd, String objectId) {
		Bundle bd = new Bundle();
		String url = String
				.format("%sgetVOC.aspx?%s&objectId=%s", Network.PATH2, nameandpwd, objectId);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				Log.d("mylog", response);
				if (response != null) {
					try {
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							bd.putString("Reason", o1.getString("Reason"));
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							// An empty Info leaves the server's success Result in place with no
							// "voc" entry, so callers must check for null.
							if (cout > 0) {
								// The first Info object is turned back into text and mapped by
								// Gson. A Gson syntax error is a runtime exception, so it reaches
								// the outer catch as "转换失败".
								String voc_string = a2.opt(0).toString();
								Gson gson = new Gson();
								VOC voc = gson.fromJson(voc_string, VOC.class);
								bd.putSerializable("voc", voc);
							} 
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
}
