/*
 * A view that paints two drawables side by side as its background, split near 38.5% of its width
 * with a gap between them. The constructors load both drawables and the gap size once. onMeasure
 * sets their bounds from the measured size, and onDraw paints left then right. Bounds are updated
 * only in onMeasure, so drawing relies on a measure pass having run first.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.norrador.ggtalk.R;

public class LotteryTransactionBackgroundView extends View {

    private Drawable drawableLeft;
    private Drawable drawableRight;
    private int spacing;

    public LotteryTransactionBackgroundView(Context context) {
        this(context, null);
    }

    public LotteryTransactionBackgroundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryTransactionBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawableLeft = AppCompatResources.getDrawable(getContext(), R.drawable.lottery_bg_left);
        drawableRight = AppCompatResources.getDrawable(getContext(), R.drawable.lottery_bg_right);

        spacing = getResources().getDimensionPixelOffset(R.dimen.dp4);

    }

    @Override
    public void setOutlineProvider(ViewOutlineProvider provider) {
        super.setOutlineProvider(provider);
    }

    private void setDrawableBounds(int width, int height) {
        // The left drawable ends half a gap before the 38.5% mark and the right one starts a full
        // gap after that: width 1000 and spacing 8 give 385 - 4 = 381, so left spans 0 to 381 and
        // right 389 to 1000. spacing / 2 is integer division, so with an odd spacing the extra
        // pixel of the gap falls right of the mark.
        double widthLeftToHalfSpacing = (width * 0.385) - (spacing / 2);
        int intRightLeft = (int) widthLeftToHalfSpacing;
        int leftRightBound = intRightLeft + spacing;

        drawableLeft.setBounds(0, 0, intRightLeft, height);
        drawableRight.setBounds(leftRightBound, 0, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds follow the measured dimensions rather than the spec sizes, so they match the size
        // the view takes even when the parent only gives a limit or no size at all.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setDrawableBounds(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each drawable is drawn at its own bounds; the save and restore pairs keep any canvas
        // change made inside one draw from reaching the next.
        canvas.save();
        drawableLeft.draw(canvas);
        canvas.restore();
        canvas.save();
        drawableRight.draw(canvas);
        canvas.restore();
    }
}
