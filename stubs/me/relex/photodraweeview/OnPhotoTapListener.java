// Stand-in for PhotoDraweeView's OnPhotoTapListener: x and y are fractions of the view's width and height.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
