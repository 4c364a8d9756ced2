/*
 * Holds one trip's post, read from JSON: its text, pictures and points of interest. Both lists
 * start empty and their getters return the live lists. Callers can iterate without null checks,
 * but edits through the lists change this object.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单次行程的说说 (Gson: travelid, say, imgs [{data, format}], pois [POIInfo]).
 */
public class TravelShuoShuo implements Serializable {

	private static final long serialVersionUID = -4817716020652915528L;

	private String travelid = "";
	private String say = "";
	private ArrayList<Img> imgs = new ArrayList<Img>();
	private ArrayList<POIInfo> pois = new ArrayList<POIInfo>();

	public String getTravelid() {
		return travelid;
	}

	public String getSay() {
		return say;
	}

	public ArrayList<Img> getImgs() {
		return imgs;
	}

	public ArrayList<POIInfo> getPois() {
		return pois;
	}

	/**
	 * 图片: data is the picture's address, format its type (jpg, png).
	 */
	public static class Img implements Serializable {

		/**
		 * TravelWithShuoShuo.IMG extends this class without adding fields, so changes to Img's
		 * fields affect both replies.
		 */
		private static final long serialVersionUID = 6920874365512377012L;

		private String data = "";
		private String format = "";

		public String getData() {
			return data;
		}

		public String getFormat() {
			return format;
		}
	}
}
