/*
 * Layout runs in two passes. computeRects places every item once in a grid of taken cells and
 * stores its pixel bounds, and fill attaches only items whose bounds cross the band from scrollY
 * to scrollY plus the visible height. onLayoutChildren reruns both passes, while scrolling only
 * moves scrollY and refills, so the bounds must exist before any scroll. columns must be at least
 * one, as it divides the width.
 */
package com.evromex.library;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical grid of square-ish cells where each item may cover several columns and rows. Items
 * go, in adapter order, into the first free place that fits them, scanning rows top to bottom
 * and columns left to right. Only the items on screen are bound, so adapters that load more when
 * a row near the end is bound keep working.
 */
public class CustomGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Called once per item in adapter order on every full layout.
     */
    public interface GridSpanLookup {
        SpanInfo getSpanInfo(int position);
    }

    public static class SpanInfo {
        public final int columnSpan;
        public final int rowSpan;

        /**
         * Spans are clamped in computeRects: values below 1 count as 1, and a column span wider
         * than the grid is cut to the column count.
         */
        public SpanInfo(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    private final GridSpanLookup spanLookup;
    private final int columns;
    /** Cell width divided by cell height. */
    private final float cellAspectRatio;

    /** Item bounds in content coordinates, computed in onLayoutChildren. */
    private final List<Rect> itemRects = new ArrayList<>();
    private int contentHeight;
    /**
     * Pixels of content scrolled past the top padding, kept between 0 and contentHeight minus the
     * visible height.
     */
    private int scrollY;

    public CustomGridLayoutManager(GridSpanLookup spanLookup, int columns, float cellAspectRatio) {
        this.spanLookup = spanLookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            itemRects.clear();
            contentHeight = 0;
            scrollY = 0;
            return;
        }
        computeRects(state.getItemCount());
        // Content may have shrunk since the last layout: with contentHeight 800 and a visible
        // height of 1000, the inner min gives -200 and the max raises it to 0.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - visibleHeight()));
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - visibleHeight());
        int target = Math.max(0, Math.min(scrollY + dy, max));
        // Returning less than dy tells RecyclerView an edge was reached: at scrollY 900 with max
        // 1000, dy 300 moves to 1000 and returns 100.
        int consumed = target - scrollY;
        scrollY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < itemRects.size()) {
            // Puts the item's top at the top of the visible area; the layout this requests clamps
            // scrollY and refills.
            scrollY = itemRects.get(position).top;
            requestLayout();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position >= 0 && position < itemRects.size()) {
            // The smooth scroll drives scrollVerticallyBy, which clamps the distance at either
            // end.
            recyclerView.smoothScrollBy(0, itemRects.get(position).top - scrollY);
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Places every item on the grid. occupied[row] marks the taken columns of each row so far.
     */
    private void computeRects(int itemCount) {
        itemRects.clear();
        // Integer division leaves the remainder empty at the right: width 1000 over 3 columns
        // gives 333, and an aspect ratio of 1.5 then gives cellHeight 222.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = Math.round(cellWidth / cellAspectRatio);
        List<boolean[]> occupied = new ArrayList<>();
        int firstOpenRow = 0;
        int rows = 0;
        for (int i = 0; i < itemCount; i++) {
            SpanInfo span = spanLookup.getSpanInfo(i);
            int colSpan = Math.max(1, Math.min(span.columnSpan, columns));
            int rowSpan = Math.max(1, span.rowSpan);
            // The search starts at firstOpenRow, since every row above it is full.
            int row = firstOpenRow, col = 0;
            search:
            for (; ; row++) {
                for (col = 0; col + colSpan <= columns; col++) {
                    if (fits(occupied, row, col, rowSpan, colSpan)) break search;
                }
            }
            for (int r = row; r < row + rowSpan; r++) {
                while (occupied.size() <= r) occupied.add(new boolean[columns]);
                for (int c = col; c < col + colSpan; c++) occupied.get(r)[c] = true;
            }
            while (firstOpenRow < occupied.size() && isFull(occupied.get(firstOpenRow))) firstOpenRow++;
            // Tall items can reach below later ones, so rows keeps the lowest bottom edge seen.
            rows = Math.max(rows, row + rowSpan);
            itemRects.add(new Rect(col * cellWidth, row * cellHeight,
                    (col + colSpan) * cellWidth, (row + rowSpan) * cellHeight));
        }
        contentHeight = rows * cellHeight;
    }

    private static boolean fits(List<boolean[]> occupied, int row, int col, int rowSpan, int colSpan) {
        // Rows not yet in occupied count as empty.
        for (int r = row; r < row + rowSpan && r < occupied.size(); r++) {
            for (int c = col; c < col + colSpan; c++) {
                if (occupied.get(r)[c]) return false;
            }
        }
        return true;
    }

    private static boolean isFull(boolean[] row) {
        for (boolean taken : row) if (!taken) return false;
        return true;
    }

    /**
     * Binds and lays out the items that intersect the visible band; the rest go back to the
     * recycler.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Everything goes to scrap first; getViewForPosition takes back the views still on screen,
        // and whatever is left in scrap is recycled below.
        detachAndScrapAttachedViews(recycler);
        int top = scrollY, bottom = scrollY + visibleHeight();
        for (int i = 0; i < itemRects.size(); i++) {
            Rect r = itemRects.get(i);
            if (r.bottom <= top || r.top >= bottom) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(r.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(r.height(), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + r.left;
            // Subtracting scrollY turns content coordinates into view coordinates: an item with
            // top 500 at scrollY 300 is drawn 200 px below the top padding.
            int y = getPaddingTop() + r.top - scrollY;
            layoutDecorated(view, left, y, left + r.width(), y + r.height());
        }
        // A copy is walked because recycleView takes each view out of the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
