/*
 * Turns positions into map points: text coordinates from the server are parsed and converted from
 * GPS to Baidu coordinates with the map SDK's converter, while doubles are wrapped as they are.
 */
package net.prilalio.posonline4s.api;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import net.prilalio.posonline4s.bean.PlayBackData;

/**
 * Builds map points. Positions from the server are GPS (WGS-84) and are converted to the map's
 * Baidu coordinates; positions from the Baidu location SDK are already Baidu.
 */
public class LatlngFactory {

	/** Server position to a map point, or null when a value is not a number. */
	public static LatLng CreatefromString(String lat, String lon) {
		if (lat == null || lon == null) {
			return null;
		}
		try {
			// Both values are parsed before any conversion, so a bad value in either one returns
			// null without touching the converter.
			return fromGps(Double.parseDouble(lat), Double.parseDouble(lon));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A point already in Baidu coordinates. */
	public static LatLng CreatefromDouble(double lat, double lon) {
		return new LatLng(lat, lon);
	}

	/** Converts a playback point's Lat/Lon in place; returns false when they are not numbers. */
	public static boolean ConvertObjectData(PlayBackData d) {
		LatLng p = CreatefromString(d.Lat, d.Lon);
		if (p == null) {
			return false;
		}
		// The Baidu coordinates are written back, so calling this twice on one point converts it
		// twice.
		d.Lat = String.valueOf(p.latitude);
		d.Lon = String.valueOf(p.longitude);
		return true;
	}

	private static LatLng fromGps(double lat, double lon) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(new LatLng(lat, lon));
		return converter.convert();
	}
}
