// Stand-in for the Baidu map SDK's Circle: a circle of a radius in metres around a centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	private LatLng mCenter;
	private int mRadius;

	Circle(CircleOptions options) {
		mCenter = options.center;
		mRadius = options.radius;
	}

	public void setCenter(LatLng center) {
		mCenter = center;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public void setRadius(int radius) {
		mRadius = radius;
	}

	public int getRadius() {
		return mRadius;
	}
}
