/*
 * Shows a bottom sheet dialog that offers a free app audio call, a paid cellular call or a video
 * call, and reports the chosen CallType to a CallBottomSheetClick. Call rate data can arrive
 * before or after the sheet is built. It is stored in mCallRate and applied in createButtonSheet
 * if it is already known, or in onRateResponseGet while the sheet is showing. The isShowing flag
 * is changed only by this class's own show and dismiss methods.
 */
package com.norrador.ggtalk.keypad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.keypad.interfaces.CallBottomSheetClick;
import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRate;

public class CallBottomSheet implements View.OnClickListener {

    private CallBottomSheetClick mCallBottomSheetClick;
    private Context mContext;
    private BottomSheetDialog buttonSheetDialog;
    /**
     * This flag is set by createButtonSheet and showIfExits, and cleared only by dismissSheet.
     */
    private boolean isShowing;

    private TextView mTvFreeCall, mTvPaidCall, mTvConnectionChange;
    private Group mLayoutVideoCall;
    private NumberWithISOWiseCallRate mCallRate;

    /**
     * This works as a toggle: if the sheet is already showing, the call dismisses it and returns
     * without building a new one. Otherwise a fresh view and dialog are created each time,
     * replacing the previous dialog reference.
     */
    public void createButtonSheet(Context mContext, CallBottomSheetClick mCallBottomSheetClick) {
        if (dismissSheet())
            return;

        this.mCallBottomSheetClick = mCallBottomSheetClick;
        this.mContext = mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_call_bottom_sheet, null, false);
        initView(view);
        initListeners(view);

        // Applies a rate that was supplied earlier through setRate or onRateResponseGet before the
        // dialog is shown.
        if(mCallRate != null){
            updateViewOnRate();
        }

        buttonSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        buttonSheetDialog.setContentView(view);
        buttonSheetDialog.show();
        isShowing = true;
    }

    private void initView(View view) {
        mTvFreeCall = view.findViewById(R.id.tv_free_call);
        mTvPaidCall = view.findViewById(R.id.tv_paid_call);
        mTvConnectionChange = view.findViewById(R.id.tv_connection_change);
        mLayoutVideoCall = view.findViewById(R.id.layout_video_call);
    }

    private void initListeners(View view) {
        view.findViewById(R.id.bg_video_call).setOnClickListener(this);
        view.findViewById(R.id.tv_video_call).setOnClickListener(this);
        view.findViewById(R.id.bg_free_call).setOnClickListener(this);
        mTvFreeCall.setOnClickListener(this);
        view.findViewById(R.id.bg_paid_call).setOnClickListener(this);
        mTvPaidCall.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * Shows the last dialog again without rebuilding it, so it keeps its previous rate texts. It
     * returns false if no sheet has been created yet.
     */
    public boolean showIfExits() {
        if (buttonSheetDialog == null)
            return false;
        else {
            buttonSheetDialog.show();
            isShowing = true;
            return true;
        }
    }

    /**
     * Returns true only when a visible dialog was actually dismissed, which createButtonSheet uses
     * to decide whether to toggle off.
     */
    public boolean dismissSheet() {
        if (buttonSheetDialog != null) {
            if (buttonSheetDialog.isShowing()) {
                buttonSheetDialog.dismiss();
                isShowing = false;
                return true;
            }
        }
        return false;
    }

    /**
     * The views are updated at once only while the sheet is flagged as showing. Otherwise the rate
     * waits for the next createButtonSheet call.
     */
    public void onRateResponseGet(NumberWithISOWiseCallRate callRate) {
        mCallRate = callRate;
        if (isShowing) {
            updateViewOnRate();
        }
    }

    /**
     * Only stores the rate and never touches the views.
     */
    public void setRate(NumberWithISOWiseCallRate callRate) {
        mCallRate = callRate;
    }

    private void updateViewOnRate() {
        try {
            if (mCallRate != null) {
                // App users get the free-call label with a white call icon and the video option.
                // For other numbers the video group is hidden.
                if (mCallRate.isAppUser()) {
                    mTvFreeCall.setText(mContext.getString(R.string.item_free_audio_call));
                    Drawable compoundDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_call_icon_white);

                    // The bounds must be set explicitly because setCompoundDrawables, unlike the
                    // intrinsic-bounds variant, draws nothing without them.
                    compoundDrawable.setBounds(0, 0, compoundDrawable.getIntrinsicWidth(), compoundDrawable.getIntrinsicHeight());
                    mTvFreeCall.setCompoundDrawables(compoundDrawable, null, null, null);
                    mLayoutVideoCall.setVisibility(View.VISIBLE);
                } else {
                    mLayoutVideoCall.setVisibility(View.GONE);
                }
                if (mCallRate.getRate() > 0) {
                    // The rate is cast to int, so 2.7 is shown as 2. A rate of 0 or less keeps the
                    // layout's default text.
                    mTvPaidCall.setText(mContext.getString(R.string.call_rate, (int) mCallRate.getRate()));
                }
                // The connection fee line appears only for a fee of at least 1. Below that it
                // keeps its layout visibility.
                if (mCallRate.getConnFee() >= 1) {

                    if(mTvConnectionChange.getVisibility() != View.VISIBLE) {
                        mTvConnectionChange.setVisibility(View.VISIBLE);
                    }
                    mTvConnectionChange.setText(mContext.getString(R.string.connection_fee_of_f_credits_applies, mCallRate.getConnFee()));
                }

            }
        } catch (Exception e) {
            // Any failure while updating views, such as a missing drawable, is printed, and the
            // sheet keeps its previous texts.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The background and the text of each option lead to the same CallType. Choosing a call
        // does not dismiss the sheet; only the cancel action does.
        switch (view.getId()) {
            case R.id.bg_free_call:
            case R.id.tv_free_call:
                mCallBottomSheetClick.onCallBottomSheetClick(CallType.App2AppOutgoingAudioCall);
                break;
            case R.id.bg_paid_call:
            case R.id.tv_paid_call:
                mCallBottomSheetClick.onCallBottomSheetClick(CallType.App2CellularCall);
                break;
            case R.id.bg_video_call:
            case R.id.tv_video_call:
                mCallBottomSheetClick.onCallBottomSheetClick(CallType.App2AppOutgoingVideoCall);
                break;
            case R.id.tv_cancel:
                dismissSheet();
                break;
        }
    }
}
