/*
 * Builds an ACTION_SEND intent with the text. When an image is wanted, capture draws the view into
 * a bitmap, which is saved to the media store, and its content Uri is attached as the stream
 * before the chooser opens.
 */
package net.prilalio.posonline4s.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Shares text, optionally with a picture of a view, through the system share chooser.
 */
public class ShareUtil {

	/**
	 * @param withImage   attach a picture of view
	 * @param wholeScroll for a ScrollView, picture its whole content rather than the visible part
	 */
	public static void shareMsg(Context context, String msg, boolean withImage, boolean wholeScroll, View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.setType("text/plain");
		if (withImage && view != null) {
			Bitmap shot = capture(view, wholeScroll);
			String uri = shot == null ? null
					: MediaStore.Images.Media.insertImage(context.getContentResolver(), shot, "share", msg);
			// If the picture cannot be made or saved, the share goes out as text only with type
			// text/plain.
			if (uri != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
				intent.setType("image/*");
			}
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static Bitmap capture(View view, boolean wholeScroll) {
		int width = view.getWidth();
		int height = view.getHeight();
		// A ScrollView's own height is only the visible part; its first child has the full content
		// height.
		if (wholeScroll && view instanceof ScrollView && ((ViewGroup) view).getChildCount() > 0) {
			height = ((ViewGroup) view).getChildAt(0).getHeight();
		}
		// A view that has not been laid out has zero size, and createBitmap would throw, so no
		// image is made.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// RGB_565 has no alpha, so the white fill shows where the view is transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (wholeScroll && view instanceof ScrollView && ((ViewGroup) view).getChildCount() > 0) {
			((ViewGroup) view).getChildAt(0).draw(canvas);
		} else {
			view.draw(canvas);
		}
		return bitmap;
	}
}
