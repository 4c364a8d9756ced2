// Stand-in for the Baidu map SDK's MKOfflineMap: keeps each city's download state; nothing is downloaded.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;

	// The cities offered (the SDK's city codes; sizes approximate).
	private static final MKOLSearchRecord[] CITIES = {
			new MKOLSearchRecord(131, "北京市", 68 * 1024 * 1024),
			new MKOLSearchRecord(289, "上海市", 57 * 1024 * 1024),
			new MKOLSearchRecord(257, "广州市", 45 * 1024 * 1024),
			new MKOLSearchRecord(340, "深圳市", 38 * 1024 * 1024) };

	// Download states outlive the screen, as the SDK's downloads do.
	private static final Map<Integer, MKOLUpdateElement> sStates = new HashMap<Integer, MKOLUpdateElement>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener mListener;

	public boolean init(MKOfflineMapListener listener) {
		mListener = listener;
		return true;
	}

	public void destroy() {
		mListener = null;
	}

	/**
	 * Builds fresh records for the four fixed cities only, whereas the SDK's list covers every
	 * city it offers offline maps for.
	 */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord city : CITIES) {
			list.add(new MKOLSearchRecord(city.cityID, city.cityName, city.size));
		}
		return list;
	}

	/** The state of a city's offline map, or null when it was never started (or was removed). */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return sStates.get(cityID);
	}

	/** Queues the city: it waits, as there is no download to run. */
	public boolean start(int cityID) {
		if (find(cityID) == null) {
			return false;
		}
		MKOLUpdateElement e = sStates.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			sStates.put(cityID, e);
		}
		if (e.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		e.status = MKOLUpdateElement.WAITING;
		changed(cityID);
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = sStates.get(cityID);
		if (e == null || (e.status != MKOLUpdateElement.WAITING && e.status != MKOLUpdateElement.DOWNLOADING)) {
			return false;
		}
		e.status = MKOLUpdateElement.SUSPENDED;
		changed(cityID);
		return true;
	}

	public boolean remove(int cityID) {
		if (sStates.remove(cityID) == null) {
			return false;
		}
		changed(cityID);
		return true;
	}

	private static MKOLSearchRecord find(int cityID) {
		for (MKOLSearchRecord city : CITIES) {
			if (city.cityID == cityID) {
				return city;
			}
		}
		return null;
	}

	private void changed(final int cityID) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		});
	}
}
