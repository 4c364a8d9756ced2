/*
 * Builds the refreshable ListView and listens to its scrolling. When scroll loading is on, a
 * footer-style LoadingLayout is added as the list's last row. When the list comes to rest, or is
 * flung, with its last row visible, that row is set to REFRESHING and onPullUpToRefresh is called.
 * setHasMoreData and onPullUpRefreshComplete set the row back to idle or to the no-more-data text.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. With scroll loading on, the list ends in a loading row and
 * coming to rest at its bottom calls onPullUpToRefresh, while more data is expected.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private LoadingLayout mLoadMoreLayout;
    private boolean mHasMoreData = true;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        // The list reports its scroll state here, so onScrollStateChanged can start loading at the
        // bottom.
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        // Enabling twice adds only one row, and disabling removes the row and forgets it.
        if (enabled && mLoadMoreLayout == null) {
            mLoadMoreLayout = new LoadingLayout(getContext(), false);
            mLoadMoreLayout.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
            // A non-selectable footer row, added after any data rows, so the last visible position
            // reaching count - 1 means it is on screen.
            mRefreshableView.addFooterView(mLoadMoreLayout, null, false);
        } else if (!enabled && mLoadMoreLayout != null) {
            mRefreshableView.removeFooterView(mLoadMoreLayout);
            mLoadMoreLayout = null;
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // A load that is under way keeps its text; the new flag is applied when
        // onPullUpRefreshComplete runs.
        if (mLoadMoreLayout != null && mLoadMoreLayout.getState() != ILoadingLayout.State.REFRESHING) {
            mLoadMoreLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (mLoadMoreLayout != null) {
            // The row shows no-more-data after the last load if setHasMoreData(false) was called
            // before this.
            mLoadMoreLayout.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the finger is off the list (idle or flinging), more data is
        // expected, nothing is loading already, and the last row (the loading row itself) is
        // visible. An empty list never triggers it.
        if (mLoadMoreLayout != null && mHasMoreData && mRefreshListener != null
                && scrollState != SCROLL_STATE_TOUCH_SCROLL
                && mLoadMoreLayout.getState() != ILoadingLayout.State.REFRESHING
                && view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
            // Marking the row as refreshing first blocks repeat calls from later scroll-state
            // changes until the load completes.
            mLoadMoreLayout.setState(ILoadingLayout.State.REFRESHING);
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
