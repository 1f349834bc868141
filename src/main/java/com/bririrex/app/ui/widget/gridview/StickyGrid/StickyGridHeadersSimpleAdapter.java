package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** An adapter whose consecutive items with the same header id share one header. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    /** The header of the group that the item at position (its first one) starts. */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
