/*
 * View that draws a nine-patch drawable stretched to its full size but clipped on the right in
 * proportion to progress, with progress held between min 0 and max 100.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.View;

public class ClipProgress extends View {
	private NinePatchDrawable progressDrawable;
	private int progress;
	private int max;
	private int min;
	private Rect rc;

	public ClipProgress(Context context) {
		super(context);
		init();
	}

	private void init() {
		rc = new Rect(0, 0, 0, 0);
		progress = 0;
		max = 100;
		min = 0;
		progressDrawable = null;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rc != null) {
			// Multiplying before dividing keeps integer precision: width 300 at progress 40 gives
			// right = 300 * 40 / 100 = 120.
			rc.right = getWidth() * progress / max;
			rc.bottom = getHeight();
			canvas.clipRect(rc, Region.Op.INTERSECT);
		}
		if (progressDrawable != null) {
			progressDrawable.setBounds(0, 0, getWidth(), getHeight());
			progressDrawable.draw(canvas);
		}
	}

	public void setDrawable(NinePatchDrawable drawable) {
		progressDrawable = drawable;
	}

	public void setProgress(int progress) {
		// The value is clamped to [min, max]; the loop runs at most twice, since the second pass
		// finds the stored value equal and returns. Off the main thread the redraw is posted to
		// the view.
		while (true) {
			int nVal = Math.max(min, progress);
			nVal = Math.min(max, nVal);
			if (this.progress == nVal) {
				return;
			}
			this.progress = nVal;
			if (isInEditMode()) {
				invalidate();
			}
			if (Thread.currentThread().getId() == Looper.getMainLooper()
					.getThread().getId()) {
				invalidate();
			} else {
				post(new Runnable() {

					@Override
					public void run() {
						invalidate();
					}
				});
			}
		}
	}
}
