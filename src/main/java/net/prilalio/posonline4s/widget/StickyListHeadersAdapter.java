/*
 * Defines what the sticky-header list needs from its adapter: a header view for any position, plus
 * header ids in which equal values mark one group.
 */
package net.prilalio.posonline4s.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped under headers: rows with the same header id share one
 * header, drawn above the first of them.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
