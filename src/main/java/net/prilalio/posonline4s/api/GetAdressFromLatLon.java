/*
 * Looks up the address of a point with a blocking GET whose reply text is the address; Network2
 * uses readText for the same kind of text reply.
 */
package net.prilalio.posonline4s.api;

import java.io.InputStream;

/**
 * Reverse geocoding through the server: the reply body is the address as plain text.
 */
public class GetAdressFromLatLon {

	/** Returns the address at the point, or "" when it is unknown or the request failed. */
	public static String getAdressFromLonLat(double lon, double lat) {
		return readText(Network.PATH2 + "api/getAdressFromLonLat?lon=" + lon + "&lat=" + lat);
	}

	static String readText(String url) {
		InputStream in = Network.getResponse(url);
		if (in == null) {
			return "";
		}
		try {
			// Surrounding whitespace and newlines of the reply are trimmed, and any read error
			// gives "" as a failed request does.
			return ObjectList.inputStreamTOString(in, "UTF-8").trim();
		} catch (Exception e) {
			return "";
		}
	}
}
