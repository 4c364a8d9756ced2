/*
 * Contract for turning one bitmap into a decorated bitmap.
 */
package net.prilalio.posonline4s.widget;

import android.graphics.Bitmap;

public interface IBitmapDecorator {
	Bitmap getDecoratedBitmap(Bitmap bitmap);
}
