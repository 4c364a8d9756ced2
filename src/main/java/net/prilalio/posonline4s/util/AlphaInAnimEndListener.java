/*
 * Clears FastMenuAnimUtil's isDoingAnim flag when an animation ends; it is attached to the fade-in
 * and, through a wrapper, to the fade-out.
 */
package net.prilalio.posonline4s.util;

import android.view.animation.Animation;

public class AlphaInAnimEndListener implements Animation.AnimationListener {

	private FastMenuAnimUtil animUtil;

	public AlphaInAnimEndListener(FastMenuAnimUtil animsUtilCase) {
		this.animUtil = animsUtilCase;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs once per fade, after its last frame.
		animUtil.isDoingAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
