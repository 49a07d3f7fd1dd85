/*
 * Compound view that stacks four images (border, wheel, cursor and play button) inflated from a
 * layout, and spins only the wheel image so it lands on a chosen slice. Drawables come from XML
 * attributes at construction, or later from the resource setters. Callers set the slice count and
 * the number of full turns, then call rotateTo; the listener receives the target index once the
 * decelerating animation ends. The running flag is set when the animation starts and cleared when
 * it ends, and while it is set, rotateTo returns early.
 */
package com.norrador.ggtalk.credit.wheel;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.norrador.ggtalk.R;

public class LuckyWheel extends ConstraintLayout {
    private static final String TAG = "LuckyWheel";

    /**
     * Filled only from XML attributes; when the view is built in code they stay null, so the
     * images are empty until a setter is called.
     */
    private Drawable borderDrawable, cursorDrawable, wheelDrawable, playDrawable;
    private ImageView wheelBorder, wheelImage, wheelCursor, wheelPlay;

    private WheelRotateListener rotateListener;

    /**
     * Slice index from the latest accepted rotateTo call, which is reported back through the
     * listener when the spin ends.
     */
    private int targetIndex;
    private int wheelParts;
    /**
     * Full turns per spin. At the default of zero the wheel moves only by the slice offset, e.g.
     * index 2 of 8 slices gives -90 degrees.
     */
    private int roundOfNumber = 0;
    private boolean isRunning = false;

    public LuckyWheel(Context context) {
        super(context);
        init(context, null);
    }

    public LuckyWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LuckyWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LuckyWheel);
            borderDrawable = typedArray.getDrawable(R.styleable.LuckyWheel_border_drawable);
            cursorDrawable = typedArray.getDrawable(R.styleable.LuckyWheel_cursor_drawable);
            wheelDrawable = typedArray.getDrawable(R.styleable.LuckyWheel_wheel_drawable);
            playDrawable = typedArray.getDrawable(R.styleable.LuckyWheel_play_drawable);
            // The typed array is released only after all four drawables have been read from it.
            typedArray.recycle();
        }

        // Inflating with attachToRoot true adds the layout's children to this view, so the lookups
        // below find them inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dummy_wheel_view, this, true);
        wheelBorder = view.findViewById(R.id.wheel_border);
        wheelImage = view.findViewById(R.id.luckyWheel);
        wheelCursor = view.findViewById(R.id.wheel_indicator);
        wheelPlay = view.findViewById(R.id.play);

        wheelBorder.setImageDrawable(borderDrawable);
        wheelImage.setImageDrawable(wheelDrawable);
        wheelCursor.setImageDrawable(cursorDrawable);
        wheelPlay.setImageDrawable(playDrawable);
    }

    public void setWheelBorder(int resourceId) {
        wheelBorder.setImageResource(resourceId);
    }

    public void setWheelImage(int resourceId) {
        wheelImage.setImageResource(resourceId);
    }

    public void setWheelCursor(int resourceId) {
        wheelCursor.setImageResource(resourceId);
    }

    public void setWheelPlayImage(int resourceId) {
        wheelPlay.setImageResource(resourceId);
    }

    public void setRotateListener(WheelRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setWheelParts(int wheelParts) {
        this.wheelParts = wheelParts;
    }

    // return estimation of angle of target index
    private float getAngleOfIndexTarget() {
        int index = targetIndex;

        if (index == 0) {
            ++index;
        }

        return (360 / wheelParts) * index;
    }

    public void setRound(int roundOfNumber) {
        this.roundOfNumber = roundOfNumber;
    }

    public void rotateTo(int targetIndex) {
        if (isRunning) {
            return;
        }

        this.targetIndex = targetIndex;
        // Resetting to zero turns the absolute rotation target below into a fresh spin each time,
        // instead of a move that depends on where the last spin stopped.
        wheelImage.setRotation(0f);

        // Each index step is 360 / wheelParts degrees, or 45 degrees while wheelParts is unset.
        // Example: 8 parts, 3 rounds, index 2 gives 1080 - 90 = 990 degrees.
        float step = wheelParts > 0 ? 360f / wheelParts : 45f;
        float angel = (roundOfNumber * 360) - (targetIndex * step);

        Log.e(TAG, "TargetAngel: " + angel);
        Log.e(TAG, "TargetIndex: " + this.targetIndex);
        Log.e(TAG, "No Of Round: " + roundOfNumber);

        // Duration grows by one second per turn plus 900 ms, e.g. 3 turns spin for 3900 ms, and
        // the DecelerateInterpolator slows the wheel as it nears the target.
        wheelImage.animate().setInterpolator(new DecelerateInterpolator()).setDuration((roundOfNumber * 1000) + 900L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRunning = false;

                if (rotateListener != null) {
                    rotateListener.rotateDone(LuckyWheel.this.targetIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).rotation(angel).start();
    }

    public interface WheelRotateListener {
        void rotateDone(int index);
    }
}
