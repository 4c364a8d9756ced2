/*
 * Animation listener that sets a given view group to GONE when its animation ends, with start and
 * repeat left as no-ops.
 */
package net.prilalio.posonline4s.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Hides the menu's view group once its fade-out finishes.
 */
public class AlphaOutAnimEndListener extends EmptyAnimationListener {

	private ViewGroup mViewGroup;

	public AlphaOutAnimEndListener(ViewGroup viewGroup) {
		this.mViewGroup = viewGroup;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mViewGroup.setVisibility(View.GONE);
	}
}
