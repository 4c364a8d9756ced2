/*
 * Contract for list item effects: set a view's starting state, then configure its property
 * animation.
 */
package net.prilalio.posonline4s.widget;

import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

public interface JazzyEffect {

	void initView(View item, int position, int scrollDirection);

	void setupAnimation(View view, int scrollDirection, int position,
			ViewPropertyAnimator animator);
}
