/*
 * Fixed endpoint addresses built from Network.PATH2 when the class loads; each constant's value is
 * its own name after the "api/" prefix, so GET_VEHICLE ends in "api/GET_VEHICLE".
 */
package net.prilalio.posonline4s.api;

/**
 * Full endpoint URLs (no query) used by ObjectList; each is PATH2 + "api/" + its name.
 */
public class URLs {

	/**
	 * Read when the class loads, so these constants keep whatever PATH2 held at that moment.
	 */
	private static final String API = Network.PATH2 + "api/";

	public static final String AREA_MANAGE = API + "AREA_MANAGE";
	public static final String GET_INTRO_URL = API + "GET_INTRO_URL";
	public static final String GET_MESSAGEBOX = API + "GET_MESSAGEBOX";
	public static final String GET_POI_TYPES = API + "GET_POI_TYPES";
	public static final String GET_VEHICLE = API + "GET_VEHICLE";
	public static final String GET_VEHICLE_BRAND_LIST = API + "GET_VEHICLE_BRAND_LIST";
	public static final String GET_VEHICLE_MANAGE = API + "GET_VEHICLE_MANAGE";
	public static final String ROADBOOK_COMMENT = API + "ROADBOOK_COMMENT";
	public static final String ROADBOOK_DEL_SHUOSHUO = API + "ROADBOOK_DEL_SHUOSHUO";
	public static final String ROADBOOK_NICE = API + "ROADBOOK_NICE";
	public static final String ROADBOOK_SHUOSHUO = API + "ROADBOOK_SHUOSHUO";
	public static final String ROADBOOK_STATE = API + "ROADBOOK_STATE";
	public static final String SHARE_TRAVEL = API + "SHARE_TRAVEL";
	public static final String USER_INFO = API + "USER_INFO";
}
