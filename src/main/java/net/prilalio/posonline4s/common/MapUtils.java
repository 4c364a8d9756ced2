/*
 * Declares only two private static coordinate fields, a latitude and a longitude, and no methods.
 */
package net.prilalio.posonline4s.common;

/**
 * 零偏处理
 */
public class MapUtils {

	private static double mLat;
	private static double mLon;
}
