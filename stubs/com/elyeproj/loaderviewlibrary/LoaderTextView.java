// Stand-in for LoaderTextView: a TextView (the real one shimmers until its text is set).
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LoaderTextView extends AppCompatTextView {
    public LoaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
