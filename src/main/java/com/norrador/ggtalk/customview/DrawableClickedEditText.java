/*
 * An EditText that reports taps on its compound drawables to a listener. setCompoundDrawables
 * records each side's drawable. On ACTION_DOWN, onTouchEvent builds a hit rectangle for each
 * recorded side from its bounds, the view size and the paddings, and tests bottom, top, left and
 * right in that order. A hit on bottom, left or right with a listener set calls the listener,
 * marks the event cancelled and returns false without passing it on, so the keyboard stays down. A
 * hit on top calls the listener and still passes the event on, and taps that hit nothing get the
 * normal EditText handling.
 */
package com.norrador.ggtalk.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DrawableClickedEditText extends AppCompatEditText {

    /**
     * Callback for drawable taps; the position tells which side was hit, and at most one side is
     * reported per touch because each handled hit returns at once.
     */
    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }

    private Drawable drawableBottom;

    private Drawable drawableTop;

    private Drawable drawableLeft;

    private Drawable drawableRight;

    private DrawableClickListener clickListener;

    /**
     * Coordinates of the latest ACTION_DOWN, truncated to whole pixels, used by every side's hit
     * test.
     */
    int actionX, actionY;

    public DrawableClickedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableClickedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The stored drawables follow the ones passed in, so a side passed as null is no longer
        // hit tested.
        drawableLeft = left;
        drawableRight = right;
        drawableTop = top;
        drawableBottom = bottom;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views and any action other than ACTION_DOWN go straight to the superclass.
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                actionX = (int) event.getX();
                actionY = (int) event.getY();
                if (drawableBottom != null) {
                    final Rect bounds = new Rect(drawableBottom.getBounds());
                    // The hit area is placed where the drawable is drawn, centred horizontally above
                    // the bottom padding, and extended by half the bottom padding above and below.
                    bounds.offsetTo(getCompoundPaddingLeft() + (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - bounds.width()) / 2, getHeight() - getPaddingBottom() - bounds.height());
                    // Example: width 200, compound paddings of 10 on each side, a 40x24 drawable,
                    // height 100 and bottom padding 16 offset the rectangle to x 80, y 60, giving
                    // bottom 84. bottomY is then 92 and top becomes 52, so taps from x 80 to 120
                    // and y 52 to 92 count.
                    int bottomY = bounds.bottom + (getPaddingBottom() / 2);
                    bounds.top = bottomY - bounds.height() - getPaddingBottom();
                    bounds.bottom = bottomY;

                    if (bounds.contains(actionX, actionY) && clickListener != null) {
                        clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                        event.setAction(MotionEvent.ACTION_CANCEL);//Keyboard will not popup
                        return false;
                    }
                }

                if (drawableTop != null) {
                    final Rect bounds = new Rect(drawableTop.getBounds());
                    // The hit area is placed where the drawable is drawn, centred horizontally below
                    // the top padding.
                    bounds.offsetTo(getCompoundPaddingLeft() + (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - bounds.width()) / 2, getPaddingTop());
                    // The top edge is moved up by half the top padding but clamped at 0, and the
                    // area is extended below the drawable by the drawable padding.
                    int topY = bounds.top - (getPaddingTop() / 2) < 0 ? 0 : bounds.top - (getPaddingTop() / 2);
                    bounds.bottom = topY + bounds.height()+ getCompoundDrawablePadding();
                    bounds.top = topY ;
                    // A top drawable that is hit keeps normal EditText handling after the click.
                    if (bounds.contains(actionX, actionY)) {
                        if (clickListener != null) {
                            clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                        }
                        return super.onTouchEvent(event);
                    }
                }
                // Only a hit with a listener set ends handling here; a hit without one falls
                // through to the right check.
                if (drawableLeft != null) {
                    final Rect bounds = new Rect(drawableLeft.getBounds());
                    // Vertically the drawable is drawn centred between the compound paddings.
                    bounds.offsetTo(0, getCompoundPaddingTop() + (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() - bounds.height()) / 2);
                    // Horizontally the area starts halfway into the left padding and ends after
                    // the drawable and the drawable padding: left padding 16, drawable width 24
                    // and drawable padding 8 give x 8 to 40. Vertically it grows by half the top
                    // and bottom paddings, with each edge clamped at 0.
                    int leftX = getPaddingLeft()/2;
                    int leftBound = leftX + bounds.width() + getCompoundDrawablePadding();
                    bounds.set(leftX ,bounds.top - (getPaddingTop()/2)<0?0:bounds.top - (getPaddingTop()/2),leftBound,bounds.bottom + (getPaddingBottom()/2)<0?0:bounds.bottom + (getPaddingBottom()/2));
                    if (bounds.contains(actionX, actionY)) {
                        if (clickListener != null) {
                            clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                            event.setAction(MotionEvent.ACTION_CANCEL);//Keyboard will not popup
                            return false;
                        }
                    }
                }

                if (drawableRight != null ) {
                    final Rect bounds = new Rect(drawableRight.getBounds());
                    // Vertically the drawable is drawn centred between the compound paddings.
                    bounds.offsetTo(0, getCompoundPaddingTop() + (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() - bounds.height()) / 2);
                    //forcefully adjusting width to accommodate the hitbox of the drawable
                    int rightX = getMeasuredWidth() - getPaddingRight()/2;
                    // The area ends halfway into the right padding, measured from the measured
                    // width: width 300, right padding 16, a drawable 24 wide and drawable padding
                    // 8 give x 260 to 292.
                    bounds.set(rightX - bounds.width() - getCompoundDrawablePadding() ,bounds.top - (getPaddingTop()/2)<0?0:bounds.top - (getPaddingTop()/2),rightX ,bounds.bottom + (getPaddingBottom()/2)<0?0:bounds.bottom + (getPaddingBottom()/2));
                    if (bounds.contains(actionX, actionY)) {
                        if (clickListener != null) {
                            clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                            event.setAction(MotionEvent.ACTION_CANCEL);//Keyboard will not popup
                            return false;
                        }
                    }
                    // When a right drawable exists, every touch that does not hit it with a
                    // listener set ends here with normal handling.
                    return super.onTouchEvent(event);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks and lets every tap reach normal
     * handling.
     */
    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }
}
