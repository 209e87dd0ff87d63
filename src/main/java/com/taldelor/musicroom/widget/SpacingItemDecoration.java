/*
 * Gives every RecyclerView item the same spacing on each side. The four values are kept in dp and
 * converted to pixels through DensityUtil on each call.
 */
package com.taldelor.musicroom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldelor.util.DensityUtil;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  private Context context;
  private int top, bottom, left, right;

  /**
   * The argument order is left, right, top, bottom, which differs from the order of the field
   * declarations.
   */
  public SpacingItemDecoration(Context context, int left, int right, int top, int bottom) {
    this.context = context;
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The base call zeroes outRect, and all four sides are then overwritten.
    super.getItemOffsets(outRect, view, parent, state);
    outRect.top = DensityUtil.dpToPx(context, top);
    outRect.bottom = DensityUtil.dpToPx(context, bottom);// 底部间距
    outRect.left = DensityUtil.dpToPx(context, left);
    outRect.right = DensityUtil.dpToPx(context, right);
  }
}
