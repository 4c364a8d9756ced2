// Stand-in for the Umeng screenshot SDK's UMScrShotController: takes a screenshot through an adapter.
package com.umeng.scrshot;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.scrshot.adapter.UMAppAdapter;

public interface UMScrShotController {
	void takeScrShot(Activity activity, UMAppAdapter adapter, OnScreenshotListener listener);

	interface OnScreenshotListener {
		void onComplete(Bitmap bmp);
	}
}
