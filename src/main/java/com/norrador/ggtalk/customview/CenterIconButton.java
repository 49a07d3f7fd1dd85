package com.norrador.ggtalk.customview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Button that centers its text and compound drawables. It does this by setting equal padding on
 * opposite sides, worked out from the text bounds and the drawable sizes.
 */
public class CenterIconButton extends AppCompatButton
{
	protected int leftDrawableWidth;
	protected int rightDrawableWidth;
	protected int bottomDrawableHeight;
	protected int topDrawableHeight;

	private Rect bounds;
	private Paint textPaint;

	public CenterIconButton(final Context context)
	{
		this(context, null);
	}

	public CenterIconButton(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CenterIconButton(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		setGravity(Gravity.CENTER);
		bounds = new Rect();
		textPaint = getPaint();
	}

	/**
	 * On attach, this restores centered gravity and recreates the helper objects if they are
	 * missing.
	 */
	protected void applyAttributes()
	{
		if (getGravity() != Gravity.CENTER) {
			setGravity(Gravity.CENTER);
		}
		if (bounds == null) {
			bounds = new Rect();
		}
		if (textPaint == null) {
			textPaint = getPaint();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		applyAttributes();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int padding;

		// bounds receives the pixel rectangle of the current text as drawn with the button's
		// paint.
		textPaint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
		// add padding
		final int width = Math.abs(right - left);
		final int height = Math.abs(bottom - top);
		final int leftWidth = leftDrawableWidth > 0 ? leftDrawableWidth + getCompoundDrawablePadding() * 2 : leftDrawableWidth;
		final int rightWidth = rightDrawableWidth > 0 ? rightDrawableWidth + getCompoundDrawablePadding() * 2 : rightDrawableWidth;
		// With no left or right drawable, modifiedWidth is the full width, so the horizontal
		// padding comes out as 0.
		final int modifiedWidth = leftWidth > 0 || rightWidth > 0 ? Math.abs(bounds.width()) + leftWidth + rightWidth : width;
		// Example: width 400, text 100, left drawable 40, bounds.left 2, text size 30. That gives
		// 400 - (140 + 4 + 60) = 196, so the padding is 98 on each side.
		padding = width - (modifiedWidth + bounds.left * 2 + (int) getTextSize() * 2);
		// A negative remainder is clamped to 0, so padding is never negative.
		padding = padding > 0 ? padding / 2 : 0;
		final int horizontalPadding = padding > 0 ? padding : 0;

		// add padding.
		final int topHeight = topDrawableHeight > 0 ? topDrawableHeight + getCompoundDrawablePadding() : topDrawableHeight;
		final int bottomHeight = bottomDrawableHeight > 0 ? bottomDrawableHeight + getCompoundDrawablePadding() : bottomDrawableHeight;
		// The text's line height (not its glyph bounds) is used, as TextView measures with it, so
		// a wrap_content height does not grow with the padding set here.
		final int textHeight = getLayout() != null ? getLayout().getHeight() : Math.abs(bounds.height());
		final int modifiedHeight = topHeight > 0 || bottomHeight > 0 ? textHeight + topHeight + bottomHeight : height;
		// Example: height 200, text line 40, top drawable 60.
		// That gives 200 - 100 = 100, so the padding is 50.
		padding = height - modifiedHeight;
		padding = padding > 0 ? padding / 2 : 0;
		final int verticalPadding = padding > 0 ? padding : 0;

		// Opposite sides get the same padding so the content stays centered.
		setPadding(horizontalPadding,
		           verticalPadding,
		           horizontalPadding,
		           verticalPadding);
	}

	/**
	 * Records the intrinsic sizes of the given drawables and requests a new layout
	 * so that the padding can be recalculated.
	 *
	 * @param leftDrawable   - Drawable for left side
	 * @param topDrawable    - Drawable for top side
	 * @param rightDrawable  - Drawable for right side
	 * @param bottomDrawable - Drawable for bottom side
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(final Drawable leftDrawable,
	                                                    final Drawable topDrawable,
	                                                    final Drawable rightDrawable,
	                                                    final Drawable bottomDrawable)
	{
		super.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
		                                              topDrawable,
		                                              rightDrawable,
		                                              bottomDrawable);
		// A null drawable clears the size stored for that side.
		leftDrawableWidth = leftDrawable != null ? leftDrawable.getIntrinsicWidth() : 0;
		rightDrawableWidth = rightDrawable != null ? rightDrawable.getIntrinsicWidth() : 0;
		topDrawableHeight = topDrawable != null ? topDrawable.getIntrinsicHeight() : 0;
		bottomDrawableHeight = bottomDrawable != null ? bottomDrawable.getIntrinsicHeight() : 0;

		// A new layout is requested only when some side has a size, because onLayout is where the
		// padding is worked out.
		if (leftDrawableWidth > 0 || rightDrawableWidth > 0 || topDrawableHeight > 0 || bottomDrawableHeight > 0) {
			requestLayout();
		}
	}
}
