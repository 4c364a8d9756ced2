/*
 * Handles a tap on a menu item: while the menu is open, it zooms that item up, shrinks the others,
 * fades the menu out, and passes the item on after a delay.
 */
package net.prilalio.posonline4s.util;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

public class ItemOnClickListener implements View.OnClickListener {
	public TextView textView;
	public FastMenuAnimUtil mFastMenuAnimUtil;

	ItemOnClickListener(FastMenuAnimUtil fastMenuAnimUtil,
			TextView textView) {
		this.mFastMenuAnimUtil = fastMenuAnimUtil;
		this.textView = textView;
	}

	public final void onClick(View view) {
		if (!mFastMenuAnimUtil.isOpen) {
			return;
		}
		mFastMenuAnimUtil.isDoingAnim = true;
		TextView otherView;

		this.textView.startAnimation(mFastMenuAnimUtil.mZoomInScaleAnim);
		Iterator iterator = mFastMenuAnimUtil.mTextViewList.iterator();
		while (iterator.hasNext()) {
			otherView = (TextView) iterator.next();
			if (!otherView.equals(this.textView)) {
				otherView
						.startAnimation(mFastMenuAnimUtil.mZoomOutScaleAnim);
			}
		}
		mFastMenuAnimUtil.closeMenu();
		// 300 ms matches the zoom durations, so the dispatcher runs once they finish; the Handler
		// posts to the thread handling the click.
		new Handler().postDelayed(new MyRunnable(this), 300L);
	}

}
