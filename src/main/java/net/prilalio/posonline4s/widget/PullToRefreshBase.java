/*
 * A vertical layout of three children: a header, the view made by createRefreshableView, and a
 * footer. The header and footer start at height 0, and the middle view takes the remaining space.
 * onInterceptTouchEvent picks a direction only when the view has reached that edge. onTouchEvent
 * then grows the chosen LoadingLayout to half the drag and lets it switch between its pull and
 * release states. On release, a layout in the release state becomes REFRESHING and the listener is
 * called; otherwise the layout collapses. The owner ends a refresh through
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout of a hidden header, a refreshable view and a hidden footer. Dragged down
 * while the view is at its top (or up while at its bottom, if pull loading is enabled) and let go
 * past the header's height, it shows the refreshing header (footer) and calls the listener's
 * onPullDownToRefresh (onPullUpToRefresh); onPullDownRefreshComplete (onPullUpRefreshComplete)
 * hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Direction of the gesture under way. It is reset on each down, and onTouchEvent uses it to
     * choose between header and footer.
     */
    private static final int NOT_PULLING = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;

    protected final LoadingLayout mHeaderLayout;
    protected final LoadingLayout mFooterLayout;
    protected final T mRefreshableView;
    protected OnRefreshListener<T> mRefreshListener;
    private final int mTouchSlop;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private int mPulling = NOT_PULLING;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * The child order is header, content, footer, and the height weights depend on it: the content
     * gets weight 1 and the other two get height 0.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // This runs inside the base constructor, before a subclass's own field initialisers have
        // run, so an override must not rely on its own fields.
        mRefreshableView = createRefreshableView(context);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    /** Shows the refreshing header and calls onPullDownToRefresh after the delay. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // The state is checked only when the delay is over, so a refresh that began in the
        // meantime is not started twice.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHeaderLayout.getState() != ILoadingLayout.State.REFRESHING) {
                    startRefreshing(mHeaderLayout);
                }
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        reset(mHeaderLayout);
    }

    public void onPullUpRefreshComplete() {
        reset(mFooterLayout);
    }

    /**
     * True when the view cannot scroll further up, meaning its top is showing.
     */
    protected boolean isReadyForPullDown() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    /**
     * True when the view cannot scroll further down, meaning its bottom is showing.
     */
    protected boolean isReadyForPullUp() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = NOT_PULLING;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // A direction is chosen once per gesture, after the slop is passed. After that, moves
            // back the other way only shrink the same layout.
            if (mPulling == NOT_PULLING && mRefreshListener != null && Math.abs(dy) > mTouchSlop) {
                // A downward drag needs pull refresh enabled, the top reached and a header that is
                // not already refreshing. An upward drag needs the same for the footer.
                if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()
                        && mHeaderLayout.getState() != ILoadingLayout.State.REFRESHING) {
                    mPulling = PULLING_DOWN;
                } else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()
                        && mFooterLayout.getState() != ILoadingLayout.State.REFRESHING) {
                    mPulling = PULLING_UP;
                }
            }
            break;
        default:
            break;
        }
        // Once a direction is chosen, the gesture is taken from the child view.
        return mPulling != NOT_PULLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == NOT_PULLING) {
            // With no pull under way, only the down event is claimed, so the layout keeps getting
            // the rest of the gesture.
            return ev.getAction() == MotionEvent.ACTION_DOWN;
        }
        LoadingLayout layout = mPulling == PULLING_DOWN ? mHeaderLayout : mFooterLayout;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // The drag is halved and measured in the chosen direction, and a drag back past the
            // start counts as 0. An upward drag of 100px on the footer gives 50.
            int pull = (int) (Math.max(0, mPulling == PULLING_DOWN ? dy : -dy) / 2);
            // The ratio of shown height to content height decides the state. With a 120px content,
            // 50 gives about 0.42, the pull state, and 120 or more gives the release state.
            layout.onPull((float) pull / layout.getContentSize());
            setShownHeight(layout, pull);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPulling = NOT_PULLING;
            // Only a layout that was pulled to its full content height starts refreshing; every
            // other release collapses it.
            if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                startRefreshing(layout);
            } else {
                reset(layout);
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void startRefreshing(LoadingLayout layout) {
        layout.setState(ILoadingLayout.State.REFRESHING);
        // A refreshing layout stays open at exactly its content height until the matching complete
        // method resets it.
        setShownHeight(layout, layout.getContentSize());
        // With no listener the layout still shows as refreshing, and nothing will ever call the
        // complete method for it.
        if (mRefreshListener != null) {
            if (layout == mHeaderLayout) {
                mRefreshListener.onPullDownToRefresh(this);
            } else {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void reset(LoadingLayout layout) {
        layout.setState(ILoadingLayout.State.RESET);
        setShownHeight(layout, 0);
    }

    /**
     * Works on the child's existing LinearLayout params, so only the height changes and the
     * weights stay as they were.
     */
    private static void setShownHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /**
     * A header or footer of fixed content height with a hint line and a last-updated line; when
     * shown shorter than that, the part nearest the list is what shows.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final boolean mHeader;
        private final int mContentSize;
        private final TextView mHint;
        private final TextView mLabel;
        private State mState = State.NONE;

        LoadingLayout(Context context, boolean header) {
            super(context);
            mHeader = header;
            // The content is 60dp tall, and this size is the threshold for the release state.
            mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
            setOrientation(VERTICAL);
            // Header content sits at the bottom and footer content at the top, so the hint next to
            // the list shows first while the layout is shorter than its content.
            setGravity(header ? Gravity.BOTTOM : Gravity.TOP);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER);
            mHint = new TextView(context);
            mLabel = new TextView(context);
            mLabel.setVisibility(View.GONE);
            content.addView(mHint);
            content.addView(mLabel);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize));
            // RESET sets the first hint text, so a new layout shows its pull prompt before any
            // pull happens.
            setState(State.RESET);
        }

        void setLastUpdatedLabel(CharSequence label) {
            mLabel.setText(label);
            // An empty or null label hides the last-updated line so that the hint alone stays
            // centred.
            mLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setState(State state) {
            mState = state;
            switch (state) {
            // The texts depend on whether this layout is a header or a footer. NO_MORE_DATA uses
            // the same text for both.
            case RELEASE_TO_REFRESH:
                mHint.setText(mHeader ? "松开刷新" : "松开加载更多");
                break;
            case REFRESHING:
            case LOADING:
                mHint.setText(mHeader ? "正在刷新..." : "正在加载...");
                break;
            case NO_MORE_DATA:
                mHint.setText("没有更多数据了");
                break;
            default:
                mHint.setText(mHeader ? "下拉刷新" : "上拉加载更多");
                break;
            }
        }

        @Override
        public State getState() {
            return mState;
        }

        @Override
        public void onPull(float scale) {
            // A scale of 1 or more means the full content height is shown, which arms the refresh.
            State next = scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            // The state and text are updated only when the state really changes, not on every
            // move.
            if (next != mState) {
                setState(next);
            }
        }

        @Override
        public int getContentSize() {
            return mContentSize;
        }
    }
}
