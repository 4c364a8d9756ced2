// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known location on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private boolean mFirstPending;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			mFirstPending = false;
			if (!mStarted) {
				return;
			}
			report();
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	private final Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			if (mStarted) {
				report();
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mFirstPending = true;
		mHandler.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mFirstPending = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mRequest);
	}

	/** Asks for one more fix while started; right after start() the first fix answers it. */
	public void requestLocation() {
		if (mStarted && !mFirstPending) {
			mHandler.post(mRequest);
		}
	}

	// Listeners hear nothing while the device has no location.
	private void report() {
		BDLocation location = lastKnown();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/**
	 * This stub reads only the providers' last known fixes and never asks for a fresh one, unlike
	 * the Baidu SDK, which locates the device itself. It also leaves gcj02 coordinates as raw
	 * WGS-84.
	 */
	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// provider gone
			}
		}
		if (best == null) {
			return null;
		}
		double lat = best.getLatitude();
		double lon = best.getLongitude();
		if ("bd09ll".equalsIgnoreCase(mOption.coorType)) {
			LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
					.coord(new LatLng(lat, lon)).convert();
			lat = bd.latitude;
			lon = bd.longitude;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setRadius(best.hasAccuracy() ? best.getAccuracy() : 0f);
		location.setDirection(best.hasBearing() ? best.getBearing() : 0f);
		return location;
	}
}
