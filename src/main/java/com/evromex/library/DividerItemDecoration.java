/*
 * Draws the theme's listDivider drawable after each RecyclerView child: below it in vertical mode,
 * or to its right in horizontal mode. It also reserves matching space through item offsets. The
 * drawable is read once in the constructor, and orientation can be changed later through
 * setOrientation.
 */
package com.evromex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Attribute array for obtainStyledAttributes; index 0 therefore holds listDivider.
   */
  private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

  public static final int HORIZONTAL_LIST = 0;
  public static final int VERTICAL_LIST = 1;

  private Drawable mDivider;
  private int mOrientation;

  public DividerItemDecoration(Context context, int orientation) {
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    mDivider = styledAttributes.getDrawable(0);
    // A TypedArray must be released after reading; the drawable stays valid afterwards.
    styledAttributes.recycle();
    setOrientation(orientation);
  }

  public void setOrientation(int orientation) {
    // Only HORIZONTAL_LIST (0) and VERTICAL_LIST (1) are accepted.
    if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
      throw new IllegalArgumentException("invalid orientation");
    }
    mOrientation = orientation;
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (mOrientation == VERTICAL_LIST) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  /**
   * Dividers span the parent width minus horizontal padding. For example, child bottom 200,
   * bottomMargin 8 and intrinsic height 2 give top 208 and bottom 210.
   */
  public void drawVertical(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    // Only attached children are walked, the last one included, so a divider also follows the
    // final visible item.
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + mDivider.getIntrinsicHeight();
      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }

  /**
   * Mirror of drawVertical: full padded height, starting right of each child's right margin and as
   * wide as the drawable.
   */
  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = child.getRight() + params.rightMargin;
      final int right = left + mDivider.getIntrinsicWidth();
      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    if (mOrientation == VERTICAL_LIST) {
      outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
    }
  }
}
