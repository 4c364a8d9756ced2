/*
 * Gets the InputMethodManager from the context. For hiding and showing it also finds the
 * activity's focused view, or the decor view when nothing has focus. A non-Activity context has no
 * such view, so those two calls do nothing.
 */
package net.prilalio.posonline4s.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class SoftInputUtils {

	/** Moves the focus to the view and opens the keyboard for it. */
	public static void requestFocus(Context context, View view) {
		// The view is made focusable first, since requestFocus fails on a view that cannot take
		// focus.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = getImm(context);
		if (imm != null) {
			// SHOW_IMPLICIT is only a request, which the system may decline.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideSoftInput(Context context) {
		InputMethodManager imm = getImm(context);
		View focus = focusedView(context);
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context) {
		InputMethodManager imm = getImm(context);
		View focus = focusedView(context);
		if (imm != null && focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private static InputMethodManager getImm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private static View focusedView(Context context) {
		if (!(context instanceof Activity)) {
			return null;
		}
		Activity activity = (Activity) context;
		View focus = activity.getCurrentFocus();
		// The decor view belongs to the same window, so its token still lets the keyboard be
		// hidden when nothing has focus.
		return focus != null ? focus : activity.getWindow().getDecorView();
	}
}
