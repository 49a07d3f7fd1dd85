package com.norrador.ggtalk.contact.utility;

import android.support.v7.widget.RecyclerView;

/**
 * Reports scroll direction once per user drag, not on every scroll frame.
 */
public abstract class RecyclerScrollUpDownListener extends RecyclerView.OnScrollListener {

    private int currentScrollingState = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Resetting to -1 makes only the first scroll after a drag starts fire a callback. dy of
        // 0 consumes the drag without a callback, and fling-only scrolls never fire.
        if(currentScrollingState == RecyclerView.SCROLL_STATE_DRAGGING){ // Check for drag event
            currentScrollingState = -1;
            if (dy > 0) {
                onDownScroll();
            } else if (dy < 0) {
                onUpScroll();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.currentScrollingState = newState;
    }



    public abstract void onUpScroll();

    public abstract void onDownScroll();
}
