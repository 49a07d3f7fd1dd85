/*
 * Shows a non-cancelable result dialog for a lottery purchase, boost or reward claim. Title and
 * message come from the arguments. The icon and buttons are chosen from the current LotteryState
 * held in the LotteryTransactionVM of the fragment tagged "LotteryTransactionFragm", so the dialog
 * and that fragment share one state LiveData. Each button press dismisses the dialog and posts a
 * Lottery_Dialog_Close_* state back to that LiveData to report the choice made. If the view model
 * or its state is missing, the dialog just dismisses itself.
 */
package com.norrador.ggtalk.lottery.fragments;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;
import com.norrador.ggtalk.lottery.LotteryState;
import com.norrador.ggtalk.lottery.view_models.LotteryTransactionVM;

public class LotteryDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "LotteryDialogFragment";
    /**
     * Argument keys for the title and message strings that updateUI reads.
     */
    public static final String KEY_LOTTERY_DIALOG_TITLE = "key_lottery_dialog_title";
    public static final String KEY_LOTTERY_DIALOG_MESSAGE = "key_lottery_dialog_message";
    private String dialogTitle;
    private String dialogMessage;
    private ImageView ivDialogIcon;
    private TextView tvDialogTitle;
    private TextView tvDialogMessage;
    private TextView tvLeft;
    private TextView tvRight;
    /**
     * Stays null when the transaction fragment is absent; every method that reads it then
     * dismisses the dialog instead.
     */
    private LotteryTransactionVM lotteryTransactionVM;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-cancelable, so back presses and outside touches cannot close the dialog; only the
        // buttons dismiss it.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle_SuccessOrFailure);
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_lottery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        if (getActivity() == null) return;

        // The view model is looked up in that fragment's scope rather than the activity's, so this
        // dialog sees the same state instance the transaction fragment uses. If no fragment has
        // that tag, the field stays null.
        if (getActivity().getSupportFragmentManager()
                .findFragmentByTag("LotteryTransactionFragm") != null) {
            lotteryTransactionVM = ViewModelProviders.of(getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("LotteryTransactionFragm")).get(LotteryTransactionVM.class);
        }
    }

    private void initView(View view) {
        tvRight = view.findViewById(R.id.tvRight);
        tvRight.setOnClickListener(LotteryDialogFragment.this);

        tvLeft = view.findViewById(R.id.tvLeft);
        tvLeft.setOnClickListener(LotteryDialogFragment.this);

        ivDialogIcon = view.findViewById(R.id.ivDialogIcon);

        tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
        tvDialogMessage = view.findViewById(R.id.tvDialogMessage);
    }

    @Override
    protected void updateUI() {
        // args is inherited from BaseDialogFragment. With no arguments there is nothing to show,
        // so the dialog closes at once.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }

        // Missing keys yield null, which TextView shows as empty text.
        dialogTitle = args.getString(KEY_LOTTERY_DIALOG_TITLE);
        dialogMessage = args.getString(KEY_LOTTERY_DIALOG_MESSAGE);

        setData();
    }

    private void setData() {
        tvDialogTitle.setText(dialogTitle);
        tvDialogMessage.setText(dialogMessage);

        // These null checks must come first, because switching on a null enum would throw a
        // NullPointerException.
        if (lotteryTransactionVM == null || lotteryTransactionVM.getStateMutableLiveData() == null
                || lotteryTransactionVM.getStateMutableLiveData().getValue() == null) {
            dismissAllowingStateLoss();
            return;
        }

        LotteryState lotteryState = lotteryTransactionVM.getStateMutableLiveData().getValue();
        // Success states get a check icon and a single button, failures get a cross with retry and
        // cancel, and prize states get a coin-stack icon. For example, Boost_Failed shows retry on
        // the left and cancel on the right. States not listed here leave the icon and buttons as
        // inflated.
        switch (lotteryState) {
            case Purchase_Success:
            case Boost_Success:
            case Reward_Claim_Success_Without_Prize:
                ivDialogIcon.setImageResource(R.drawable.check);

                tvRight.setVisibility(View.GONE);
                tvLeft.setText(R.string.done);
                break;

            case Purchase_Failed:
            case Boost_Failed:
            case Reward_Claim_Failed:
                ivDialogIcon.setImageResource(R.drawable.cross);

                tvLeft.setText(R.string.text_retry);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(R.string.msg_cancel);
                break;

            case Not_Enough_Credit:
                ivDialogIcon.setImageResource(R.drawable.cross);

                tvRight.setVisibility(View.GONE);
                tvLeft.setText(R.string.dialog_positive_btn_okay);
                break;

            case Reward_Claim_Success_With_Prize:
                ivDialogIcon.setImageResource(R.drawable.coin_stack);

                tvRight.setVisibility(View.GONE);
                tvLeft.setText(R.string.claim_prize);
                break;

            case Reward_Prize_Consume:
                ivDialogIcon.setImageResource(R.drawable.coin_stack);

                tvLeft.setText(R.string.share);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(R.string.msg_cancel);
                break;

            case Lottery_Not_Drawn:
                ivDialogIcon.setImageResource(R.drawable.ic_info);

                tvRight.setVisibility(View.GONE);
                tvLeft.setText(R.string.dialog_positive_btn_okay);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tvLeft) {
            handleLeftButtonClicks();
        } else if (id == R.id.tvRight) {
            handleRightButtonClicks();
        }
    }

    /**
     * Maps the state on display to the close reason posted for the left button: done, claim,
     * retry, share, or without claim when the claim earned no prize.
     */
    private void handleLeftButtonClicks() {
        if (lotteryTransactionVM == null || lotteryTransactionVM.getStateMutableLiveData() == null
                || lotteryTransactionVM.getStateMutableLiveData().getValue() == null) {
            dismissAllowingStateLoss();
            return;
        }

        LotteryState lotteryState = lotteryTransactionVM.getStateMutableLiveData().getValue();
        switch (lotteryState) {
            case Purchase_Success:
            case Boost_Success:
            case Not_Enough_Credit:
            case Lottery_Not_Drawn:
                // Dismissing before posting is fine because postValue delivers the new state to
                // observers later on the main thread, after this handler returns.
                dismissAllowingStateLoss();
                lotteryTransactionVM.getStateMutableLiveData()
                        .postValue(LotteryState.Lottery_Dialog_Close_On_Done);
                break;

            // A successful claim with no prize closes without a claim step. By contrast,
            // Reward_Claim_Success_With_Prize has a left button labelled claim prize that posts
            // the with-claim state.
            case Reward_Claim_Success_Without_Prize:
                dismissAllowingStateLoss();
                lotteryTransactionVM.getStateMutableLiveData()
                        .postValue(LotteryState.Lottery_Dialog_Close_Without_Claim);
                break;

            case Reward_Claim_Success_With_Prize:
                dismissAllowingStateLoss();
                lotteryTransactionVM.getStateMutableLiveData()
                        .postValue(LotteryState.Lottery_Dialog_Close_With_Claim);
                break;

            case Purchase_Failed:
            case Boost_Failed:
            case Reward_Claim_Failed:
                dismissAllowingStateLoss();
                lotteryTransactionVM.getStateMutableLiveData()
                        .postValue(LotteryState.Lottery_Dialog_Close_On_Retry);
                break;

            case Reward_Prize_Consume:
                dismissAllowingStateLoss();
                lotteryTransactionVM.getStateMutableLiveData()
                        .postValue(LotteryState.Lottery_Dialog_Close_On_Share);
                break;
        }
    }

    /**
     * setData shows the right button for the failure states and Reward_Prize_Consume. Pressing it
     * reports consumed for Reward_Prize_Consume and canceled for any other state.
     */
    private void handleRightButtonClicks() {
        if (lotteryTransactionVM == null || lotteryTransactionVM.getStateMutableLiveData() == null
                || lotteryTransactionVM.getStateMutableLiveData().getValue() == null) {
            dismissAllowingStateLoss();
            return;
        }

        dismissAllowingStateLoss();

        if (lotteryTransactionVM.getStateMutableLiveData().getValue() == LotteryState.Reward_Prize_Consume) {
            lotteryTransactionVM.getStateMutableLiveData()
                    .postValue(LotteryState.Lottery_Dialog_Close_On_Consumed);
        } else {
            lotteryTransactionVM.getStateMutableLiveData()
                    .postValue(LotteryState.Lottery_Dialog_Close_On_Canceled);
        }
    }
}
