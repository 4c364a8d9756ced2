/*
 * Lays out every adapter item as a child in one left-to-right strip and scrolls that strip with
 * the view's own scroll offset. setAdapter and data-change notices both run fillChildren. It
 * discards all children, asks the adapter for new views without recycling, and resets the scroll
 * to the start. onMeasure sizes each child from its layout params, and onLayout places the
 * children edge to edge and records the total width. The touch methods turn sideways drags beyond
 * the touch slop into scrolls clamped to that width.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's item views laid side by side, each a direct child of this view, that
 * scrolls sideways with a drag. Every item is made at once (for short lists).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * Registered only with the current adapter; setAdapter moves it from the old adapter to the
     * new one, so changes in a replaced adapter no longer rebuild this view.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };
    /**
     * Distance in pixels a finger must move sideways before the touch counts as a drag and is
     * taken from the children.
     */
    private final int mTouchSlop;
    private ListAdapter mAdapter;
    /**
     * Right edge of the last child plus the right padding, set in onLayout and used to bound
     * scrolling.
     */
    private int mContentWidth;
    private float mLastX;
    private boolean mDragging;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        // The view keeps no selection; these two methods exist because AdapterView declares them.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillChildren() {
        // removeAllViewsInLayout and addViewInLayout change the children without asking for a
        // layout each time; the single requestLayout at the end covers them all.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // convertView is always null, so the adapter builds a new view for every item on
                // every change.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // A child without params gets its own width and the full height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        // Returns to the start, because the old scroll offset may not fit the new content width.
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A positive width is used exactly; WRAP_CONTENT and MATCH_PARENT leave the width
            // unbounded, so a child takes its natural width and never fills the view.
            int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            // A positive height is used exactly, and an unspecified parent height leaves the child
            // unbounded. Otherwise MATCH_PARENT gets exactly the space inside the padding when
            // that space is exact, and any other height is capped at it.
            if (lp.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height),
                        lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width is whatever the parent offers; the height is the tallest child plus padding,
        // kept within the parent's spec by resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is top-aligned at the top padding, whatever its height.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        // Re-clamps the current offset after the widths change; e.g. content shrinking from 1000
        // to 600 px in a 400 px view pulls a scroll of 500 back to 200.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int x) {
        // Never below 0; when the content is narrower than the view the upper bound is negative,
        // so the result is 0, e.g. content 300 in a 400 px view.
        return Math.max(0, Math.min(x, mContentWidth - getWidth()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Watches touches headed for children; once the finger moves more than the slop sideways,
        // returning true takes the rest of the gesture from them and passes it to onTouchEvent.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
                mDragging = true;
                // Reset to the point where the drag was detected, so scrolling starts from there
                // instead of jumping by the slop.
                mLastX = ev.getX();
            }
            break;
        default:
            break;
        }
        // Only sideways movement sets mDragging, so taps and vertical moves stay with the
        // children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger left lowers x and raises the scroll offset, showing content
            // further right; e.g. going from x 300 to 260 adds 40 before clamping.
            scrollTo(clampScroll(getScrollX() + (int) (mLastX - ev.getX())), 0);
            mLastX = ev.getX();
            return true;
        default:
            // Up, cancel and other actions end the drag, so the next gesture starts with
            // interception off.
            mDragging = false;
            return true;
        }
    }
}
