/*
 * A touch handler can pair these two: isShouldHideInput tests the touched point against the
 * focused EditText's rectangle in window coordinates, and hideInputMethod closes the keyboard.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the keyboard when the user touches outside the focused text field.
 */
public class ImeUtils {

	/** True when v is a text field and the touch falls outside it. */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = new int[2];
			// The event's x and y must be in the same window coordinates, as they are in an
			// activity's dispatchTouchEvent.
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			// Strict comparisons count a touch exactly on the edge as outside.
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		// A focused view that is not an EditText never asks to hide.
		return false;
	}

	/** Hides the keyboard shown for v; true when it was showing. */
	public static boolean hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}
}
