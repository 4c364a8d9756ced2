/*
 * Makes a fixed-size thumbnail: ImageUtils.decodeSampled first decodes the file subsampled, then
 * the result is centre-cropped.
 */
package net.prilalio.posonline4s.common;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Thumbnails of image files.
 */
public class BitmapUtils {

	/** A width x height thumbnail of the image file (centre-cropped), or null if it cannot be read. */
	public static Bitmap createImageThumbnail(String filePath, int width, int height) {
		Bitmap source = ImageUtils.decodeSampled(filePath, width, height);
		if (source == null) {
			return null;
		}
		// A non-positive size skips cropping and returns the subsampled picture as it is.
		if (width <= 0 || height <= 0) {
			return source;
		}
		// OPTIONS_RECYCLE_INPUT may recycle source, so source must not be used after this call.
		return ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
