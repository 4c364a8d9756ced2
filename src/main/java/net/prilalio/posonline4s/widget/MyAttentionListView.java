/*
 * Adds no behaviour of its own. Both constructors pass straight to MyListView, so the pull-down
 * header, the refresh listener and the touch handling are all inherited unchanged.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the followed and recent vehicle screens: the same list as
 * MyListView.
 */
public class MyAttentionListView extends MyListView {

    public MyAttentionListView(Context context) {
        super(context);
    }

    public MyAttentionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
