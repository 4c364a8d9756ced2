package net.prilalio.posonline4s.widget;

import android.view.MotionEvent;

/**
 * Callers feed touch events in and can ask whether a scale gesture is in progress.
 */
public interface GestureDetector {
	/**
	 * set gesture detect listener
	 * 
	 * @param listener
	 *            gesture detect callback interface
	 */
	public void setOnGestureListener(OnGestureListener listener);

	/**
	 * on touch event
	 */
	public boolean onTouchEvent(MotionEvent event);

	/**
	 * check is scaling
	 */
	public boolean isScaling();

}
