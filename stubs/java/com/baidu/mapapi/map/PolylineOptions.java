// Stand-in for the Baidu map SDK's PolylineOptions: points, width and colour of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	List<LatLng> points = new ArrayList<LatLng>();
	int width = 5;
	int color;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(this);
	}
}
