package com.evromex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provides a separator that can be adapted to work across different LayoutManagers.
 * Usage:
 * <pre>{@code
 *     int color = Color.parseColor("#dddddd");
 *     float thicknessDp = 1f;
 *     SeparatorDecoration separator = new SeparatorDecoration(this, color, thicknessDp);
 * }</pre>
 *
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;

    /**
     * Create a separator.
     *
     * @param context
     *         Context to get the resources from
     * @param color
     *         Color of the separator line
     * @param thicknessDp
     *         Thickness of the separator line in DPs, i.e. 1/160th of an inch.
     */
    public SeparatorDecoration(Context context, int color, float thicknessDp) {
        mPaint = new Paint();
        mPaint.setColor(color);
        // The stroke width is stored in pixels, so it scales with screen density. For example, 1dp
        // on a 2.0-density screen gives 2px.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thicknessDp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (position < state.getItemCount()) {
            // Reserves a gap below each item equal to the stroke width, truncated to whole pixels,
            // so onDraw has room for the line.
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Half the stroke centres the line in the reserved gap. A 2px stroke gives offset 1, drawn
        // at bottom+1 and covering bottom to bottom+2.
        int offset = (int) (mPaint.getStrokeWidth() / 2);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams())
                    .getViewAdapterPosition();

            if (position < state.getItemCount()) {
                c.drawLine(child.getLeft(), child.getBottom() + offset, child.getRight(), child.getBottom() + offset, mPaint);
            }
        }
    }
}
