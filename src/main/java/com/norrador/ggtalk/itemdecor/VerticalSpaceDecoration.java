package com.norrador.ggtalk.itemdecor;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap between the items of a vertical list, and a margin above the first and below the last.
 */
public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int edgeSpace;

    public VerticalSpaceDecoration(int space, int edgeSpace) {
        this.space = space;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position == 0 ? edgeSpace : space;
        if (position == state.getItemCount() - 1) {
            outRect.bottom = edgeSpace;
        }
    }
}
