/*
 * Gives every RecyclerView item equal top and bottom spacing, and puts horizontal spacing on only
 * one side, chosen by the item's adapter position parity.
 */
package com.taldelor.musicroom.tools;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 奇数位置留左边距，偶数位置留右边距
        if (parent.getChildAdapterPosition(view) % 2 == 1) {
            // Odd positions such as 1 and 3 get the gap on the left, and even positions such as 0
            // and 2 get it on the right. NO_POSITION (-1) gives -1 % 2 == -1, so it takes the even
            // branch.
            outRect.top = spacing;
            outRect.bottom = spacing;

            outRect.left = spacing;
            outRect.right = 0;
        } else {
            outRect.top = spacing;
            outRect.bottom = spacing;

            outRect.left = 0;
            outRect.right = spacing;
        }

    }
}
