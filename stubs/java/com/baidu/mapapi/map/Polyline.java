// Stand-in for the Baidu map SDK's Polyline: a line through points, made from PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> mPoints;

	Polyline(PolylineOptions options) {
		mPoints = options.points;
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(mPoints);
	}
}
