/*
 * Sets up app-wide services when the process starts: the database helper, an image loader that
 * caches in memory and on disk, the location client and JPush. Location fixes go from the location
 * client to AppLocationListener, which stores the latest one in myLocation and forwards it to the
 * handler last passed to setHandler(). pThis is set in attachBaseContext, which runs before
 * onCreate, so static helpers such as getHelper() and the API request queue can use it.
 */
package net.prilalio.posonline4s;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

import net.prilalio.posonline4s.common.DatabaseHelper;

/**
 * The application: holds the app-wide context, the local database, the image loader and the
 * location client whose fixes are handed to the handler set with setHandler().
 */
public class PosOnlineApp extends Application {

	public static PosOnlineApp pThis;
	/** The last location fix, or null before the first one. */
	public static BDLocation myLocation;

	private static DatabaseHelper sHelper;
	private static Handler sHandler;

	public LocationClient mLocClient;

	/** Set as soon as the context is attached: the push receiver reads it when it is built. */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		pThis = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sHelper = new DatabaseHelper(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new AppLocationListener());

		JPushInterface.init(this);
	}

	/**
	 * Builds the helper lazily from pThis if onCreate has not run yet; because the method is
	 * synchronized, two threads cannot each build one.
	 */
	public static synchronized DatabaseHelper getHelper() {
		if (sHelper == null) {
			sHelper = new DatabaseHelper(pThis);
		}
		return sHelper;
	}

	/** The handler told of each new location fix (message what 0, obj the BDLocation). */
	public static void setHandler(Handler handler) {
		sHandler = handler;
	}

	private static class AppLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			myLocation = location;
			// The field is read once, so a setHandler(null) between the check and the send cannot
			// cause a null dereference.
			Handler handler = sHandler;
			if (handler != null) {
				handler.obtainMessage(0, location).sendToTarget();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
