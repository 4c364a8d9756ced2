/*
 * Refreshes one vehicle record. A blocking GET with the UserPref query fragment and the object id
 * returns JSON, and the first result entry is read field by field. The type and transmission codes
 * are remapped, and only then are the values copied into the ObjectData. A network failure, a
 * resultcode other than 200, a missing required field or a parse error returns false.
 */
package net.prilalio.posonline4s.api;

import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.pref.UserPref;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;

/**
 * Refreshes one vehicle's latest state (position, signal, guard fence and command states) from the server.
 */
public class UpdatePos {

	/**
	 * Fills obj in place from the server's record for obj.mObjectID, mapping ObjectType and
	 * TransType the way the vehicle list does. Returns false when nothing could be read.
	 */
	public static boolean UpdataObjectData(ObjectData obj) {
		// The fragment from UserPref.getUserNameAndPassword() goes into the URL as ready-made
		// query text, followed by objectId.
		String url = String.format("%sapi/UpdataObjectData?%s&objectId=%s", Network.PATH2,
				UserPref.getInstance().getUserNameAndPassword(), obj.mObjectID);
		InputStream in = Network.getResponse(url);
		if (in == null) {
			return false;
		}
		try {
			JSONObject reply = (JSONObject) new JSONTokener(ObjectList.inputStreamTOString(in, "UTF-8")).nextValue();
			if (reply.getInt("resultcode") != 200) {
				return false;
			}
			JSONObject o = reply.getJSONArray("result").getJSONObject(0);
			// Every field is first read into a local with getString, which throws when a key is
			// absent, so a reply missing any of them leaves obj untouched.
			String objectName = o.getString("ObjectName");
			String objectType = mapObjectType(o.getString("ObjectType"));
			String sim = o.getString("SIM");
			String transType = o.getString("TransType");
			String isAlarm = o.getString("isAlarm");
			String alarmDesc = o.getString("AlarmDesc");
			String gpsTime = o.getString("GPSTime");
			String rcvTime = o.getString("RcvTime");
			String lon = o.getString("Lon");
			String lat = o.getString("Lat");
			String speed = o.getString("Speed");
			String direct = o.getString("Direct");
			String mileage = o.getString("Mileage");
			String gpsFlag = o.getString("GPSFlag");
			String statusDes = o.getString("StatusDes");
			String defenseRadius = o.getString("DefenseRadius");
			String deLon = o.getString("deLon");
			String deLat = o.getString("deLat");
			String voltage = o.getString("Voltage");
			String gsmSignal = o.getString("GSMSignal");
			String gpsSignal = o.getString("GPSSignal");

			// Only transType "1" is expanded: an alarm gives "3", a speed starting with "0" gives
			// "2", and otherwise it stays "1"; every other value becomes "0". For example,
			// TransType "1", isAlarm "0", Speed "0.0" gives "2", while Speed "45" gives "1".
			if (transType.equals("1")) {
				if (isAlarm.equals("1")) {
					transType = "3";
				} else if (speed.startsWith("0")) {
					transType = "2";
				} else {
					transType = "1";
				}
			} else {
				transType = "0";
			}
			obj.mObjectName = objectName;
			obj.mObjectType = objectType;
			obj.mSIM = sim;
			obj.SIM = sim;
			obj.mTransType = transType;
			obj.misAlarm = isAlarm;
			obj.mAlarmDesc = alarmDesc;
			obj.mGPSTime = gpsTime;
			obj.mRcvTime = rcvTime;
			obj.mLon = lon;
			obj.mLat = lat;
			obj.mSpeed = speed;
			obj.mDirect = direct;
			obj.mMileage = mileage;
			obj.mGPSFlag = gpsFlag;
			obj.mStatusDes = statusDes;
			obj.mDefenseRadius = defenseRadius;
			obj.mDeLon = deLon;
			obj.mDeLat = deLat;
			obj.Voltage = voltage;
			obj.GSMSignal = gsmSignal;
			obj.GPSSignal = gpsSignal;
			// command states, read the way ObjectList.getOrderStatus reads them
			obj.Num = o.optString("AA", "");
			// optString makes these fields optional: absent keys give "" for Num and "-1" for the
			// others instead of failing the refresh.
			obj.SpeedFZ = o.optString("AH6", "-1");
			obj.JT = o.optString("JT", "-1");
			obj.close = o.optString("CLOSE", "-1");
			obj.SF = o.optString("SF", "-1");
			obj.dh = o.optString("DH", "-1");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Server device type code to the car icon row, as in ObjectList.getObjectListReturnJson. */
	private static String mapObjectType(String t) {
		// Codes not listed here, including an empty one, fall through to "4".
		if (t.equals("1")) {
			return "0";
		} else if (t.equals("3") || t.equals("21")) {
			return "1";
		} else if (t.equals("7")) {
			return "2";
		} else if (t.equals("9") || t.equals("19")) {
			return "3";
		} else if (t.equals("15")) {
			return "8";
		} else if (t.equals("16")) {
			return "9";
		} else if (t.equals("17") || t.equals("20")) {
			return "7";
		} else if (t.equals("18")) {
			return "6";
		} else if (t.equals("23")) {
			return "5";
		} else if (t.equals("22")) {
			return "10";
		}
		return "4";
	}
}
