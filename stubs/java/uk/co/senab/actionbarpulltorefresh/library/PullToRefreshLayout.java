// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: pulling a child down past half the layout's height starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Pull handling is simpler than in the library: a down on a pullable child is remembered, and the
 * listener is called once the drag passes half the layout's height. Unlike the library, no header
 * follows the finger while pulling, so feedback appears only once refreshing starts.
 */
public class PullToRefreshLayout extends FrameLayout {
	private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

	private final int mTouchSlop;
	private final List<View> mPullableViews = new ArrayList<View>();
	private OnRefreshListener mListener;
	private ProgressBar mHeader;
	private boolean mRefreshing;

	private View mPullView;
	private float mDownX;
	private float mDownY;
	private boolean mPulling;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setup(Activity activity, boolean allChildrenArePullable, OnRefreshListener listener) {
		mListener = listener;
		mPullableViews.clear();
		if (allChildrenArePullable) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != mHeader) {
					mPullableViews.add(getChildAt(i));
				}
			}
		}
		if (mHeader == null) {
			// The library puts its header over the Activity's action bar; this stub instead adds a
			// 4dp indeterminate horizontal bar at the top of the layout, shown only while
			// refreshing.
			mHeader = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
			mHeader.setIndeterminate(true);
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
					getResources().getDisplayMetrics());
			addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		}
		mHeader.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows or hides the refreshing state; the listener hears only of refreshes the user pulls. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (mHeader != null) {
			mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		}
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	private View pullableViewAt(float x, float y) {
		for (View view : mPullableViews) {
			if (view.getVisibility() == View.VISIBLE && x >= view.getLeft() && x < view.getRight()
					&& y >= view.getTop() && y < view.getBottom()) {
				return view;
			}
		}
		return null;
	}

	private static boolean isReadyForPull(View view) {
		return !view.canScrollVertically(-1);
	}

	private boolean canPull() {
		return isEnabled() && !mRefreshing && mListener != null;
	}

	/** Starts a pull once the finger moves down from a pullable view that is scrolled to its top. */
	private boolean checkPullStart(MotionEvent ev) {
		if (mPullView != null && !mPulling) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPull(mPullView)) {
				mPulling = true;
				mDownY = ev.getY();
			}
		}
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			mPullView = canPull() ? pullableViewAt(mDownX, mDownY) : null;
			return false;
		}
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			return checkPullStart(ev);
		default:
			mPulling = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: keep it, so that a pull can still follow.
			if (canPull() && mPullView != null) {
				return true;
			}
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (canPull() && checkPullStart(ev)) {
				if (ev.getY() - mDownY >= getHeight() * REFRESH_SCROLL_DISTANCE) {
					View pulled = mPullView;
					mPulling = false;
					mPullView = null;
					setRefreshing(true);
					mListener.onRefreshStarted(pulled);
				}
				return true;
			}
			return mPullView != null || super.onTouchEvent(ev);
		default:
			boolean ours = mPulling || mPullView != null;
			mPulling = false;
			mPullView = null;
			return ours || super.onTouchEvent(ev);
		}
	}
}
