// Stand-in for the Baidu map SDK's Marker: an icon at a position, made from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final MarkerOptions mOptions;
	private LatLng mPosition;

	Marker(MarkerOptions options) {
		mOptions = options;
		mPosition = options.position;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mOptions.icon;
	}

	/** Rotation in degrees. */
	public float getRotate() {
		return mOptions.rotate;
	}
}
