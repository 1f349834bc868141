/*
 * Wraps a StickyGridHeadersSimpleAdapter in an inner adapter that turns it into a flat list of
 * cells for GridView. Each run of consecutive items with one header id becomes a header cell,
 * fillers to end the header's row, the items, and fillers to complete the last row. The cell list
 * depends on the column count, so both setNumColumns and the wrapped adapter's change notices
 * rebuild it. Header cells measure a whole row wide and shift to the grid's left padding, filler
 * cells copy the height of the cell before them, and header taps go to an optional listener with
 * the group index.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/** A GridView that shows each group of a StickyGridHeadersSimpleAdapter under a full-row header. */
public class StickyGridHeadersGridView extends GridView {

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    // No initialisers: GridView's constructor already calls setNumColumns.
    private int wantedColumns;
    /**
     * Non-null only while the current adapter is a simple adapter; it owns an observer registered
     * on that adapter.
     */
    private HeaderAdapter headerAdapter;
    private OnHeaderClickListener headerClickListener;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper's observer is detached first; otherwise changes in the old adapter would
        // keep rebuilding and notifying a wrapper the grid no longer uses.
        if (headerAdapter != null) {
            headerAdapter.inner.unregisterDataSetObserver(headerAdapter.observer);
            headerAdapter = null;
        }
        // Only a StickyGridHeadersSimpleAdapter gets headers; any other adapter is passed through
        // unchanged, and smoothScrollToPosition then uses positions as given.
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            headerAdapter = new HeaderAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The layout depends only on the column count, so it is rebuilt only on a real change;
        // when GridView's constructor calls this, headerAdapter is still null and nothing is
        // rebuilt.
        if (numColumns != wantedColumns) {
            wantedColumns = numColumns;
            if (headerAdapter != null) {
                headerAdapter.rebuild(true);
            }
        }
    }

    /** Takes a position of the simple adapter and scrolls to the header of its group. */
    @Override
    public void smoothScrollToPosition(int position) {
        // Example with 3 columns and groups of 2 and 4 items: the cells are header 0, fillers 1–2,
        // items at 3–4, filler 5, then header 6, fillers 7–8, items at 9–12 and fillers 13–14.
        // Item 3 sits at cell 10, so the scroll goes to 6.
        super.smoothScrollToPosition(headerAdapter != null ? headerAdapter.headerPositionOf(position) : position);
    }

    /**
     * Uses the last positive value given to setNumColumns; otherwise, including AUTO_FIT, it uses
     * GridView's own count. The result is at least 1, so layOut's modulo and loops never see zero.
     */
    private int columns() {
        if (wantedColumns > 0) {
            return wantedColumns;
        }
        return Math.max(1, getNumColumns());
    }

    /** The simple adapter with a header row before each group and empty cells to fill rows. */
    private final class HeaderAdapter extends BaseAdapter {
        private static final int ITEM = 0;
        private static final int HEADER = 1;
        private static final int FILLER = 2;
        final StickyGridHeadersSimpleAdapter inner;
        /** Per grid position: {kind, position in inner (item, or first item of a header), group index}. */
        private List<int[]> cells = new ArrayList<int[]>();
        /**
         * Recomputes the cell list, then forwards the same kind of notice (changed or invalidated)
         * to the grid.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild(true);
            }

            @Override
            public void onInvalidated() {
                rebuild(false);
            }
        };

        HeaderAdapter(StickyGridHeadersSimpleAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
            cells = layOut();
        }

        void rebuild(boolean changed) {
            cells = layOut();
            if (changed) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * Walks the inner adapter once and starts a new group whenever the header id differs from
         * the current group's first item, so equal ids that are not adjacent form separate groups.
         * With 3 columns and 5 items of one id: a header, 2 fillers, 5 items, then 5 % 3 = 2 so
         * one filler, 9 cells in all.
         */
        private List<int[]> layOut() {
            List<int[]> list = new ArrayList<int[]>();
            int cols = columns();
            int count = inner.getCount();
            int group = 0;
            int pos = 0;
            while (pos < count) {
                long id = inner.getHeaderId(pos);
                list.add(new int[]{HEADER, pos, group});
                for (int i = 1; i < cols; i++) {
                    list.add(new int[]{FILLER, -1, group});
                }
                int start = pos;
                while (pos < count && inner.getHeaderId(pos) == id) {
                    list.add(new int[]{ITEM, pos, group});
                    pos++;
                }
                int rest = (pos - start) % cols;
                // A group whose last row is full (rest 0) starts i at cols and adds nothing;
                // otherwise cols - rest fillers complete the row, so every group ends on a row
                // boundary. A group always holds at least one item, because the outer loop only
                // runs while pos < count.
                for (int i = rest == 0 ? cols : rest; i < cols; i++) {
                    list.add(new int[]{FILLER, -1, group});
                }
                group++;
            }
            return list;
        }

        /**
         * Searches linearly for the item's cell, then searches backwards for the header with the
         * same group index. A position not found is returned unchanged; the cost grows with the
         * number of cells on each call.
         */
        int headerPositionOf(int innerPosition) {
            for (int i = 0; i < cells.size(); i++) {
                int[] cell = cells.get(i);
                if (cell[0] == ITEM && cell[1] == innerPosition) {
                    int group = cell[2];
                    for (int j = i; j >= 0; j--) {
                        if (cells.get(j)[0] == HEADER && cells.get(j)[2] == group) {
                            return j;
                        }
                    }
                }
            }
            return innerPosition;
        }

        /** The cell's kind; a cell whose inner item is gone (list not yet told) is a filler. */
        private int kind(int position) {
            int[] cell = cells.get(position);
            return cell[0] != FILLER && cell[1] >= inner.getCount() ? FILLER : cell[0];
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return kind(position) == ITEM ? inner.getItem(cells.get(position)[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            return kind(position) == ITEM ? inner.getItemId(cells.get(position)[1]) : -1;
        }

        @Override
        public int getViewTypeCount() {
            // Items keep the inner adapter's view types, headers take the next number and fillers
            // the one after, so recycled views are never passed between the three kinds.
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int kind = kind(position);
            if (kind == ITEM) {
                return inner.getItemViewType(cells.get(position)[1]);
            }
            return inner.getViewTypeCount() + (kind == HEADER ? 0 : 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers report disabled, so GridView does not treat them as selectable
            // items; header taps come from HeaderCell's own click listener instead.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kind(position) == ITEM && inner.isEnabled(cells.get(position)[1]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kind(position);
            int[] cell = cells.get(position);
            if (kind == ITEM) {
                return inner.getView(cell[1], convertView, parent);
            }
            if (kind == HEADER) {
                // A recycled HeaderCell's current child is passed to getHeaderView as the view to
                // convert; the child is replaced only when the adapter returns a different view.
                HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                        : new HeaderCell(getContext());
                View old = headerCell.getChildCount() > 0 ? headerCell.getChildAt(0) : null;
                View header = inner.getHeaderView(cell[1], old, headerCell);
                if (header != old) {
                    headerCell.removeAllViews();
                    headerCell.addView(header);
                }
                // Set on every bind, because a recycled cell may have shown another group's
                // header.
                headerCell.headerIndex = cell[2];
                // Forces a new measure, so onMeasure runs again for the cell's current row even
                // when the cell is reused.
                headerCell.forceLayout();
                return headerCell;
            }
            View filler = convertView instanceof FillerCell ? convertView : new FillerCell(getContext());
            filler.forceLayout();
            return filler;
        }
    }

    /** A header: as wide as the row, starting at the row's left edge; a tap is reported. */
    private final class HeaderCell extends FrameLayout implements View.OnClickListener {
        int headerIndex;

        HeaderCell(Context context) {
            super(context);
            setOnClickListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int cols = columns();
            // Builds a full row width from one column's width: with 3 columns of 100 px and 10 px
            // spacing, 3 * 100 + 10 * 2 = 320.
            int width = MeasureSpec.getSize(widthMeasureSpec) * cols + getHorizontalSpacing() * (cols - 1);
            int height = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The child gets the exact row width and any height it wants; the cell takes the
                // child's height, or 0 when it has no child.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // If GridView placed the cell anywhere but the grid's left padding, it is shifted
            // there so the wide cell lines up with the row.
            int rowLeft = StickyGridHeadersGridView.this.getPaddingLeft();
            if (left != rowLeft) {
                offsetLeftAndRight(rowLeft - left);
            }
            if (getChildCount() > 0) {
                getChildAt(0).layout(0, 0, right - left, bottom - top);
            }
        }

        @Override
        public void onClick(View v) {
            if (headerClickListener != null) {
                // The reported view is the adapter's header view when there is one, and the id
                // argument carries the group index rather than an adapter item id.
                headerClickListener.onHeaderClick(StickyGridHeadersGridView.this,
                        getChildCount() > 0 ? getChildAt(0) : this, headerIndex);
            }
        }
    }

    /** An empty cell as high as the cell before it in its row. */
    private static final class FillerCell extends View {

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the measured height of the parent's preceding child, so a filler after a
            // header or item matches it; with no parent, or at index 0, it measures 0 high.
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
