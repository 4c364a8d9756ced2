// Stand-in for the Umeng social SDK's UMShakeServiceFactory: one shake service per descriptor.
package com.umeng.socialize.sensor.controller.impl;

import android.app.Activity;

import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.sensor.beans.ShakeMsgType;
import com.umeng.socialize.sensor.controller.UMShakeService;

import java.util.HashMap;
import java.util.Map;

public class UMShakeServiceFactory {
	private static final Map<String, UMShakeService> sServices = new HashMap<String, UMShakeService>();

	public static synchronized UMShakeService getShakeService(String descriptor) {
		UMShakeService service = sServices.get(descriptor);
		if (service == null) {
			service = new Service();
			sServices.put(descriptor, service);
		}
		return service;
	}

	private static class Service implements UMShakeService {
		private String mShareContent;
		private ShakeMsgType mType = ShakeMsgType.PLATFORM_SCRSHOT;

		@Override
		public void setShareContent(String content) {
			mShareContent = content;
		}

		@Override
		public void setShakeMsgType(ShakeMsgType type) {
			mType = type;
		}

		/** The screenshot reaches the listener at once (null when the window has no size yet). */
		@Override
		public void takeScrShot(Activity activity, UMAppAdapter adapter, OnScreenshotListener listener) {
			UMAppAdapter source = adapter != null ? adapter : new UMAppAdapter(activity);
			if (listener != null) {
				listener.onComplete(source.getBitmap());
			}
		}
	}
}
