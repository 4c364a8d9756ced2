/*
 * Holds one day's trips with their posts: the date, a prefix for POI icon addresses, and a list of
 * Travel entries. Each entry carries start and end times and places, text, pictures and POIs. All
 * lists start empty, and the getters return them directly rather than copies.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一天的行程及其说说 (Gson: date, poiurl, travel [Travel]).
 */
public class TravelWithShuoShuo implements Serializable {

	private static final long serialVersionUID = 3196502740861723617L;

	private String date = "";
	private String poiurl = "";// POI图标地址前缀
	private ArrayList<Travel> travel = new ArrayList<Travel>();

	public String getDate() {
		return date;
	}

	public String getPoiurl() {
		return poiurl;
	}

	public ArrayList<Travel> getTravel() {
		return travel;
	}

	/**
	 * 行程 (Gson: travelid, stime, etime, startpos, endpos, say, imgs [IMG], pois [POIInfo]).
	 */
	public static class Travel implements Serializable {

		private static final long serialVersionUID = -2205316937542986034L;

		private String travelid = "";
		private String stime = "";
		private String etime = "";
		private String startpos = "";
		private String endpos = "";
		private String say = "";
		/**
		 * imgs uses IMG, which reads the same data and format keys as TravelShuoShuo.Img because
		 * it inherits them.
		 */
		private ArrayList<IMG> imgs = new ArrayList<IMG>();
		private ArrayList<POIInfo> pois = new ArrayList<POIInfo>();

		public String getTravelid() {
			return travelid;
		}

		public String getStime() {
			return stime;
		}

		public String getEtime() {
			return etime;
		}

		public String getStartpos() {
			return startpos;
		}

		public String getEndpos() {
			return endpos;
		}

		public String getSay() {
			return say;
		}

		public ArrayList<IMG> getImgs() {
			return imgs;
		}

		public ArrayList<POIInfo> getPois() {
			return pois;
		}
	}

	/** The same picture as TravelShuoShuo.Img, under the name this reply's readers use. */
	public static class IMG extends TravelShuoShuo.Img {

		/**
		 * IMG declares no fields of its own. Only this id differs from its parent's.
		 */
		private static final long serialVersionUID = 1184203546727935516L;
	}
}
