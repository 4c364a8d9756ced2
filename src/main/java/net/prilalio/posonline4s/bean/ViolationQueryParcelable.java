/*
 * Carries one traffic-violation record between Android components as a Parcelable. writeToParcel
 * writes the eleven string fields in a fixed order, and CREATOR reads them back in that same order
 * into a fresh instance. The two sequences must stay in step, because adding, removing or
 * reordering a field on one side only shifts every later value into the wrong field.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ViolationQueryParcelable implements Parcelable{
    public String objectid = "";//车辆别名或车牌号码
    public String carCode = ""; //车牌号
    public String demeritPoints = "";//扣分
    public String lateFee = "";//滞纳金
    public String peccancyCity = "";//违章城市
    public String peccancyID = "";//违章记录
    public String peccancyLocation = "";//违章地点
    public String peccancyProvince = "";//省份
    public String peccancyReason = "";//违章原因
    public String peccancyTime = "";//违章时间
    public String penalty = "";//罚款

    /**
     * Android finds this public static field by name when rebuilding instances, so renaming or
     * removing it breaks unparceling.
     */
    public static final Parcelable.Creator<ViolationQueryParcelable> CREATOR = new Parcelable.Creator<ViolationQueryParcelable>(){
        @Override
        public ViolationQueryParcelable createFromParcel(Parcel source) {
            ViolationQueryParcelable wzcxParcelable = new ViolationQueryParcelable();
            // readString returns null for a string that was written as null, so a field set to
            // null before parceling comes back null, not empty.
            wzcxParcelable.objectid = source.readString();
            wzcxParcelable.carCode = source.readString();
            wzcxParcelable.demeritPoints = source.readString();
            wzcxParcelable.lateFee = source.readString();
            wzcxParcelable.peccancyCity = source.readString();
            wzcxParcelable.peccancyID = source.readString();
            wzcxParcelable.peccancyLocation = source.readString();
            wzcxParcelable.peccancyProvince = source.readString();
            wzcxParcelable.peccancyReason = source.readString();
            wzcxParcelable.peccancyTime = source.readString();
            wzcxParcelable.penalty = source.readString();
            return wzcxParcelable;
        }
        @Override
        public ViolationQueryParcelable[] newArray(int size) {

            // Used by the platform to allocate arrays for parceled lists; every slot starts null.
            return new ViolationQueryParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with createFromParcel: objectid first, penalty last.
        dest.writeString(objectid);
        dest.writeString(carCode);
        dest.writeString(demeritPoints);
        dest.writeString(lateFee);
        dest.writeString(peccancyCity);
        dest.writeString(peccancyID);
        dest.writeString(peccancyLocation);
        dest.writeString(peccancyProvince);
        dest.writeString(peccancyReason);
        dest.writeString(peccancyTime);
        dest.writeString(penalty);
    }
}
