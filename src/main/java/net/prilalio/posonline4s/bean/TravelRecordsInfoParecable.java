/*
 * Moves one travel record between Android components through a Parcel. The record is twenty-one
 * text fields covering start and stop time, place and coordinates, plus trip totals. writeToParcel
 * writes the fields in a fixed sequence, and CREATOR reads them back in that same sequence into a
 * new object. Every value stays a String, so numeric values such as mileage or coordinates travel
 * as text.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 得到行驶记录数据实体类
 */
public class TravelRecordsInfoParecable implements Parcelable {

	public String StartTime = "";
	public String StartAddress = "";
	public String StartLon = "";
	public String StartLat = "";
	public String StopTime = "";
	public String StopLon = "";
	public String StopLat = "";
	public String StopAddress = "";
	public String TravelMileage = "";
	public String TravelOil = "";
	public String Distance = "";
	public String Enabled = "";
	public String TotalTime = "";
	public String OverSpeed = "";
	public String Celerate = "";
	public String Decelerate = "";
	public String StopACC = "";
	public String MaxSpeed = "";
	public String StaticImg = "";
	public String TravelID = "";
	public String IncludeSay = "";

	@Override
	public int describeContents() {
		// Zero since only strings are written and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the parcel layout: inserting, removing or reordering a field here needs
		// the same change in createFromParcel, or every later field is read into the wrong member.
		dest.writeString(StartTime);
		dest.writeString(StartAddress);
		dest.writeString(StartLon);
		dest.writeString(StartLat);
		dest.writeString(StopTime);
		dest.writeString(StopLon);
		dest.writeString(StopLat);
		dest.writeString(StopAddress);
		dest.writeString(TravelMileage);
		dest.writeString(TravelOil);
		dest.writeString(Distance);
		dest.writeString(Enabled);
		dest.writeString(TotalTime);
		dest.writeString(OverSpeed);
		dest.writeString(Celerate);
		dest.writeString(Decelerate);
		dest.writeString(StopACC);
		dest.writeString(MaxSpeed);
		dest.writeString(StaticImg);
		dest.writeString(TravelID);
		dest.writeString(IncludeSay);
	}

	public static final Creator<TravelRecordsInfoParecable> CREATOR = new Creator<TravelRecordsInfoParecable>() {

		@Override
		public TravelRecordsInfoParecable createFromParcel(Parcel source) {
			// Reads in exactly the write order; a field written as null comes back as null, not as
			// the empty default.
			TravelRecordsInfoParecable xsjlInfo = new TravelRecordsInfoParecable();
			xsjlInfo.StartTime = source.readString();
			xsjlInfo.StartAddress = source.readString();
			xsjlInfo.StartLon = source.readString();
			xsjlInfo.StartLat = source.readString();
			xsjlInfo.StopTime = source.readString();
			xsjlInfo.StopLon = source.readString();
			xsjlInfo.StopLat = source.readString();
			xsjlInfo.StopAddress = source.readString();
			xsjlInfo.TravelMileage = source.readString();
			xsjlInfo.TravelOil = source.readString();
			xsjlInfo.Distance = source.readString();
			xsjlInfo.Enabled = source.readString();
			xsjlInfo.TotalTime = source.readString();
			xsjlInfo.OverSpeed = source.readString();
			xsjlInfo.Celerate = source.readString();
			xsjlInfo.Decelerate = source.readString();
			xsjlInfo.StopACC = source.readString();
			xsjlInfo.MaxSpeed = source.readString();
			xsjlInfo.StaticImg = source.readString();
			xsjlInfo.TravelID = source.readString();
			xsjlInfo.IncludeSay = source.readString();
			return xsjlInfo;
		}

		@Override
		public TravelRecordsInfoParecable[] newArray(int size) {
			return new TravelRecordsInfoParecable[size];
		}
	};
}
