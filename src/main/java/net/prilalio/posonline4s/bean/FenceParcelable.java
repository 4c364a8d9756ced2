/*
 * Carries one electronic fence as ten strings between Android components, including its centre
 * coordinates, radius and alarm type. writeToParcel and CREATOR must list the fields in the same
 * order, because the parcel stores no field names.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电子围栏
 * The fields travel by position: createFromParcel reads them in the order writeToParcel writes.
 */
public class FenceParcelable implements Parcelable {

	public String areaid = "";
	public String areaname = "";
	public String arealon = "";
	public String arealat = "";
	public String address = "";
	public String radius = "";
	public String alarmtype = "";
	public String createdate = "";
	public String alarmtypeid = "";
	public String PolygonType = "";

	/**
	 * Android finds this field by its name when rebuilding the object.
	 */
	public static final Creator<FenceParcelable> CREATOR = new Creator<FenceParcelable>() {

		@Override
		public FenceParcelable[] newArray(int size) {
			return new FenceParcelable[size];
		}

		@Override
		public FenceParcelable createFromParcel(Parcel source) {
			// Each readString takes the next value in the parcel. Adding a field to only one of
			// the two methods shifts every later field: radius would then receive alarmtype's
			// value.
			FenceParcelable fence = new FenceParcelable();
			fence.areaid = source.readString();
			fence.areaname = source.readString();
			fence.arealon = source.readString();
			fence.arealat = source.readString();
			fence.address = source.readString();
			fence.radius = source.readString();
			fence.alarmtype = source.readString();
			fence.createdate = source.readString();
			fence.alarmtypeid = source.readString();
			fence.PolygonType = source.readString();
			return fence;
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is unused. A null field is written as null and comes back as null.
		dest.writeString(areaid);
		dest.writeString(areaname);
		dest.writeString(arealon);
		dest.writeString(arealat);
		dest.writeString(address);
		dest.writeString(radius);
		dest.writeString(alarmtype);
		dest.writeString(createdate);
		dest.writeString(alarmtypeid);
		dest.writeString(PolygonType);
	}
}
