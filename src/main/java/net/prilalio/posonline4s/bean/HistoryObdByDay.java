/*
 * Groups one day's past faults: the day label and a list of time/description entries, read from
 * JSON with no setters. The list starts empty, and getList returns the live list, so changes made
 * through it alter this object.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一天的历史故障 (Gson: day, list [{time, desc}]).
 */
public class HistoryObdByDay implements Serializable {

	private static final long serialVersionUID = -7094405823671620553L;

	private String day = "";
	private ArrayList<HistoryObd> list = new ArrayList<HistoryObd>();

	public String getDay() {
		return day;
	}

	public ArrayList<HistoryObd> getList() {
		return list;
	}

	/**
	 * 一条故障: time and description.
	 */
	public static class HistoryObd implements Serializable {

		private static final long serialVersionUID = 2755920369040613817L;

		private String time = "";
		private String desc = "";

		public String getTime() {
			return time;
		}

		public String getDesc() {
			return desc;
		}
	}
}
