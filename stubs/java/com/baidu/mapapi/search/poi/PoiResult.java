// Stand-in for the Baidu search SDK's PoiResult: the places a search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> mPois;

	PoiResult(ERRORNO error, List<PoiInfo> pois) {
		this.error = error;
		mPois = pois;
	}

	/** The places found, or null when none were. */
	public List<PoiInfo> getAllPoi() {
		return mPois;
	}
}
