/*
 * An EditText that tells a PasteListener when text is pasted or cut through the text context menu.
 * It hooks onTextContextMenuItem, lets the normal action run first, and then calls the matching
 * listener method.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.norrador.ggtalk.customview.interfaces.PasteListener;

public class MonitoringEditText extends AppCompatEditText {

    PasteListener mPasteListener;

    public MonitoringEditText(Context context) {
        super(context);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass performs the action first, so the listener runs after the paste or cut
        // has already changed the field's text.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                if (mPasteListener != null) {
                    mPasteListener.onPasteText();
                }
                break;
            case android.R.id.cut:
                if (mPasteListener != null) {
                    mPasteListener.onCutText();
                }
                break;
        }
        // The listener does not change the result: whatever the superclass reported is returned,
        // and other menu items pass through untouched.
        return consumed;
    }

    /**
     * Only one listener is held; passing null turns the callbacks off.
     */
    public void setOnPasteListener(PasteListener mPasteListener) {
        this.mPasteListener = mPasteListener;
    }

}
