// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the point asked about, described by its coordinates.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReverseGeoCodeResult {
	private final String mAddress;
	private final List<PoiInfo> mPoiList = new ArrayList<PoiInfo>();

	// No place names are known: the address is the formatted coordinate, and the one POI is the point itself.
	ReverseGeoCodeResult(LatLng location) {
		mAddress = String.format(Locale.US, "%.6f,%.6f", location.latitude, location.longitude);
		PoiInfo poi = new PoiInfo();
		poi.name = mAddress;
		poi.address = mAddress;
		poi.location = location;
		mPoiList.add(poi);
	}

	public String getAddress() {
		return mAddress;
	}

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}
}
