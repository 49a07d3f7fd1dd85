/*
 * Shows the success dialog after a redeem, filling a header, a message and an optional transaction
 * line from string arguments. onCreate applies the dialog style, onCreateView inflates the layout,
 * and onViewCreated binds the text views and makes this fragment the Done button's click handler.
 * updateUI copies the argument strings into those views. Pressing Done dismisses the dialog and
 * then calls the listener given to setDoneBtnClickListener, so that listener must be set before
 * the button can be pressed.
 */
package com.norrador.ggtalk.credit.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.callback.DialogBtnListener;
import com.norrador.ggtalk.creditdetails.view.dialog.TransactionSuccessfulDialogFragment;

public class RedeemSuccessDialog  extends TransactionSuccessfulDialogFragment {
    public static final String TAG = "RedeemSuccessDialog";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TID = "tid";
    public static final String KEY_HEADER = "header";
    private TextView tvMessage;
    private TextView tvTid;
    private TextView tvHeader;
    private DialogBtnListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment reads its style when the dialog is built, so setStyle has to run here in
        // onCreate rather than later.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_transaction_successful, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    private void initializeView(View view) {
        tvMessage = (TextView) view.findViewById(R.id.tv_msg_transfer_successful);
        tvTid = (TextView) view.findViewById(R.id.tv_tid);
        tvHeader = (TextView) view.findViewById(R.id.tv_label_transaction_successful);
        TextView btnDone = (TextView) view.findViewById(R.id.btn_done);
        // The fragment is passed as the handler, so every tap on Done goes through onClick below,
        // which checks the view id.
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void updateUI() {
        // With no arguments, nothing is filled in and the views keep whatever text the layout
        // gives them.
        if (args == null) return;
        String message = args.getString(KEY_MESSAGE);
        String tid = args.getString(KEY_TID);
        String header = args.getString(KEY_HEADER);
        tvMessage.setText(message);
        // A null or empty tid hides the row completely (GONE takes no space). Otherwise the tid is
        // put into the you_have_earned format string, for example "TX1" fills that string's
        // placeholder.
        if (!TextUtils.isEmpty(tid)) {
            tvTid.setText(getString(R.string.you_have_earned, tid));
        } else {
            tvTid.setVisibility(View.GONE);
        }
        tvHeader.setText(header);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // The dialog is closed before the listener runs. dismissAllowingStateLoss also works
            // after the host has saved its state, where a plain dismiss would throw
            // IllegalStateException.
            dismissAllowingStateLoss();
            listener.onClick();
        }
    }

    public void setDoneBtnClickListener(DialogBtnListener listener) {
        this.listener = listener;
    }
}
