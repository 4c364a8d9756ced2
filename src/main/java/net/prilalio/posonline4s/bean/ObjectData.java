/*
 * Carries one monitored vehicle's state as public string fields that callers read and write
 * directly; field initializers and the constructor start every string empty or at a fixed default,
 * apart from yLat and yLon, which stay null. Only three fields have methods that interpret them:
 * the defence radius and the direction are parsed to int with 0 as the fallback, and the
 * positioning flag becomes a display label. Each instance owns its own mByData and
 * mDriveBehaviorInfo objects, created along with it.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 监控Bean
 * 
 */
public class ObjectData implements Serializable {

	/**
	 * Java serialization compares this value when an instance is read back, so changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -6705679846571279684L;

	public String MsgTypeTotal = "";
	public String mHoldID = "";
	public String mHoldName = "";
	public String mObjectID = "";
	public String mObjectCode = "";
	public String mObjectName = "";
	public String mObjectType = "";
	public String mSIM = "";
	public String mTransType = "";
	public String DiffDay = "";

	public String mGPSTime = "";
	public String mRcvTime = "";
	/**
	 * Position, speed and direction start at "0" rather than "", so a fresh object parses as 0
	 * without falling into the catch blocks below.
	 */
	public String mLon = "0";
	public String mLat = "0";
	public String mSpeed = "0";
	public String mDirect = "0";
	public String mMileage = "";
	public String mGPSFlag = "";
	public String mStatusDes = "";

	public String misAlarm = "";
	public String mDefenseRadius = "";
	public String mDeLon = "";
	public String mDeLat = "";
	public String mAlarmDesc = "";

	public String mIsAttention = "";
	public String mEmission = "";

	// 单车详情
	public String mTravelMileage = "";
	public String mTravelOil = "";
	public String mTravelTime = "";
	public String mAvgSpeed = "";

	public String mBrandImg = "";
	public String mAccidentNum = "";
	public String mVehicleIndex = "";
	public String mVehicleStyle = "";
	public String mShelfCode = "";
	public String mEngineCode = "";

	public String yLat; // y坐标
	public String yLon; // x坐标
	public String MsgType0; // 行驶
	public String MsgType1; // 怠速
	public String MsgType2; // 停放
	public String MsgType3; // 离线
	public String MsgType4; // 断电
	public String MsgType5; // 拔线
	public String MsgType6; // 报警
	public String MsgType7; // 精准定位
	public String ReserveMsgCount;
	public String ContacterTel;
	public String GSMSignal;
	public String GPSSignal;
	public String Voltage;
	public String SIM;
	public String SF;
	public String ACC;
	public String JT;
	public String close;
	public String dh;
	public String tc;
	public String as;

	public String Num;
	public String SpeedFZ;
	public String T;
	public String DD;
	public String ACCFlag;
	public String JTFlag;
	public String SFFlag;
	public String mIsDefences; // 是否布防
	public String mIsMonitor; // 是否监控
	public String NextMaintainMileage;
	public String NextMaintainDate;
	public String NextInsureDate;
	public String NextInspecDate;
	public String InsureCompanyName;
	public String InsureCompanyID;

	public String isMG = "1";

	public String Brand = "";
	public String BB;

	public ByObjectData mByData = new ByObjectData();
	public DriveBehaviorInfo mDriveBehaviorInfo = new DriveBehaviorInfo();

	/**
	 * Only covers fields declared without an initializer; a new field of that kind stays null
	 * unless it is also set here.
	 */
	public ObjectData() {
		MsgType0 = "";
		MsgType1 = "";
		MsgType2 = "";
		MsgType3 = "";
		MsgType4 = "";
		MsgType5 = "";
		MsgType6 = "";
		MsgType7 = "";
		ReserveMsgCount = "";
		ContacterTel = "";
		GSMSignal = "";
		GPSSignal = "";
		Voltage = "";
		SIM = "";
		SF = "";
		ACC = "";
		JT = "";
		close = "";
		dh = "";
		tc = "";
		as = "";
		Num = "";
		SpeedFZ = "";
		T = "";
		DD = "";
		ACCFlag = "";
		JTFlag = "";
		SFFlag = "";
		mIsDefences = "";
		mIsMonitor = "";
		NextMaintainMileage = "";
		NextMaintainDate = "";
		NextInsureDate = "";
		NextInspecDate = "";
		InsureCompanyName = "";
		InsureCompanyID = "";
		BB = "";
	}

	/**
	 * 获取防盗范围
	 * 
	 * @return
	 */
	public int getDefenseRadius() {
		int rad = 0;
		try {
			// Integer.parseInt throws on null, "", decimals such as "12.5" or text beyond the int
			// range, and each case leaves rad at 0.
			rad = Integer.parseInt(mDefenseRadius);
		} catch (Exception e) {
		}

		return rad;
	}

	/**
	 * 获取方向
	 * 
	 * @return
	 */
	public int getDirect() {
		int direct = 0;
		try {
			direct = Integer.parseInt(mDirect);
		} catch (Exception e) {
		}

		// Mirrors the stored heading: "90" gives 270, while "0" or unparsable text gives 360;
		// nothing wraps the result, so "400" gives -40.
		return 360 - direct;
	}

	/**
	 * 获取定位类型
	 * 
	 * @return
	 */
	public String getGPSFlag() {
		// Stays null only when mGPSFlag is null. Any other value without the "30" prefix,
		// including "", is labelled 基站, except "[GPS]" that the screens write back for a "30" code.
		String ret = null;
		if (mGPSFlag != null) {
			// For example "3012" gives "[GPS]" and "12" gives 基站.
			if (mGPSFlag.startsWith("30") || mGPSFlag.equals("[GPS]")) {
				ret = "[GPS]";
			} else {
				ret = "基站";
			}
		}

		return ret;
	}

}
