// Stand-in for the Umeng screenshot SDK's UMAppAdapter: a bitmap of the activity's decor view.
package com.umeng.scrshot.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class UMAppAdapter {
	private final Activity mActivity;

	public UMAppAdapter(Activity activity) {
		mActivity = activity;
	}

	/** The window as drawn now, or null before it has been laid out. */
	public Bitmap getBitmap() {
		View decor = mActivity.getWindow().getDecorView();
		int w = decor.getWidth();
		int h = decor.getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}
}
