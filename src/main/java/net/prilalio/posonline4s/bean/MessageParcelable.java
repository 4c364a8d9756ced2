/*
 * Carries one notification message as thirteen strings between Android components: its vehicle,
 * alarm type, position, address, fence id and a link. writeToParcel writes the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in that order into a new object. Neither
 * side stores field names, so position alone decides which value lands in which field.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息
 * The fields travel by position: createFromParcel reads them in the order writeToParcel writes.
 */
public class MessageParcelable implements Parcelable {

	public String RecID = "";
	public String Objectid = "";
	public String titile = "";
	public String msgContent = "";
	public String msgTime = "";
	public String lat = "";
	public String lon = "";
	public String vehicleNum = "";
	public String alarmType = "";
	public String addr = "";
	public String polygonID = "";
	public String Direct = "";
	public String url = "";

	public static final Creator<MessageParcelable> CREATOR = new Creator<MessageParcelable>() {

		@Override
		public MessageParcelable[] newArray(int size) {
			return new MessageParcelable[size];
		}

		@Override
		public MessageParcelable createFromParcel(Parcel source) {
			// A new field needs one read here and one write in writeToParcel at the same position.
			// For example, a field added after url is read last and written last.
			MessageParcelable msg = new MessageParcelable();
			msg.RecID = source.readString();
			msg.Objectid = source.readString();
			msg.titile = source.readString();
			msg.msgContent = source.readString();
			msg.msgTime = source.readString();
			msg.lat = source.readString();
			msg.lon = source.readString();
			msg.vehicleNum = source.readString();
			msg.alarmType = source.readString();
			msg.addr = source.readString();
			msg.polygonID = source.readString();
			msg.Direct = source.readString();
			msg.url = source.readString();
			return msg;
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is ignored. A null field is written as null and read back as null.
		dest.writeString(RecID);
		dest.writeString(Objectid);
		dest.writeString(titile);
		dest.writeString(msgContent);
		dest.writeString(msgTime);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(vehicleNum);
		dest.writeString(alarmType);
		dest.writeString(addr);
		dest.writeString(polygonID);
		dest.writeString(Direct);
		dest.writeString(url);
	}
}
