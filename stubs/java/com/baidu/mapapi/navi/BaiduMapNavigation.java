// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the navigation to the Baidu Maps app (its URI API).
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
	private static final String DOWNLOAD_PAGE = "http://map.baidu.com/zt/client/index/";

	/** Starts the Baidu Maps app's driving route between both points; throws when no such app takes it. */
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		Uri uri = Uri.parse("baidumap://map/direction").buildUpon()
				.appendQueryParameter("origin", "latlng:" + para.startPoint.latitude + "," + para.startPoint.longitude
						+ "|name:" + para.startName)
				.appendQueryParameter("destination", "latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude
						+ "|name:" + para.endName)
				.appendQueryParameter("mode", "driving").build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.baidu.BaiduMap");
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			throw new BaiduMapAppNotSupportNaviException("Baidu Maps app not installed");
		}
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Opens the Baidu Maps download page in a browser, if there is one. */
	public static void getLatestBaiduMapApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no browser
		}
	}
}
