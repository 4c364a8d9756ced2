/*
 * Multiplies dp by the display density and rounds to the nearest pixel: 10 dp at density 1.5 gives
 * 15.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DimenUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
