/*
 * A shared base for the pull layouts. It lays out its children vertically and, once inflation
 * ends, records the last child as the content that subclasses move. It also records whether that
 * content is a list.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Base of the pull gestures (PullToShowBase, PullToZoomBase): a vertical layout whose last child,
 * once inflated, is the content they move.
 */
abstract class PullBase extends LinearLayout {
    /**
     * Null until onFinishInflate finds at least one child; it stays null for a layout built in
     * code with no children.
     */
    protected View contentView;
    protected boolean containAbsListView;
    /**
     * Not set here; subclasses keep it themselves.
     */
    protected boolean headerShowing;

    public PullBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The last child is taken as the content, so any header views must come before it in
            // the layout.
            contentView = getChildAt(getChildCount() - 1);
            containAbsListView = contentView instanceof AbsListView;
        }
    }
}
