/*
 * Confirms a peer-to-peer credit transfer. It shows the receiver and amount taken from its
 * arguments, accepts a PIN, sends the transfer request, and then replaces itself with a success or
 * failure dialog. updateUI, the base-class hook overridden here, reads profile and totalAmount
 * from the arguments; the request and the success message both depend on these, so updateUI has to
 * run before a transfer starts. Either the Confirm button or the keyboard's Done action validates
 * the PIN length and then calls requestForTransaction. The fragment itself is the Retrofit
 * callback. While the request is in flight, the inputs are disabled and the dialog cannot be
 * cancelled; both callbacks end by dismissing it and opening the result dialog.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.creditdetails.models.TransactionResponse;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.CreditDialogUtil;
import com.norrador.ggtalk.creditdetails.utils.RecentlyTransferredContactManager;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.customview.DrawableClickedEditText;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Constant;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmTransferDialogFragment extends BaseDialogFragment implements View.OnClickListener, Callback<TransactionResponse> {
    public static final String TAG_FRAGMENT = "confirm_transfer";
    /**
     * Read with getDouble in updateUI and used both as the amount sent and the amount displayed.
     */
    public static final String KEY_TOTAL_AMOUNT = "total_amount";
    public static final String KEY_PAYABLE_AMOUNT  = "payable_amount";
    /**
     * Holds a Profile that updateUI reads with args.get and a cast; it has to be present, because
     * its fields are used without null checks.
     */
    public static final String KEY_PROFILE = "profile";

    private ProgressBar pbCreditTransfer;
    private CircleImageView civReceiverImage;
    private TextView tvReceiver;
    private TextView tvAmount;
    private DrawableClickedEditText etPINNumber;
    private View dividerRed;
    private TextView tvInvalidPin;
    private TextView btnCancel;
    private TextView btnConfirm;

    /**
     * Set in updateUI; read by the transfer request, the success message and the recent-contacts
     * push.
     */
    private Profile profile;
    private double totalAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle is called before super.onCreateDialog so that the style applies to the dialog
        // being created.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_transfer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    private void initializeView(View view) {
        pbCreditTransfer = view.findViewById(R.id.pb_credit_transfer);

        civReceiverImage = view.findViewById(R.id.civ_receiver_image);
        tvReceiver = view.findViewById(R.id.tv_receiver);

        tvAmount = view.findViewById(R.id.tv_amount);

        etPINNumber = view.findViewById(R.id.et_pin_number);
        // The PIN starts masked; the right-hand drawable toggles masking.
        etPINNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());
        bindPinNumberDrawableClickListener();
        bindPinNumberImeActionListener();

        dividerRed = view.findViewById(R.id.divider_red);
        tvInvalidPin = view.findViewById(R.id.tv_invalid_pin);

        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void bindPinNumberDrawableClickListener() {
        etPINNumber.setDrawableClickListener(new DrawableClickedEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        // Toggle between showing and hiding the PIN
                        if (etPINNumber.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            // Masked turns to visible, and the icon changes to the crossed eye,
                            // which shows the action that will hide the PIN again.
                            etPINNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_cross_icon, 0);
                            etPINNumber.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            etPINNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_icon, 0);
                            etPINNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Puts the cursor back at the end of the PIN after the transformation
                        // changes.
                        etPINNumber.setSelection(etPINNumber.getText().length());
                        break;

                    default:
                        break;
                }
            }

        });
    }

    private void bindPinNumberImeActionListener() {
        etPINNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An invalid PIN returns true, which consumes Done; a valid PIN starts the request
                // and returns false, so the default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!isPinFormatValid()) {
                        return true;
                    }
                    requestForTransaction();
                }
                return false;
            }
        });
    }

    @Override
    protected void updateUI() {
        // Without arguments there is no receiver or amount to show, so the dialog closes itself.
        if(args == null){
            dismissAllowingStateLoss();
            return;
        }
        profile = (Profile) args.get(KEY_PROFILE);
        totalAmount = args.getDouble(KEY_TOTAL_AMOUNT);

        StringBuilder receiver = new StringBuilder();
        // The nickname is preferred over the full name, and the chosen name goes on its own line
        // above the phone; for example, an empty nickname with a full name set gives "full
        // name\nphone", and with neither set only the phone is shown.
        if(!TextUtils.isEmpty(profile.getProfileNickName())){
            receiver.append(profile.getProfileNickName());
            receiver.append("\n");
        }else if(!TextUtils.isEmpty(profile.getFullName())){
            receiver.append(profile.getFullName());
            receiver.append("\n");
        }
        receiver.append(profile.getPhone());
        tvReceiver.setText(receiver.toString());

        Utils.setImage(civReceiverImage, profile.getProfilePictureThumb(), R.drawable.place_holder_contact);

        tvAmount.setText(getString(R.string.format_credits, totalAmount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;

            case R.id.btn_confirm:
                if (isPinFormatValid()) {
                    requestForTransaction();
                }
                break;

            default:
                break;
        }
    }

    private boolean isPinFormatValid() {
        // Only the length is compared with Constant.PIN_LENGTH; the characters themselves are not
        // checked here.
        if (etPINNumber.getText().length() != Constant.PIN_LENGTH) {
            showInvalidPinError();
            // Re-enables the inputs so the user can correct the PIN.
            enableAllFields();
            etPINNumber.requestFocus();
            return false;
        } else {
            hideInvalidPinError();
            return true;
        }
    }

    private void disableAllFields() {
        etPINNumber.setEnabled(false);
        btnConfirm.setEnabled(false);
        btnCancel.setEnabled(false);
    }

    private void enableAllFields() {
        etPINNumber.setEnabled(true);
        btnConfirm.setEnabled(true);
        btnCancel.setEnabled(true);
    }

    private void requestForTransaction() {
        // With no activity or no connection, only a toast is shown and the inputs stay enabled.
        if (getActivity() != null && Utils.isConnectionAvailable(getActivity())) {
            disableAllFields();
            pbCreditTransfer.setVisibility(View.VISIBLE);
            // Blocks dismissal while the request runs, because this fragment receives the result.
            setCancelable(false);

            // The sender id is read from the "pk6" preference, with an empty default.
            String userId = PrefManager.getSharePref().getAString("pk6", "");
            CreditPresenter.getInstance().makeP2PTransactionRequest(userId, profile.getProfileId(), totalAmount,
                    etPINNumber.getText().toString(),
                    this);
        } else {
            Utils.showShortToast(getActivity(), getString(R.string.msg_no_internet));
        }
    }

    private void showInvalidPinError() {
        dividerRed.setVisibility(View.VISIBLE);
        tvInvalidPin.setText(getString(R.string.format_invalid_pin, getString(R.string.invalid_pin), getString(R.string.invalid_pin_not_four_digits)));
        tvInvalidPin.setVisibility(View.VISIBLE);
    }

    private void hideInvalidPinError() {
        tvInvalidPin.setVisibility(View.GONE);
        dividerRed.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(@NonNull Call<TransactionResponse> call, @NonNull Response<TransactionResponse> response) {
        // Success needs an HTTP success code, a body and non-null data; anything else is treated
        // as a failure.
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            double totalPoints = response.body().getData().getTotalPoint();
            // The receiver is recorded as a recent contact, and the new total from the server is
            // saved and broadcast before the success dialog opens.
            RecentlyTransferredContactManager.getInstance().push(profile);
            CreditPresenter.getInstance().saveTotalCreditsAndFireBus(totalPoints);
            showSuccessfulDialog(response.body().getData().getTid());
        } else {
            // The server's message is preferred when a body exists; otherwise the HTTP status
            // message is used.
            if (response.body() != null) {
                showFailedDialog(response.body().getMessage());
            } else {
                showFailedDialog(response.message());
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<TransactionResponse> call, @NonNull Throwable throwable) {
        throwable.printStackTrace();
        // getMessage may be null, in which case null is passed on to the failure dialog.
        showFailedDialog(throwable.getMessage());
    }

    public void showSuccessfulDialog(String tid) {
        if (getActivity() != null) {
            // If the full name is empty, the phone is shown in its place.
            String name = TextUtils.isEmpty(profile.getFullName())? profile.getPhone(): profile.getFullName();
            String message = getActivity().getString(R.string.msg_format_transfer_successful, totalAmount, name);

            // The message is built first, because it needs the activity and this fragment's
            // fields; then this dialog is dismissed before the success dialog is shown.
            dismissAllowingStateLoss();

            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("tid", tid);
            CreditDialogUtil.showTransferSuccessfulDialog(getActivity().getSupportFragmentManager(), args);
        }
    }

    private void showFailedDialog(String message) {
        if (getActivity() != null) {
            dismissAllowingStateLoss();

            Bundle args = new Bundle();
            // The failure dialog reads its text under "key_message", while the success dialog uses
            // "message" and "tid".
            args.putString("key_message", message);
            CreditDialogUtil.showTransferFailedDialog(getActivity().getSupportFragmentManager(), args);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        pbCreditTransfer = null;
    }

}
