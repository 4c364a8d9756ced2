/*
 * Closes the screen on a rightward fling that starts near the left edge. dispatchTouchEvent()
 * feeds every touch to a GestureDetector, whose onFling calls onBackPressed() when the swipe
 * qualifies.
 */
package net.prilalio.posonline4s.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.umeng.socialize.sensor.controller.UMShakeService;
import com.umeng.socialize.sensor.controller.impl.UMShakeServiceFactory;

import net.prilalio.posonline4s.common.DimenUtils;

/**
 * Base of the screens that close with a swipe to the right starting at the left edge, the same
 * as pressing back. Also holds the screenshot-share service.
 */
public class BaseSlideBackActivity extends BaseActivity {

	/** Width of the left edge, in dp, where a swipe back must start. */
	private static final int EDGE_DP = 30;

	protected UMShakeService mShakeController = UMShakeServiceFactory.getShakeService("com.umeng.share");

	private GestureDetector mSlideBackDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int edge = DimenUtils.dip2px(this, EDGE_DP);
		mSlideBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling whose down event is missing or falls outside the edge strip is ignored.
				if (e1 == null || e1.getX() > edge) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = Math.abs(e2.getY() - e1.getY());
				int width = getWindow().getDecorView().getWidth();
				// Needs horizontal travel over a quarter of the window width, vertical drift under
				// half that travel, and a rightward velocity. For example, on a 1080 px window dx
				// must exceed 270, and with dx 400, dy must stay under 200.
				if (dx > width / 4f && dy < dx / 2 && velocityX > 0) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mSlideBackDetector != null) {
			// The detector only watches. Every event still goes to super, so child views get the
			// same touches.
			mSlideBackDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
