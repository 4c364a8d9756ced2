/*
 * Loads pictures without decoding them at full size. decodeSampled reads only the bounds first,
 * then decodes with a power-of-two sample. rotateByExif turns the result upright from the EXIF
 * orientation tag, and encode compresses it and converts it to base64. getResizeBitMap and the
 * img2Base64 variants chain these steps for display and upload. getRealPathFromURI turns a picked
 * gallery Uri into the path they need.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Loading local pictures at a usable size and encoding them for upload.
 */
public class ImageUtils {

	/** Longest side, in pixels, of a picture sent to the server. */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/**
	 * Also passed for PNG, where Android ignores quality because PNG is lossless.
	 */
	private static final int JPEG_QUALITY = 80;

	/** The picture at path scaled down to about the screen size and turned upright. */
	public static Bitmap getResizeBitMap(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Targets the screen size, so the decoded picture is at least screen-sized but at most a
		// power of two larger.
		Bitmap bitmap = decodeSampled(path, dm.widthPixels, dm.heightPixels);
		return bitmap == null ? null : rotateByExif(path, bitmap);
	}

	/** The bitmap as base64 of its JPEG encoding. */
	public static String img2Base64(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			// A missing bitmap gives an empty string rather than null.
			return "";
		}
		return encode(bitmap, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * The picture file scaled to at most UPLOAD_MAX_SIDE pixels, as {format, base64 data};
	 * format is "png" for PNG files and "jpg" otherwise.
	 */
	public static String[] img2Base64(Context context, String path) {
		// Only the file extension decides the format, so a PNG file named .jpg is sent as JPEG.
		boolean png = path != null && path.toLowerCase().endsWith(".png");
		Bitmap bitmap = decodeSampled(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
		if (bitmap == null) {
			// An unreadable file still gives the format, with empty data instead of null.
			return new String[] { png ? "png" : "jpg", "" };
		}
		bitmap = rotateByExif(path, bitmap);
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// decodeSampled only halves while the result stays at or above 1280, so the decode can
		// still be nearly twice that size; this scales the longest side down to 1280. Example: a
		// 4000x3000 file decodes at sample 2 as 2000x1500, then scales by 0.64 to 1280x960.
		if (longest > UPLOAD_MAX_SIDE) {
			float scale = (float) UPLOAD_MAX_SIDE / longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		String data = encode(bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
		return new String[] { png ? "png" : "jpg", data };
	}

	/** The file path behind a gallery Uri (content:// or file://), or null. */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// For media content Uris, MediaStore's DATA column holds the file path.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// When the query gives no row or fails, this falls back to the Uri's own path, which for a
		// content Uri may not be a file path.
		return uri.getPath();
	}

	/** Decodes the file with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight. */
	static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated. For an unreadable file they are not positive, so sample stays 1 and the
		// decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A non-positive request skips subsampling and decodes at full size.
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles while the next halving still covers both requested sides. For a 4000x3000
			// file and a 1080x1920 request it stops at sample 1, because 3000/2 = 1500 is below
			// 1920.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap rotateByExif(String path, Bitmap bitmap) {
		int degrees = 0;
		try {
			// Only the three plain rotations are turned; any other tag value leaves the picture as
			// decoded.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			// Without readable EXIF the bitmap is returned unchanged.
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Returns a new rotated bitmap; the input is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static String encode(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, JPEG_QUALITY, out);
		// NO_WRAP keeps the base64 on one line with no line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
