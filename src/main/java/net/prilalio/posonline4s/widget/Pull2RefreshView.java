/*
 * A vertical layout whose child 0 is a text header of height 0, added here, with the content as
 * the later children. onInterceptTouchEvent takes over a downward drag only while the content
 * cannot scroll up. onTouchEvent then sets the header's height to half the drag. Letting go at
 * full height starts the refresh, which calls onRefresh on a new thread. Until finishRefreshing
 * runs, further drags are refused. finishRefreshing stores the time in shared preferences under a
 * key that carries the id, and that time appears in later pull hints.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A vertical layout holding a scrollable content (its children, e.g. a ListView) under a hidden
 * header. Dragged down while the content is at its top and let go past the header's height, it
 * shows "正在刷新..." and calls the listener's onRefresh on a worker thread; finishRefreshing
 * hides the header and records the time, per the id given with the listener.
 */
public class Pull2RefreshView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * Name of the shared preferences file that holds the last-updated times.
     */
    private static final String PREFS = "pull2refresh";

    private final TextView mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private PullToRefreshListener mListener;
    /**
     * Suffix of the preference key, so each screen that uses this view keeps its own last-updated
     * time.
     */
    private int mId;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public Pull2RefreshView(Context context) {
        this(context, null);
    }

    public Pull2RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The refresh threshold is 60dp, reached after 120dp of finger travel because the pull is
        // halved.
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        // The header is inserted at index 0 with height 0, so every child from the layout sits
        // after it; contentAtTop relies on this.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    public void finishRefreshing() {
        mRefreshing = false;
        // "updated_at" plus the id is the key lastUpdated reads back. apply() writes it in the
        // background.
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("updated_at" + mId, System.currentTimeMillis()).apply();
        showHeader(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag is taken over only if it moves down by more than the touch slop, nothing is
            // refreshing, a listener is set and the content is at its top. Once set, the flag
            // stays on until up or cancel.
            if (!mRefreshing && mListener != null && ev.getY() - mDownY > mTouchSlop && contentAtTop()) {
                mDragging = true;
            }
            break;
        default:
            break;
        }
        // Returning true steals the rest of the gesture from the content and routes it to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Claims the down event only if a drag is already under way, so taps on empty space
            // are not swallowed.
            return mDragging;
        case MotionEvent.ACTION_MOVE:
            if (mDragging) {
                // The pull is half the distance below the down point and never less than 0. A
                // 150px drag gives a 75px header.
                int pull = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
                // The last-updated line is added only to the pull hint. The release hint is shown
                // alone because the ternary binds after the string concatenation.
                mHeader.setText(pull >= mHeaderHeight ? "释放立即刷新" : "下拉可以刷新" + lastUpdated());
                showHeader(pull);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                // The decision is made on the header's current height, which is the last pull
                // applied by a move.
                if (mHeader.getLayoutParams().height >= mHeaderHeight) {
                    startRefreshing();
                } else {
                    showHeader(0);
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void startRefreshing() {
        mRefreshing = true;
        mHeader.setText("正在刷新...");
        showHeader(mHeaderHeight);
        // The listener is copied before the thread starts, so a later setOnRefreshListener cannot
        // change which listener this refresh calls.
        final PullToRefreshListener listener = mListener;
        // onRefresh runs on a plain new thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onRefresh();
            }
        }).start();
    }

    /**
     * Changing the header's layout height is what reveals and hides it; 0 collapses it.
     */
    private void showHeader(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    private String lastUpdated() {
        long time = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("updated_at" + mId, 0);
        // 0 is the default for an id that has never refreshed, so no last-updated line is shown
        // for it.
        if (time == 0) {
            return "";
        }
        return "\n上次更新于" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** True when the first list or scroll view inside (or else the first content child) cannot scroll up. */
    private boolean contentAtTop() {
        // With only the header present there is nothing to scroll, so the layout counts as being
        // at its top.
        if (getChildCount() < 2) {
            return true;
        }
        View content = getChildAt(1);
        View scrollable = findScrollable(content);
        // Uses the first AbsListView or ScrollView found inside the first content child, or else
        // that child itself. canScrollVertically(-1) being false means the top is reached.
        return !(scrollable != null ? scrollable : content).canScrollVertically(-1);
    }

    /**
     * A depth-first search that returns the first list or scroll view it meets, or null if the
     * subtree holds none.
     */
    private static View findScrollable(View v) {
        if (v instanceof AbsListView || v instanceof ScrollView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
