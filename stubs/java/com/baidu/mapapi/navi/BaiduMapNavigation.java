// Stand-in for the Baidu map SDK's BaiduMapNavigation: navigation needs the Baidu Maps app, which is not there.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
	private static final String DOWNLOAD_PAGE = "http://map.baidu.com/zt/client/index/";

	/** Always throws: there is no Baidu Maps app to hand the navigation to. */
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu Maps app not installed");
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
