package net.prilalio.posonline4s.util;

import android.view.MotionEvent;
import android.view.View;

public class OnTouchCloseListener implements View.OnTouchListener {

	private FastMenuAnimUtil animUtil;

	public OnTouchCloseListener(FastMenuAnimUtil fastMenuAnimUtil) {
		this.animUtil = fastMenuAnimUtil;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		boolean closed = false;
		// The dispatcher sees the backdrop view even when the menu is already closed, and the event
		// counts as consumed only when a close actually ran.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			animUtil.mOnClickDispacher.onClick(view);
			closed = animUtil.close();
		}
		return closed;
	}
}
