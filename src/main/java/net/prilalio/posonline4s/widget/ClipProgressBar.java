/*
 * RelativeLayout that hosts one ClipProgress child and configures it from XML attributes: the
 * drawable, an initial progress value and four gaps that become the child's margins. getProgress
 * and setProgress forward to the child, which clamps values to 0..100.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privilin.posonline4s.baidu.R;

public class ClipProgressBar extends RelativeLayout {

	private ClipProgress progress;
	private int bottomGap; // 底部空隙
	private int topGap; // 顶部的空隙
	private int rightGap; // 右边的空隙
	private int leftGap; // 左边的空隙

	/**
	 * No attributes are read here, so no drawable is set and all gaps stay 0.
	 */
	public ClipProgressBar(Context context) {
		super(context);
		init();
	}

	/**
	 * init must run before readAttrs, which sets the drawable, progress and layout params on the
	 * child created there.
	 */
	public ClipProgressBar(Context context, AttributeSet set) {
		super(context, set);
		init();
		readAttrs(context, set);
	}

	public ClipProgressBar(Context context, AttributeSet set, int style) {
		super(context, set, style);
		init();
		readAttrs(context, set);
	}

	private void init() {
		bottomGap = 0;
		topGap = 0;
		rightGap = 0;
		leftGap = 0;
		progress = new ClipProgress(getContext());
		addView(progress);
	}

	private void readAttrs(Context context, AttributeSet attributeset) {

		TypedArray styledAttributes = context.obtainStyledAttributes(
				attributeset, R.styleable.ClipProgressBar);
		int count = styledAttributes.getIndexCount();
		for(int idx=0; idx<count; ++idx){
            int attr = styledAttributes.getIndex(idx);
			// Cases are positions in the R.styleable.ClipProgressBar array; the drawable must be a
			// NinePatchDrawable or the cast throws.
			switch (attr) {
			case 0: // progress drawable
				progress.setDrawable((NinePatchDrawable) styledAttributes
						.getDrawable(attr));
				break;

			case 1: // progress value
				setProgress(styledAttributes.getInt(attr, 0));
				break;
			case 2: // top gap
				topGap = styledAttributes.getDimensionPixelSize(attr, 0);
				break;

			case 3: // bottom gap
				bottomGap = styledAttributes.getDimensionPixelSize(attr, 0);
				break;

			case 4: // left gap
				leftGap = styledAttributes.getDimensionPixelSize(attr, 0);
				break;

			case 5: // right gap
				rightGap = styledAttributes.getDimensionPixelSize(attr, 0);
				break;

			default:
				break;
			}
		}
		styledAttributes.recycle();

		// Margins are applied once after the loop, so all four gaps take effect together; the cast
		// holds because addView gave the child RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progress
				.getLayoutParams();
		lp.setMargins(leftGap, topGap, rightGap, bottomGap);
		progress.requestLayout();
	}

	public int getProgress() {
		return progress.getProgress();
	}

	public void setProgress(int progress) {
		this.progress.setProgress(progress);
	}
}
