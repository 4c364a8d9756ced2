// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps bitmaps for markers.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** The descriptor of the bitmap, or null for none. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}
}
