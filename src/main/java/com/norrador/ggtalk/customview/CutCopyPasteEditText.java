/*
 * Reports clipboard actions chosen from the text selection menu. The menu item id goes to the
 * normal EditText handling first, so the text is already cut, copied or pasted when the one
 * registered listener is called. The result of the normal handling is returned unchanged.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText that tells its listener after a cut, copy or paste chosen from the text context menu.
 */
public class CutCopyPasteEditText extends AppCompatEditText {

    /**
     * Null until set; while null, menu actions still work and no one is told.
     */
    private OnCutCopyPasteListener mOnCutCopyPasteListener;

    public CutCopyPasteEditText(Context context) {
        super(context);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        mOnCutCopyPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Runs before the listener so the listener sees the text after the action; the listener is
        // called even when this returns false.
        boolean consumed = super.onTextContextMenuItem(id);
        if (mOnCutCopyPasteListener != null) {
            switch (id) {
                case android.R.id.cut:
                    mOnCutCopyPasteListener.onCut();
                    break;
                case android.R.id.copy:
                    mOnCutCopyPasteListener.onCopy();
                    break;
                case android.R.id.paste:
                    mOnCutCopyPasteListener.onPaste();
                    break;
            }
        }
        return consumed;
    }

    public interface OnCutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }
}
