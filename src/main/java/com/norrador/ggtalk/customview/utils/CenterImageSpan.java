/*
 * An image span that draws its drawable vertically centred on the text line rather than resting on
 * the baseline. getSize reserves the drawable's width and full height above the baseline, and draw
 * then shifts the image down to centre it.
 */
package com.norrador.ggtalk.customview.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.DynamicDrawableSpan;

public class CenterImageSpan extends DynamicDrawableSpan {

    private Drawable mDrawable;

    public CenterImageSpan(Drawable drawable) {
        this.mDrawable = drawable;
    }


    /**
     * Width comes from the drawable's bounds, so bounds must be set before use; empty bounds give
     * a zero-size span, and any exception also yields 0.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d;
        Rect rect;
        try {
            d = getDrawable();
            rect = d.getBounds();

            if (fm != null) {
                fm.ascent = -rect.bottom;
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }

            return rect.right;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b;
        try {
            b = getDrawable();
            canvas.save();

            int transY;
            int bDHalf;

            bDHalf = b.getBounds().bottom / 2;
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Example: bottom 60, drawable height 40 (half 20), descent 10 and ascent -40 give 60
            // - 20 - (10 + 20) = 10, so the image spans 10 to 50.
            transY = ((bottom - bDHalf) - (fm.descent - fm.ascent / 2));

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

}
