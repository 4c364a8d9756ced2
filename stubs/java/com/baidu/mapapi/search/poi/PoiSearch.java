// Stand-in for the Baidu search SDK's PoiSearch: asks the server replacement (the app's server setting, the System
// property "posonline.server") for its stored places around a point, off the main thread, and posts the answer to
// the listener on the main thread. The server keeps GPS points, the SDK speaks Baidu's BD-09: points are converted.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/** Searches in the background and posts the result to the listener; false when the keyword or point is missing. */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		if (option == null || option.keyword == null || option.location == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PoiResult result = search(option);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetPoiResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	private static PoiResult search(PoiNearbySearchOption option) {
		String base = System.getProperty("posonline.server", "http://127.0.0.1:8088/");
		// BD-09 back to GPS: the point less the offset that GPS to BD-09 adds there
		LatLng c = option.location, shifted = toBaidu(c.latitude, c.longitude);
		try {
			String url = base + (base.endsWith("/") ? "" : "/") + "place/v2/search?query="
					+ URLEncoder.encode(option.keyword, "UTF-8") + "&location=" + (2 * c.latitude - shifted.latitude)
					+ "," + (2 * c.longitude - shifted.longitude) + "&radius=" + option.radius + "&page_num="
					+ option.pageNum + "&page_size=" + option.pageCapacity;
			InputStream in = new URL(url).openStream();
			JSONArray rows = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
			in.close();
			List<PoiInfo> pois = new ArrayList<PoiInfo>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject o = rows.getJSONObject(i);
				PoiInfo p = new PoiInfo();
				p.uid = o.getString("uid");
				p.name = o.getString("name");
				p.address = o.getString("address");
				p.phoneNum = o.getString("telephone");
				p.location = toBaidu(o.getJSONObject("location").getDouble("lat"), o.getJSONObject("location").getDouble("lng"));
				pois.add(p);
			}
			return pois.isEmpty() ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
					: new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois);
		} catch (Exception e) {
			return new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, null);
		}
	}

	private static LatLng toBaidu(double lat, double lon) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
