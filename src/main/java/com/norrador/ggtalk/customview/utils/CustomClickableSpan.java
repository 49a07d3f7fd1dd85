/*
 * A clickable text span that fires its listener at most once until it is re-enabled, and draws in
 * the paint's link colour with an optional underline.
 */
package com.norrador.ggtalk.customview.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class CustomClickableSpan extends ClickableSpan {
    private static final String TAG = "CustomClickableSpan";
    private SpanClickListener listener;
    private boolean enabled = true;
    private boolean underlineText;

    public CustomClickableSpan(SpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        Log.d(TAG, "onClick: " + enabled);
        if (enabled && listener != null) {
            // Disabling before the callback drops repeated taps until the owner calls
            // setEnabled(true) again.
            enabled = false;
            listener.onSpanClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        // Underline is off by default because the field starts false.
        ds.setUnderlineText(underlineText);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUnderlineText(boolean underlineText) {
        this.underlineText = underlineText;
    }

    public interface SpanClickListener {
        void onSpanClick(View widget);
    }
}
