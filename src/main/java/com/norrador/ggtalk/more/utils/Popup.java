/*
 * Shows an AlertDialog in the PhotoDialog style, configured once at construction: an optional
 * title, an optional cancel button, and a positive button with the given text. Button clicks are
 * passed on to the DialogClickListener. Each showDialog call builds and shows a new dialog, so one
 * Popup can be shown repeatedly.
 */
package com.norrador.ggtalk.more.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norrador.ggtalk.R;

public class Popup {
    private Context mContext;
    private boolean mIsTitleShow, mIsCancelButtonShow;
    private String mPositiveButtonText;
    private DialogClickListener mDialogClickListener;

    public Popup(Context context, boolean isTitleShow, boolean isCancelButtonShow, String positiveButtonText, DialogClickListener dialogClickListener) {
        mContext = context;
        mIsTitleShow = isTitleShow;
        mIsCancelButtonShow = isCancelButtonShow;
        mPositiveButtonText = positiveButtonText;
        mDialogClickListener = dialogClickListener;
    }

    /**
     * The title is dropped when the title flag is false, but the message is always set.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.PhotoDialog);
        if (mIsTitleShow) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        if (mIsCancelButtonShow) {
            builder.setNegativeButton(mContext.getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The listener is called directly, so it must be non-null by the time a button
                    // is pressed.
                    mDialogClickListener.onNegativeButtonClick();
                }
            });
        }
        // The positive button is added whatever the flags say. Dismissing the dialog by back press
        // or an outside touch calls neither callback.
        builder.setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mDialogClickListener.onPositiveButtonClick();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public interface DialogClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }
}
