/*
 * Carries three strings (result, reason, set name) across Android Parcels; writeToParcel and
 * CREATOR must use the same field order, because a Parcel is read back strictly in the order it
 * was written.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SetParcelable implements Parcelable {

	public String mResult = "";
	public String mReason = "";
	public String mSetName = "";

	public static final Creator<SetParcelable> CREATOR = new Creator<SetParcelable>() {

		@Override
		public SetParcelable[] newArray(int size) {
			return new SetParcelable[size];
		}

		@Override
		public SetParcelable createFromParcel(Parcel source) {
			SetParcelable mSetParcelable = new SetParcelable();
			mSetParcelable.mResult = source.readString();
			mSetParcelable.mReason = source.readString();
			mSetParcelable.mSetName = source.readString();
			return mSetParcelable;
		}
	};

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mResult);
		dest.writeString(mReason);
		dest.writeString(mSetName);
	}

}
