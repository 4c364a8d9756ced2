package net.prilalio.posonline4s.common;

import android.view.animation.Animation;

/**
 * Animation listener that records whether an animation is running and reduces the end event to a
 * single abstract hook, onAnimEnd, for subclasses.
 */
public abstract class AnimEndListener implements Animation.AnimationListener {
	private boolean isDoingAnmi;

	@Override
	public void onAnimationStart(Animation animation) {
		isDoingAnmi = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is cleared before the hook runs, so isDoingAnim already reports false inside
		// onAnimEnd.
		isDoingAnmi = false;

		onAnimEnd(animation);// 动画结束时调用
	}

	/**
	 * 自定义abstract方法
	 * 
	 * @param animation
	 */
	public abstract void onAnimEnd(Animation animation);

	@Override
	public void onAnimationRepeat(Animation animation) {
		isDoingAnmi = true;
	}

	public boolean isDoingAnim() {
		return isDoingAnmi;
	}
}
