// Stand-in for PhotoDraweeView: a Fresco SimpleDraweeView that reports taps (the real one also zooms).
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private OnPhotoTapListener tapListener;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** Takes the decoded image size and fits the view's proportions to it. */
    public void update(int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) setAspectRatio(imageWidth / (float) imageHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null && getWidth() > 0 && getHeight() > 0) {
            tapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
            performClick();
        }
        return true;
    }
}
