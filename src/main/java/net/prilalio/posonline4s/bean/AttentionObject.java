/*
 * Carries one watched or recently viewed vehicle row as 23 string fields between Android
 * components. writeToParcel writes the fields in declaration order. CREATOR.createFromParcel
 * builds a fresh object by reading them back in that same order, so the two lists must always
 * change together. Every field starts as an empty string, so an object holds null only if null is
 * assigned or read back from a parcel.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关注/最近查看的车辆 (the ObjectData-style fields of one row).
 * The fields travel by position: createFromParcel reads them in the order writeToParcel writes.
 */
public class AttentionObject implements Parcelable {

	/**
	 * All fields are public and kept as text, including coordinates, speed, mileage and times, so
	 * readers parse any number they need.
	 */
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
	public String mLon = "";
	public String mLat = "";
	public String mSpeed = "";
	public String mDirect = "";
	public String mMileage = "";
	public String mGPSFlag = "";
	public String mStatusDes = "";
	public String misAlarm = "";
	public String mDefenseRadius = "";
	public String mDeLon = "";
	public String mDeLat = "";
	public String mAlarmDesc = "";

	/**
	 * Android finds this field by the name CREATOR when unparcelling, so it must stay public
	 * static final.
	 */
	public static final Creator<AttentionObject> CREATOR = new Creator<AttentionObject>() {

		@Override
		public AttentionObject[] newArray(int size) {
			return new AttentionObject[size];
		}

		@Override
		public AttentionObject createFromParcel(Parcel source) {
			// Each readString takes the next value from the parcel's current position. A read out
			// of order would receive its neighbour's value: swapping the mLon and mLat reads here
			// would swap the coordinates.
			AttentionObject obj = new AttentionObject();
			obj.mHoldID = source.readString();
			obj.mHoldName = source.readString();
			obj.mObjectID = source.readString();
			obj.mObjectCode = source.readString();
			obj.mObjectName = source.readString();
			obj.mObjectType = source.readString();
			obj.mSIM = source.readString();
			obj.mTransType = source.readString();
			obj.DiffDay = source.readString();
			obj.mGPSTime = source.readString();
			obj.mRcvTime = source.readString();
			obj.mLon = source.readString();
			obj.mLat = source.readString();
			obj.mSpeed = source.readString();
			obj.mDirect = source.readString();
			obj.mMileage = source.readString();
			obj.mGPSFlag = source.readString();
			obj.mStatusDes = source.readString();
			obj.misAlarm = source.readString();
			obj.mDefenseRadius = source.readString();
			obj.mDeLon = source.readString();
			obj.mDeLat = source.readString();
			obj.mAlarmDesc = source.readString();
			return obj;
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is ignored. Strings are written one after another, and a null field is written as
		// null and read back as null.
		dest.writeString(mHoldID);
		dest.writeString(mHoldName);
		dest.writeString(mObjectID);
		dest.writeString(mObjectCode);
		dest.writeString(mObjectName);
		dest.writeString(mObjectType);
		dest.writeString(mSIM);
		dest.writeString(mTransType);
		dest.writeString(DiffDay);
		dest.writeString(mGPSTime);
		dest.writeString(mRcvTime);
		dest.writeString(mLon);
		dest.writeString(mLat);
		dest.writeString(mSpeed);
		dest.writeString(mDirect);
		dest.writeString(mMileage);
		dest.writeString(mGPSFlag);
		dest.writeString(mStatusDes);
		dest.writeString(misAlarm);
		dest.writeString(mDefenseRadius);
		dest.writeString(mDeLon);
		dest.writeString(mDeLat);
		dest.writeString(mAlarmDesc);
	}
}
