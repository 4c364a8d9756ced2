/*
 * Fetches playback track data for an object ID and time range from the server and turns it into
 * PlayBackData records. Each method builds a query URL from the credential string held by
 * UserPref, plus the ID, start, end and zero arguments, and then reads the reply. getPlayBack and
 * getPlayBack1 parse an XML reply and return a new list, or null after any failure; they show a
 * network error toast when there is no response or the request fails. getPlayBackListJson asks for
 * JSON instead, appends into lists the caller supplies and reports status and summary figures in
 * the returned Bundle.
 */
package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Xml;

import com.privilin.posonline4s.baidu.R;

import java.io.InputStream;
import java.util.ArrayList;

import net.prilalio.posonline4s.bean.EventPoint;
import net.prilalio.posonline4s.bean.PlayBackData;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class PlayBack {

	private static final String POS = "PlayBack.aspx?";

	/**
	 * Reads fields by position, not by tag name. Inside Tracks, the children are taken to be
	 * GPSTime, RevTime, Lon, Lat, Speed, Direct, Status, GPSFlag, two skipped values and Mileage,
	 * in that order, so a reply in another order fills the wrong fields. It steps two tags with
	 * nextTag between fields where getPlayBack1 steps one, so the two methods expect differently
	 * laid out replies.
	 */
	public ArrayList<PlayBackData> getPlayBack(String mID, String start,
			String end, int zero) {
		ArrayList<PlayBackData> mPlayBackInfo;
		String str = UserPref.getInstance().getUserNameAndPassword();
		String uploadPath = String.format(Network.PATH2 + POS + "%s"
				+ "&ObjectID=%s&Stime=%s&Etime=%s&Zero=%d", str, mID, start,
				end, zero);
		// A missing response gives null rather than an empty list, so callers must tell null
		// (failure) apart from empty (no points).
		InputStream inputStream = Network.getLongResponse(uploadPath);
		if (inputStream == null) {
			Utils.showToast(R.string.network_error);
			mPlayBackInfo = null;
		} else {
			mPlayBackInfo = new ArrayList<PlayBackData>();
			XmlPullParser pullParser = Xml.newPullParser();
			try {
				pullParser.setInput(inputStream, "UTF-8");
				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String node = pullParser.getName();
						if (node.equals("RequestResult")) {
							// Only the first byte of the RequestResult text is checked: '0' means
							// failure and returns null at once, while "1" passes. Empty text
							// throws, and the catch below turns that into null as well.
							if (pullParser.nextText().getBytes()[0] == '0') {
								mPlayBackInfo = null;
								Utils.showToast(R.string.network_error);
								return mPlayBackInfo;
							}
						} else if (node.equals("Tracks")) {
							// Moves off the Tracks start tag; the inner loop then reads one track
							// per pass until it meets an END_TAG.
							eventType = pullParser.next();
							while (eventType != XmlPullParser.END_TAG) {
								PlayBackData play = new PlayBackData();
								// An empty element is left unread, so the field keeps whatever
								// PlayBackData starts it with.
								if (!pullParser.isEmptyElementTag()) {
									play.GPSTime = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.RevTime = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Lon = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Lat = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Speed = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								play.Direct = pullParser.nextText();
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Status = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.GPSFlag = pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();

								// These two values are read only to move the parser past them;
								// nothing stores them.
								if (!pullParser.isEmptyElementTag()) {
									pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									pullParser.nextText();
								}
								pullParser.nextTag();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Mileage = pullParser.nextText();
								}
								pullParser.nextTag();
								mPlayBackInfo.add(play);
								// Advances one event so the loop test can see whether the
								// enclosing END_TAG has been reached.
								eventType = pullParser.next();
							}
						}
						break;
					}
					// Advances after every event, including the ones the switch ignores.
					eventType = pullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or I/O error drops the points read so far and yields null, the same
				// result as a failed request.
				mPlayBackInfo = null;
			} finally {
				// Runs on every exit from the try, including the early return when RequestResult
				// starts with '0'.
				Network.clean();
			}
		}
		return mPlayBackInfo;
	}

	/**
	 * Same request and positional parsing as getPlayBack, but builds the URL on Network.PATH
	 * instead of Network.PATH2 and advances one tag between fields instead of two.
	 */
	public ArrayList<PlayBackData> getPlayBack1(String mID, String start,
			String end, int zero) {
		ArrayList<PlayBackData> mPlayBackInfo;
		String str = UserPref.getInstance().getUserNameAndPassword();
		String uploadPath = String.format(Network.PATH + POS + "%s"
				+ "&ObjectID=%s&Stime=%s&Etime=%s&Zero=%d", str, mID, start,
				end, zero);
		InputStream inputStream = Network.getLongResponse(uploadPath);
		if (inputStream == null) {
			Utils.showToast(R.string.network_error);
			mPlayBackInfo = null;
		} else {
			mPlayBackInfo = new ArrayList<PlayBackData>();
			XmlPullParser pullParser = Xml.newPullParser();
			try {
				pullParser.setInput(inputStream, "UTF-8");
				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String node = pullParser.getName();
						if (node.equals("RequestResult")) {
							if (pullParser.nextText().getBytes()[0] == '0') {
								mPlayBackInfo = null;
								Utils.showToast(R.string.network_error);
								return mPlayBackInfo;
							}
						} else if (node.equals("Tracks")) {
							eventType = pullParser.next();
							while (eventType != XmlPullParser.END_TAG) {
								PlayBackData play = new PlayBackData();
								if (!pullParser.isEmptyElementTag()) {
									play.GPSTime = pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.RevTime = pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Lon = pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Lat = pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Speed = pullParser.nextText();
								}
								pullParser.nextTag();
								play.Direct = pullParser.nextText();
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Status = pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.GPSFlag = pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									pullParser.nextText();
								}
								pullParser.nextTag();
								if (!pullParser.isEmptyElementTag()) {
									play.Mileage = pullParser.nextText();
								}
								mPlayBackInfo.add(play);
								eventType = pullParser.next();
							}
						}
						break;
					}
					eventType = pullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mPlayBackInfo = null;
			} finally {
				Network.clean();
			}
		}
		return mPlayBackInfo;
	}

	/**
	 * 获取回放的、事件点、统计数据
	 * 
	 * @param mID
	 *            对象ID
	 * @param START_TIME
	 * @param END_TIME
	 * @param zero
	 */

	public static Bundle getPlayBackListJson(String mID, String START_TIME,
			String END_TIME, int zero, ArrayList<PlayBackData> list,
			ArrayList<EventPoint> geopointlist) {
		// The Bundle always gets a Result key: the server's value on a parsed reply, or "0" with a
		// Reason on any local failure. Track and event points are appended to list and
		// geopointlist without clearing them first, and if an error occurs midway the entries
		// added before it stay there.
		Bundle bundle = new Bundle();
		String str = UserPref.getInstance().getUserNameAndPassword();

		// Asks for the JSON form, using lower-case parameter names plus v=2 and resulttype=json,
		// unlike the XML methods above.
		String uploadPath = String
				.format(Network.PATH2 + POS + "&%s"
						+ "&objectId=%s&stime=%s&etime=%s&zero=%d&v=2&resulttype=json",
						str, mID, START_TIME, END_TIME, zero);
		InputStream inputStream = Network.getResponse(uploadPath);
		try {
			if (inputStream != null) {
				String strResponse = ObjectList.inputStreamTOString(
						inputStream, "UTF-8");
				// 解析json
				if (strResponse != null) {
					try {
						Object json = new JSONTokener(strResponse.toString())
								.nextValue();
						JSONObject jsonObject = (JSONObject) json;
						// MG is read by position: index 0 carries Status with Result and Reason, 1
						// the Info track points, 2 the Sum summary and 3 the Event points.
						JSONArray jsonArray = jsonObject.getJSONArray("MG");
						// 第一层第一个 MG,返回结果
						JSONObject MGObject0 = (JSONObject) jsonArray.opt(0);
						JSONArray StatusArray = MGObject0.getJSONArray("Status");
						JSONObject resultObject = (JSONObject) StatusArray
								.opt(0);
						String Result = resultObject.getString("Result");
						bundle.putString("Result", Result);
						// 请求数据成功
						if (!Result.equals("0")) {
							// 取第2个 轨迹点列表
							JSONObject MGObject1 = (JSONObject) jsonArray
									.opt(1);
							// opt returns null for a missing index, so a reply with fewer MG
							// entries throws a NullPointerException on the next getJSONArray. The
							// outer catch turns that into Result "0" with Reason 转换失败.
							JSONArray InfoArray = MGObject1.getJSONArray("Info");
							for (int i = 0, len = InfoArray.length(); i < len; i++) {
								JSONObject obj = (JSONObject) InfoArray
										.opt(i);
								PlayBackData mPlayBackData = new PlayBackData();
								mPlayBackData.GPSTime = obj.getString("GPSTime");
								// The server key is RcvTime while the field is RevTime.
								mPlayBackData.RevTime = obj.getString("RcvTime");
								mPlayBackData.Lon = obj.getString("Lon");
								mPlayBackData.Lat = obj.getString("Lat");
								mPlayBackData.Speed = obj.getString("Speed");
								mPlayBackData.Direct = obj.getString("Direct");
								mPlayBackData.Status = obj
										.getString("StatusDes");
								mPlayBackData.GPSFlag = obj.getString("GPSFlag");

								mPlayBackData.Mileage = obj.getString("Mileage");

								// 坐标转换
								LatlngFactory.ConvertObjectData((mPlayBackData));

								list.add(mPlayBackData);
							}

							// 3 取第3个 统计数据
							JSONObject MGObject2 = (JSONObject) jsonArray
									.opt(2);
							JSONArray SumArray = MGObject2.getJSONArray("Sum");
							// The summary keys are put only when Sum has an entry, so on success a
							// caller may find Result set but StartTime, TotalMileage and the rest
							// absent.
							if (SumArray.length() > 0) {
								JSONObject sumObject = (JSONObject) SumArray
										.opt(0);
								bundle.putString("StartTime",
										sumObject.getString("StartTime"));
								bundle.putString("EndTime",
										sumObject.getString("EndTime"));
								bundle.putString("StartAddress",
										sumObject.getString("StartAddress"));
								bundle.putString("EndAddress",
										sumObject.getString("EndAddress"));
								bundle.putString("TotalMileage",
										sumObject.getString("TotalMileage"));
								bundle.putString("TotalTimes",
										sumObject.getString("TotalTimes"));
								bundle.putString("AveSpeed",
										sumObject.getString("AveSpeed"));
							}
							// 4 取第4个 事件点列表
							JSONObject MGObject3 = (JSONObject) jsonArray
									.opt(3);
							JSONArray EventArray = MGObject3
									.getJSONArray("Event");
							// Event points keep their Lon and Lat exactly as received, without the
							// conversion call made for track points.
							for (int i = 0; i < EventArray.length(); i++) {
								JSONObject eventInfoObject = (JSONObject) EventArray
										.opt(i);
								EventPoint mEventPoint = new EventPoint();
								mEventPoint.PointType = eventInfoObject
										.getString("EventType");
								mEventPoint.Lon = eventInfoObject
										.getString("Lon");
								mEventPoint.Lat = eventInfoObject
										.getString("Lat");
								geopointlist.add(mEventPoint);
							}
						} else {
							// Reason is stored only on this branch; a non-"0" Result carries no
							// Reason key.
							bundle.putString("Reason",
									resultObject.getString("Reason"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing key or a wrong value type lands here with Result "0". A failed
						// cast or a null MG entry reaches the outer catch instead.
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else { // 获取响应为null
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else { // 网络返回数据为null
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e1) { // 其他未知异常
			e1.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}

		return bundle;
	}

}
