/*
 * Packs a trip summary of 26 string fields into an Android Parcel and rebuilds it from one, so it
 * can be passed between components. writeToParcel writes the fields in declaration order, and
 * CREATOR.createFromParcel reads them back in exactly that order. Parcel stores values by
 * position, not by name, so a field added to or moved in one list but not the other shifts every
 * later value into the wrong field.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OBDParcelable implements Parcelable {

	/**
	 * All fields default to empty strings, but a null assigned before writing is written as null
	 * and read back as null.
	 */
	public String RecId = ""; // 入侵记录编号（前台使用）
	public String Time = ""; // 行驶时长
	public String Mileage = ""; // 行驶里程
	public String Oil = ""; // 行驶油耗
	public String OverSpeedCount = "";
	public String StopTime = ""; // 停止时长
	public String KM100Oil = ""; // 100公里油耗
	public String OilMoney = "";
	public String ObjectID = "";
	public String P2FA = "";
	public String CreateTime = "";
	public String TravelMileage = "";
	public String TravelOil = "";
	public String CelerateCount = "";
	public String DecelerateCount = "";
	public String TravelPeriod = "";
	public String DrivePeriod = "";
	public String StopACCOnCount = "";
	public String theDay = "";
	public String AverageOil = "";
	public String AverageSpeed = "";
	public String P04A = "";
	public String P0CAB = "";
	public String P05A = "";
	public String P42AB = "";
	public String PODA = "";

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<OBDParcelable> CREATOR = new Parcelable.Creator<OBDParcelable>() {
		@Override
		// 读的顺序要和写的顺序一样，重写这个方法来完成读取
		public OBDParcelable createFromParcel(Parcel source) {
			// 读取的顺序要和写入的顺序一样
			OBDParcelable info = new OBDParcelable();
			// Each readString consumes the next string in the parcel, so this first read must pair
			// with the first writeString, which writes RecId.
			info.RecId = source.readString();
			info.Time = source.readString();
			info.Mileage = source.readString();
			info.Oil = source.readString();
			info.OverSpeedCount = source.readString();
			info.StopTime = source.readString();
			info.KM100Oil = source.readString();
			info.OilMoney = source.readString();
			info.ObjectID = source.readString();
			info.P2FA = source.readString();
			info.CreateTime = source.readString();
			info.TravelMileage = source.readString();
			info.TravelOil = source.readString();
			info.CelerateCount = source.readString();
			info.DecelerateCount = source.readString();
			info.TravelPeriod = source.readString();
			info.DrivePeriod = source.readString();
			info.StopACCOnCount = source.readString();
			info.theDay = source.readString();
			info.AverageOil = source.readString();
			info.AverageSpeed = source.readString();
			info.P04A = source.readString();
			info.P0CAB = source.readString();
			info.P05A = source.readString();
			info.P42AB = source.readString();
			info.PODA = source.readString();
			return info;
		}

		@Override
		public OBDParcelable[] newArray(int size) {
			// Lets Parcel build a typed array when an array or list of these objects is
			// unparcelled; the slots start as null.
			return new OBDParcelable[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero declares that the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(RecId);
		dest.writeString(Time);
		dest.writeString(Mileage);
		dest.writeString(Oil);
		dest.writeString(OverSpeedCount);
		dest.writeString(StopTime);
		dest.writeString(KM100Oil);
		dest.writeString(OilMoney);
		dest.writeString(ObjectID);
		dest.writeString(P2FA);
		dest.writeString(CreateTime);
		dest.writeString(TravelMileage);
		dest.writeString(TravelOil);
		dest.writeString(CelerateCount);
		dest.writeString(DecelerateCount);
		dest.writeString(TravelPeriod);
		dest.writeString(DrivePeriod);
		dest.writeString(StopACCOnCount);
		dest.writeString(theDay);
		dest.writeString(AverageOil);
		dest.writeString(AverageSpeed);
		dest.writeString(P04A);
		dest.writeString(P0CAB);
		dest.writeString(P05A);
		dest.writeString(P42AB);
		// PODA is written last and read last, so a new field has to take the same position in both
		// methods.
		dest.writeString(PODA);

	}

}
