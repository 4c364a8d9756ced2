/*
 * Adds a pull-down header as the list's first, non-selectable row and drives it from onTouchEvent
 * through four states: DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. A drag that
 * starts at the top row, or reaches it, is halved and shown as header height. Letting go past the
 * full header height moves to REFRESHING and calls the listener once. The owner must call
 * onRefreshComplete when its work ends; this returns to DONE, stamps the time and hides the
 * header, and until then new pulls are ignored.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down header: pulled down from the top past the header's height and let
 * go, it shows "正在刷新..." and calls the refresh listener; onRefreshComplete hides the header.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** First visible row, kept by the owner's scroll listener. */
    public static int firstItemIndex;

    /**
     * Header states. Only onTouchEvent and onRefreshComplete change them, and updateHeader picks
     * its text from them.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final int mHeaderHeight;
    private OnRefreshListener mRefreshListener;
    private int mState = DONE;
    /**
     * Y of the point where the pull began, or -1 while no pull can start because the list is not
     * at its top row.
     */
    private float mStartY = -1;
    private String mLastUpdated;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is 50dp tall. At density 2 that is 100px, so the finger must travel 200px
        // because the pull is halved.
        mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderView = new LinearLayout(context);
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        // A top padding of minus the full height pushes the header out of view. updateHeader later
        // shortens that padding to reveal part of it.
        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
        // Added as a non-selectable header row with no data, so it never counts as a clickable
        // list item.
        addHeaderView(mHeaderView, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mState = DONE;
        // Only the hour and minute are kept. From now on the DONE text shows this last-updated
        // time instead of the plain pull hint.
        mLastUpdated = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
        updateHeader(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull can only begin from here if the first row is on screen; otherwise the start
            // is left unset.
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mState == REFRESHING || mRefreshListener == null) {
                break;
            }
            // A drag that began lower down starts counting from the moment the top row scrolls
            // into view.
            if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                mStartY = ev.getY();
            }
            if (mStartY >= 0) {
                // Finger travel is halved. A 120px drag gives pull 60, which reaches
                // RELEASE_TO_REFRESH only if the header is at most 60px tall.
                int pull = (int) ((ev.getY() - mStartY) / 2);
                if (pull > 0) {
                    mState = pull >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    updateHeader(pull);
                    // Keeps the list pinned at its top row while the header grows. Returning true
                    // consumes the move so the list itself does not scroll.
                    setSelection(0);
                    return true;
                } else if (mState != DONE) {
                    mState = DONE;
                    updateHeader(0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mStartY = -1;
            // mState can only be RELEASE_TO_REFRESH if the move branch ran, and that branch needs
            // a non-null listener, so calling it here is covered.
            if (mState == RELEASE_TO_REFRESH) {
                mState = REFRESHING;
                updateHeader(mHeaderHeight);
                mRefreshListener.onRefresh();
            } else if (mState == PULL_TO_REFRESH) {
                mState = DONE;
                updateHeader(0);
            }
            break;
        default:
            break;
        }
        // Every event still reaches ListView so that taps, flings and normal scrolling keep
        // working.
        return super.onTouchEvent(ev);
    }

    /** Shows the header pulled down by the given height (0 hides it): the top padding shortens it. */
    private void updateHeader(int shown) {
        switch (mState) {
        case PULL_TO_REFRESH:
            mHeaderText.setText("下拉刷新");
            break;
        case RELEASE_TO_REFRESH:
            mHeaderText.setText("松开刷新");
            break;
        case REFRESHING:
            mHeaderText.setText("正在刷新...");
            break;
        default:
            mHeaderText.setText(mLastUpdated == null ? "下拉刷新" : "最近更新: " + mLastUpdated);
            break;
        }
        // Padding of shown minus height. For example, 0 hides the header fully, and a value equal
        // to the header height shows all of it.
        mHeaderView.setPadding(0, shown - mHeaderHeight, 0, 0);
    }
}
