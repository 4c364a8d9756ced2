/*
 * Listener set on the first item's slide-out each time the menu closes; its start callback only
 * forwards to the inherited EmptyAnimationListener method.
 */
package net.prilalio.posonline4s.util;

import android.view.animation.Animation;

public class SlideOutAnimStartListener extends EmptyAnimationListener {

	private FastMenuAnimUtil animUtil;

	public SlideOutAnimStartListener(FastMenuAnimUtil fastMenuAnimUtil) {
		this.animUtil = fastMenuAnimUtil;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
	};
};
