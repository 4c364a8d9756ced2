// Stand-in for the Umeng social SDK's UMImage: an image to share, from a resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
	private final Context mContext;
	private final int mResId;
	private Bitmap mBitmap;

	public UMImage(Context context, int resId) {
		mContext = context.getApplicationContext();
		mResId = resId;
	}

	public UMImage(Context context, Bitmap bitmap) {
		mContext = context.getApplicationContext();
		mResId = 0;
		mBitmap = bitmap;
	}

	/** The image, decoded from its resource the first time. */
	public Bitmap toBitmap() {
		if (mBitmap == null && mResId != 0) {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
		}
		return mBitmap;
	}
}
