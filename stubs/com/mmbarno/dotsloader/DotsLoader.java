// Stand-in for the DotsLoader widget: a row of three dots, one lit at a time, while it is shown.
package com.mmbarno.dotsloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsLoader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lit;

    public DotsLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getHeight() / 2f, getWidth() / 9f);
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == lit ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(getWidth() / 2f + (i - 1) * 3 * r, getHeight() / 2f, r, paint);
        }
        if (getVisibility() == VISIBLE) {
            lit = (lit + 1) % 3;
            postInvalidateDelayed(300);
        }
    }
}
