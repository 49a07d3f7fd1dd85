/*
 * Image view that spins itself to land on a given index. Each spin starts from rotation zero,
 * makes a set number of full turns, and notifies a listener with the index when the animation
 * ends. While a spin runs, rotateTo returns early.
 */
package com.norrador.ggtalk.credit.wheel;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

public class WheelView extends AppCompatImageView {

    private int wheelParts;
    /**
     * Full turns per spin; four unless setRound changes it.
     */
    private int mRoundOfNumber = 4;

    private int mTargetIndex;
    private WheelRotateListener listener;

    private boolean isRunning = false;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWheelRotateListener(WheelRotateListener listener) {
        this.listener = listener;
    }

    public void setWheelParts(int wheelParts) {
        this.wheelParts = wheelParts;
        invalidate();
    }

    // return estimation of angle of target index
    private float getAngleOfIndexTarget() {
        int index = mTargetIndex;

        if (index == 0) {
            ++index;
        }

        return (360 / wheelParts) * index;
    }

    public void setRound(int roundOfNumber) {
        this.mRoundOfNumber = roundOfNumber;
    }

    public void rotateTo(int targetIndex) {

        if (isRunning) {
            return;
        }

        this.mTargetIndex = targetIndex;
        setRotation(0f);
        // Each index step is a fixed 30 degrees regardless of wheelParts, e.g. 4 turns and index 2
        // give 1440 - 60 = 1380 degrees over 4900 ms.
        float angel = (mRoundOfNumber * 360) - (targetIndex * 30);
        Log.e("Wheel", "AngelOfTarget: " + this.getAngleOfIndexTarget());
        Log.e("Wheel", "TargetAngel: " + angel);
        animate().setInterpolator(new DecelerateInterpolator()).setDuration((mRoundOfNumber * 1000) + 900L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRunning = false;

                if (listener != null) {
                    listener.rotateDone(mTargetIndex);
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
