/*
 * Holds the ten message-notification switches as ints, read from JSON and changed through setters.
 * clone gives an independent copy, since every field is a primitive. equals and hashCode both
 * cover all ten switches. A copy taken before editing therefore equals the edited object only if
 * no switch changed.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 消息提醒开关 (Gson: the field names are the JSON keys; 1 on, 0 off).
 */
public class MsgSwitchStatus implements Serializable, Cloneable {

	private static final long serialVersionUID = -2911850327703716640L;

	/**
	 * A missing key leaves a switch at 0, which the class comment treats as off.
	 */
	private int startmsg;// 启动消息
	private int offlinemsg;// 离线消息
	private int obdmsg;// OBD消息
	private int lowpowermsg;// 低电压消息
	private int areamsg;// 区域消息
	private int shockmsg;// 震动消息
	private int othermsg;// 其他消息
	private int fourservicemsg;// 4S店消息
	private int notifiermsg;// 提醒消息
	private int sysmsg;// 系统消息

	public int getStartmsg() {
		return startmsg;
	}

	public void setStartmsg(int startmsg) {
		this.startmsg = startmsg;
	}

	public int getOfflinemsg() {
		return offlinemsg;
	}

	public void setOfflinemsg(int offlinemsg) {
		this.offlinemsg = offlinemsg;
	}

	public int getObdmsg() {
		return obdmsg;
	}

	public void setObdmsg(int obdmsg) {
		this.obdmsg = obdmsg;
	}

	public int getLowpowermsg() {
		return lowpowermsg;
	}

	public void setLowpowermsg(int lowpowermsg) {
		this.lowpowermsg = lowpowermsg;
	}

	public int getAreamsg() {
		return areamsg;
	}

	public void setAreamsg(int areamsg) {
		this.areamsg = areamsg;
	}

	public int getShockmsg() {
		return shockmsg;
	}

	public void setShockmsg(int shockmsg) {
		this.shockmsg = shockmsg;
	}

	public int getOthermsg() {
		return othermsg;
	}

	public void setOthermsg(int othermsg) {
		this.othermsg = othermsg;
	}

	public int getFourservicemsg() {
		return fourservicemsg;
	}

	public void setFourservicemsg(int fourservicemsg) {
		this.fourservicemsg = fourservicemsg;
	}

	public int getNotifiermsg() {
		return notifiermsg;
	}

	public void setNotifiermsg(int notifiermsg) {
		this.notifiermsg = notifiermsg;
	}

	public int getSysmsg() {
		return sysmsg;
	}

	public void setSysmsg(int sysmsg) {
		this.sysmsg = sysmsg;
	}

	@Override
	public MsgSwitchStatus clone() {
		try {
			// Object.clone copies every field. With only ints, this shallow copy shares nothing
			// with the original.
			return (MsgSwitchStatus) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, because the class implements Cloneable. The AssertionError marks the
			// case as impossible rather than returning null.
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) returns false without a separate check.
		if (!(obj instanceof MsgSwitchStatus)) {
			return false;
		}
		MsgSwitchStatus o = (MsgSwitchStatus) obj;
		return startmsg == o.startmsg
				&& offlinemsg == o.offlinemsg
				&& obdmsg == o.obdmsg
				&& lowpowermsg == o.lowpowermsg
				&& areamsg == o.areamsg
				&& shockmsg == o.shockmsg
				&& othermsg == o.othermsg
				&& fourservicemsg == o.fourservicemsg
				&& notifiermsg == o.notifiermsg
				&& sysmsg == o.sysmsg;
	}

	@Override
	public int hashCode() {
		// Hashes the same ten values in a fixed order, keeping hashCode consistent with equals.
		// Two objects differing only in sysmsg generally hash differently.
		return Arrays.hashCode(new int[] { startmsg, offlinemsg, obdmsg, lowpowermsg, areamsg,
				shockmsg, othermsg, fourservicemsg, notifiermsg, sysmsg });
	}
}
