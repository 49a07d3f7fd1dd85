/*
 * Adds a left offset to each RecyclerView item after the first, so gaps appear only between items
 * and none before the first.
 */
package com.norrador.ggtalk.itemdecor;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap between the items of a horizontal list.
 */
public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap width in pixels, as Rect offsets are.
     */
    private final int space;

    public HorizontalSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
