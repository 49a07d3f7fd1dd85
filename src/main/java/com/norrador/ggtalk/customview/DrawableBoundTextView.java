/*
 * A text view that, before each measure, resizes every compound drawable. Each drawable gets a
 * height equal to the text size plus the dp4 dimension, keeps its aspect ratio, and is centered on
 * its intrinsic box. The new bounds are set on the drawables before super.onMeasure runs.
 * setCompoundDrawablesWithIntrinsicBounds only passes its arguments on to the base class.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.norrador.ggtalk.R;

public class DrawableBoundTextView extends AppCompatTextView
{
	private static final String TAG = "DrawableBoundTextView";

	public DrawableBoundTextView(Context context)
	{
		this(context, null);
	}

	public DrawableBoundTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public DrawableBoundTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// The array holds left, top, right and bottom at indices 0 to 3, and each non-null
		// drawable is rescaled.
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[0] != null)
			calculatedBoundsDrawable(drawables[0]);

		if (drawables[1] != null)
			calculatedBoundsDrawable(drawables[1]);

		if (drawables[2] != null)
			calculatedBoundsDrawable(drawables[2]);

		if (drawables[3] != null)
			calculatedBoundsDrawable(drawables[3]);
		// call super();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Scales the drawable to the text height and centers it within its intrinsic bounds.
	 *
	 * @param pDrawable - Drawable which will be adjusted.
	 */
	private void calculatedBoundsDrawable(Drawable pDrawable)
	{
		// get the actual drawable size
		int drawableWidth = pDrawable.getIntrinsicWidth();
		int drawableHeight = pDrawable.getIntrinsicHeight();
		int newDrawableHeight = Math.round(getTextSize()) + getContext().getResources().getDimensionPixelOffset(R.dimen.dp4);

		// Worked example: a 48x24 drawable with text size 30 and dp4 equal to 8 px gets height 38
		// and width 48 * 38 / 24 = 76. This uses integer division.
		int newDrawableWidth = drawableWidth * newDrawableHeight / drawableHeight;

		// Each offset is half the size difference, and it goes negative when the drawable grows.
		// In the example, (48 - 76) / 2 = -14 and (24 - 38) / 2 = -7, which gives bounds from
		// (-14, -7) to (62, 31).
		int newDrawableXPos = (drawableWidth - newDrawableWidth) / 2;
		int newDrawableYPos = (drawableHeight - newDrawableHeight) / 2;

		// make internal bounds to the precomputed one.
		pDrawable.setBounds(newDrawableXPos, newDrawableYPos, newDrawableXPos + newDrawableWidth, newDrawableYPos + newDrawableHeight);

		Log.d(TAG, "calculatedBoundsDrawable: width=" + drawableWidth + ", height=" + drawableHeight);
		Log.i(TAG, "calculatedBoundsDrawable: textSize=" + getTextSize());
		Log.w(TAG, "calculatedBoundsDrawable: calWidth=" + newDrawableWidth + ", height=" + newDrawableHeight);
	}

	/**
	 * This only delegates. The rescaling happens on the next onMeasure, not here.
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
}
