/*
 * Listener set on the last item's slide-in when there are several items; its end callback only
 * forwards to the inherited EmptyAnimationListener method.
 */
package net.prilalio.posonline4s.util;

import android.view.animation.Animation;

public class SlideInAnimEndListener extends EmptyAnimationListener {

	private FastMenuAnimUtil animUtil;

	public SlideInAnimEndListener(FastMenuAnimUtil fastMenuAnimUtil) {
		this.animUtil = fastMenuAnimUtil;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
	};
};
