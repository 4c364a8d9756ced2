/*
 * Wraps a ListView in a FrameLayout and lays one pinned header view over it. The caller's adapter
 * is wrapped, so each row is a vertical layout holding the item view and, on the first row of a
 * group, that group's header. On every scroll callback, updateStickyHeader reads the header id of
 * the first visible position. It rebuilds or reuses the pinned header when that id changes, and
 * shifts the header upward while the next group's first row is closer to the top than the header
 * is tall. mStickyHeader, mStickyHeaderId and mStickyOffset are the state these passes share;
 * setAdapter and adapter data changes clear the id so the next pass rebuilds the header.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list whose rows carry their group's header above the first row of each group, with the
 * header of the top group kept pinned at the top while its rows scroll under it (pushed up by the
 * next group's header). Item positions are the adapter's positions.
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * Receives the upward shift, in pixels, applied to the pinned header each time that shift
     * changes, including when it returns to 0.
     */
    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    /**
     * Told whenever the pinned header switches to a new group, with the first visible position
     * that caused the switch and that group's id.
     */
    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
    }

    private final ListView mList;
    private StickyListHeadersAdapter mAdapter;
    private View mStickyHeader;
    /**
     * Header id the pinned header was last built for; null means none yet, which forces the next
     * scroll pass to build one.
     */
    private Long mStickyHeaderId;
    /**
     * Last upward shift applied to the pinned header, kept so that the translation and the
     * listener call only happen when it changes.
     */
    private int mStickyOffset;
    private boolean mAreHeadersSticky = true;
    private boolean mDrawingListUnderStickyHeader = true;
    private OnStickyHeaderOffsetChangedListener mOffsetListener;
    private OnStickyHeaderChangedListener mChangedListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        // The list is added first, so a pinned header added later sits above it in the frame's
        // drawing order.
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll report refreshes the pinned header for whatever position is now at
                // the top.
                updateStickyHeader(firstVisibleItem);
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // The old pinned header came from the previous adapter, so it is taken out of the frame
        // instead of being offered back as a convertView.
        if (mStickyHeader != null) {
            removeView(mStickyHeader);
            mStickyHeader = null;
        }
        // Cleared so the first scroll pass with the new adapter always builds a header.
        mStickyHeaderId = null;
        // A null adapter leaves the list empty; updateStickyHeader also returns early while
        // mAdapter is null.
        mList.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        mChangedListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        mOffsetListener = listener;
    }

    public void setEmptyView(View emptyView) {
        mList.setEmptyView(emptyView);
    }

    /** When false, the list starts below the pinned header instead of under it. */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        updateListPadding();
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        // Only visibility changes; the header is still rebuilt and shifted while hidden, so
        // turning stickiness back on shows the current group.
        if (mStickyHeader != null) {
            mStickyHeader.setVisibility(areHeadersSticky ? View.VISIBLE : View.GONE);
        }
    }

    public void setFastScrollEnabled(boolean enabled) {
        mList.setFastScrollEnabled(enabled);
    }

    public void setFastScrollAlwaysVisible(boolean alwaysVisible) {
        mList.setFastScrollAlwaysVisible(alwaysVisible);
    }

    private void updateListPadding() {
        if (!mDrawingListUnderStickyHeader && mStickyHeader != null) {
            // Measured here at the frame's width with unbounded height, because a header that was
            // just added may not have been laid out yet.
            mStickyHeader.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Padding equals the header's measured height only when the list must start below it,
        // otherwise 0; for example, a 48 px header with drawing-under off gives a top padding of
        // 48.
        int top = !mDrawingListUnderStickyHeader && mStickyHeader != null ? mStickyHeader.getMeasuredHeight() : 0;
        // Touches the padding only when the top value differs, and keeps the left, right and
        // bottom padding as they are.
        if (mList.getPaddingTop() != top) {
            mList.setPadding(mList.getPaddingLeft(), top, mList.getPaddingRight(), mList.getPaddingBottom());
        }
    }

    private void updateStickyHeader(int firstVisibleItem) {
        // Returns without changes for an empty list or a position past the end, so the previous
        // pinned header stays as it was.
        if (mAdapter == null || mAdapter.getCount() == 0 || firstVisibleItem >= mAdapter.getCount()) {
            return;
        }
        long headerId = mAdapter.getHeaderId(firstVisibleItem);
        // The header is rebuilt only when the group changes. The comparison unboxes the stored
        // Long, so the null check has to come first.
        if (mStickyHeaderId == null || mStickyHeaderId != headerId) {
            // The current pinned header is passed as convertView, so the adapter can refill it
            // instead of creating a new one.
            View header = mAdapter.getHeaderView(firstVisibleItem, mStickyHeader, this);
            // When the adapter returns a different view, the old one is swapped out of the frame;
            // when it reuses the view, that view stays where it is.
            if (header != mStickyHeader) {
                if (mStickyHeader != null) {
                    removeView(mStickyHeader);
                }
                mStickyHeader = header;
                addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mStickyHeader.setVisibility(mAreHeadersSticky ? View.VISIBLE : View.GONE);
            mStickyHeaderId = headerId;
            if (mChangedListener != null) {
                mChangedListener.onStickyHeaderChanged(this, mStickyHeader, firstVisibleItem, headerId);
            }
            // A new header may have a different height, so the list's top padding is recomputed.
            updateListPadding();
        }
        // The next group's header, when on screen, pushes the pinned one up.
        int offset = 0;
        // Uses the laid-out height, so a header that has not been laid out yet counts as 0 high.
        int headerHeight = mStickyHeader.getHeight();
        // Starts at child 1 because child 0 belongs to the pinned group, and scans down for the
        // first row whose header id differs from the pinned one.
        for (int i = 1; i < mList.getChildCount(); i++) {
            int position = firstVisibleItem + i;
            // Relies on child i showing position firstVisibleItem + i; positions past the
            // adapter's count are skipped.
            if (position < mAdapter.getCount() && mAdapter.getHeaderId(position) != headerId) {
                int top = mList.getChildAt(i).getTop();
                // Example: with a header height of 60 and the next group's row top at 45, the
                // offset is 15, which moves the pinned header up 15 px so the two don't overlap; a
                // top of 60 or more leaves the offset at 0.
                if (top < headerHeight) {
                    offset = headerHeight - top;
                }
                // Only the first row of the next group matters, so the scan stops there whether or
                // not it pushes.
                break;
            }
        }
        if (offset != mStickyOffset) {
            mStickyOffset = offset;
            // A negative translation moves the header up without a new layout.
            mStickyHeader.setTranslationY(-offset);
            if (mOffsetListener != null) {
                mOffsetListener.onStickyHeaderOffsetChanged(this, mStickyHeader, offset);
            }
        }
    }

    /** Each row: the group's header (first row of a group only) above the item view. */
    private static class WrapperView extends LinearLayout {
        /**
         * Header view currently attached to this row, kept so the next bind can reuse or replace
         * it; null until the row first starts a group.
         */
        View header;
        /**
         * Item view currently attached to this row, handed back to the delegate as its
         * convertView.
         */
        View item;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    /**
     * Passes every list query through to the caller's adapter, builds the wrapped rows, and
     * forwards section indexing when the caller's adapter supports it.
     */
    private class WrapperAdapter extends BaseAdapter implements SectionIndexer {
        private final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            // On a change, the observer clears the pinned id so the next scroll pass rebuilds the
            // header from fresh data, then relays the change to the ListView.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mStickyHeaderId = null;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types are the delegate's, because each recycled row keeps its item view and
            // offers it back to the delegate.
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused along with its item and header; anything else, including
            // null, gets a new empty row.
            WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(parent.getContext());
            // The row's current item is handed back as convertView, so the delegate can refill it
            // in place.
            View item = mDelegate.getView(position, row.item, row);
            if (item != row.item) {
                if (row.item != null) {
                    row.removeView(row.item);
                }
                row.item = item;
                row.addView(item);
            }
            // A row starts a group at position 0 or when its header id differs from the previous
            // position's; for example, ids 1, 1, 2 give headers on positions 0 and 2 only.
            boolean firstOfGroup = position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
            if (firstOfGroup) {
                View header = mDelegate.getHeaderView(position, row.header, row);
                if (header != row.header) {
                    if (row.header != null) {
                        row.removeView(row.header);
                    }
                    row.header = header;
                    // Index 0 keeps the header above the item in the vertical row.
                    row.addView(header, 0);
                }
                header.setVisibility(View.VISIBLE);
            } else if (row.header != null) {
                // A recycled row keeps its header view but hides it with GONE, so the view takes
                // no space and can be shown again if the row later starts a group.
                row.header.setVisibility(View.GONE);
            }
            return row;
        }

        @Override
        public Object[] getSections() {
            // Without a SectionIndexer delegate, fast scroll gets no sections and every lookup
            // maps to 0.
            return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSections() : new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getPositionForSection(sectionIndex) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSectionForPosition(position) : 0;
        }
    }
}
