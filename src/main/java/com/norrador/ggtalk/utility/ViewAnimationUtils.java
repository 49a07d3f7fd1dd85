/*
 * Animates a view's layout height over 250 ms, growing it from 1 px to its wrap-content height or
 * shrinking it from its current measured height down to nothing. Each frame writes the height into
 * the layout params and requests a layout. At the end the height goes back to WRAP_CONTENT, so
 * later content changes resize the view normally.
 */
package com.norrador.ggtalk.utility;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its own height, or shrinks it away.
 */
public class ViewAnimationUtils {

    private static final long DURATION = 250;

    public static void expand(final View view) {
        // Measures at most the parent's width and with unbounded height to get the height the
        // content wants. The parent must already be laid out, or its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        // Starts at 1 px rather than the full height, so the view does not flash at full size
        // before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                // Example: target 200 and t = 0.5 give 100 px, with never less than 1. At t = 1
                // the height becomes WRAP_CONTENT instead of the fixed target.
                view.getLayoutParams().height = t == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (target * t));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // True tells the framework that each frame changes the layout, not just the
                // drawing.
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        // Takes the height from the last measure, so the view should have been laid out before
        // collapsing.
        final int initial = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                // On the final frame the view is hidden and its height reset, so a later expand
                // measures it from scratch.
                if (t == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Example: initial 200 and t = 0.25 give 200 − 50 = 150 px.
                    view.getLayoutParams().height = initial - (int) (initial * t);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
