// Stand-in for the Baidu location SDK's BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDirection;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	/** Heading in degrees clockwise from north. */
	public float getDirection() {
		return mDirection;
	}

	public void setDirection(float direction) {
		mDirection = direction;
	}

	/** The city of the fix; the stand-in looks up no address, so it is not known. */
	public String getCity() {
		return null;
	}
}
