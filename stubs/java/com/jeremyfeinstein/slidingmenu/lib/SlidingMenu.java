// Stand-in for the SlidingMenu library's SlidingMenu: a menu view behind the content, shown by sliding the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private final int mMarginThreshold;
	private final int mTouchSlop;
	private boolean mShowing;
	/** How far the content is moved aside, 0 (closed) to the menu width (open). */
	private float mOffset;

	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mCanDrag;
	private boolean mDragging;

	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		this(context, (AttributeSet) null);
	}

	public SlidingMenu(Activity activity, int slideStyle) {
		this(activity, (AttributeSet) null);
		attachToActivity(activity, slideStyle);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind);
		addView(mAbove);
		mMarginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Puts this menu between the activity and its window (SLIDING_WINDOW) or its content view (SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (content != null) {
			if (content.getBackground() == null && background != 0) {
				content.setBackgroundResource(background);
			}
			setContent(content);
		}
	}

	public void setContent(int res) {
		setContent(LayoutInflater.from(getContext()).inflate(res, mAbove, false));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	public void setMode(int mode) {
		// Only LEFT and RIGHT are accepted here, so the library's LEFT_RIGHT mode, which has menus
		// on both sides, is rejected by this stub.
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		}
		mMode = mode;
		requestLayout();
	}

	public int getMode() {
		return mMode;
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException(
					"TouchMode must be set to eitherTOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	/** The width of content still seen when the menu is open. */
	public void setBehindOffset(int px) {
		mBehindOffset = px;
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getResources().getDimension(resId));
	}

	public void setBehindWidth(int px) {
		mBehindWidth = px;
		requestLayout();
	}

	public void setBehindWidthRes(int resId) {
		setBehindWidth((int) getResources().getDimension(resId));
	}

	/** The shadow and fade are drawing effects; this stand-in draws neither. */
	public void setShadowWidth(int px) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowDrawable(Drawable drawable) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setFadeDegree(float degree) {
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (mShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	/**
	 * The animate flag is ignored here, so the content jumps straight to the open offset and
	 * onOpen and onOpened fire back to back. The library slides the content over and calls
	 * onOpened once the slide settles.
	 */
	public void showMenu(boolean animate) {
		boolean wasShowing = mShowing;
		if (!wasShowing && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		mShowing = true;
		setOffset(getMenuWidth());
		if (!wasShowing && mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		showContent(true);
	}

	/**
	 * As in showMenu, animate is ignored and onClose and onClosed fire together, whereas the
	 * library animates the close and calls onClosed when it ends.
	 */
	public void showContent(boolean animate) {
		boolean wasShowing = mShowing;
		if (wasShowing && mCloseListener != null) {
			mCloseListener.onClose();
		}
		mShowing = false;
		setOffset(0);
		if (wasShowing && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	private int getMenuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int menu = mBehindWidth > 0 ? mBehindWidth : width - mBehindOffset;
		return Math.max(0, Math.min(menu, width));
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mAbove.setTranslationX(mMode == LEFT ? offset : -offset);
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menu = mBehindWidth > 0 ? Math.min(mBehindWidth, width) : Math.max(0, width - mBehindOffset);
		mBehind.measure(MeasureSpec.makeMeasureSpec(menu, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menu = mBehind.getMeasuredWidth();
		if (mMode == LEFT) {
			mBehind.layout(0, 0, menu, height);
		} else {
			mBehind.layout(width - menu, 0, width, height);
		}
		mAbove.layout(0, 0, width, height);
		if (!mDragging) {
			setOffset(mShowing ? getMenuWidth() : 0);
		}
	}

	/** Whether a touch at x lies on the content as it is now placed. */
	private boolean onContent(float x) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= left && x <= left + mAbove.getWidth();
	}

	private boolean touchAllowed(float x) {
		if (mShowing) {
			return onContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return mMode == LEFT ? x <= mMarginThreshold : x >= getWidth() - mMarginThreshold;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			mCanDrag = touchAllowed(mDownX);
			// With the menu open, the content only takes the touch that closes it.
			return mShowing && mCanDrag;
		case MotionEvent.ACTION_MOVE:
			return mCanDrag && startsDrag(ev);
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Only a drag that opens the closed menu or closes the open one: the others stay with the content.
		boolean opens = (mMode == LEFT ? dx : -dx) > 0;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && opens != mShowing) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			if (mCanDrag && startsDrag(ev)) {
				float dx = ev.getX() - mDownX;
				float offset = mDownOffset + (mMode == LEFT ? dx : -dx);
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			return mCanDrag;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// The release settles by position only: past half the menu width the menu opens,
				// otherwise it closes. The library also lets a fast fling toward either side
				// decide.
				if (mOffset > getMenuWidth() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mShowing && mCanDrag) {
				showContent();
			}
			mCanDrag = false;
			return true;
		default:
			return mCanDrag;
		}
	}
}
