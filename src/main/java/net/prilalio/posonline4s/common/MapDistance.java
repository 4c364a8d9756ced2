/*
 * Computes the haversine distance on a sphere of radius 6371 km. Note the argument order is
 * longitude before latitude.
 */
package net.prilalio.posonline4s.common;

import java.util.Locale;

/**
 * Great-circle distance between two points given in degrees.
 */
public class MapDistance {

	private static final double EARTH_RADIUS = 6371000.0;

	/** The distance as text: "350m" below one kilometre, else "1.2km". */
	public static String GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping sqrt(a) to 1 stops rounding from making asin return NaN for nearly opposite
		// points.
		double meters = 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
		// The unit is chosen on the unrounded value, so 999.6 m prints as "1000m".
		if (meters < 1000) {
			return String.format(Locale.US, "%dm", Math.round(meters));
		}
		return String.format(Locale.US, "%.1fkm", meters / 1000);
	}
}
