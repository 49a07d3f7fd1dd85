/*
 * Shows a dialog that sets a PIN from a single entry field. isPINFormatValid gates both the set
 * button and the keyboard's done action. A valid PIN is sent by requestToSetOrResetPin to
 * CreditPresenter.setPin, with every control locked and the dialog made non-cancelable. On a
 * successful response, the "haspin" preference is saved as true and a BusModelPinSet event is
 * posted if anything listens for it. The dialog is then dismissed and showMessage reports the
 * outcome in a snackbar.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;
import com.norrador.ggtalk.creditdetails.models.BusModelPinSet;
import com.norrador.ggtalk.creditdetails.models.SetResetPinResponse;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.CreditDialogUtil;
import com.norrador.ggtalk.customview.DrawableClickedEditText;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Constant;
import com.norrador.ggtalk.utility.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinSetDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        Callback<SetResetPinResponse> {

    public static final String TAG_FRAGMENT = "pin_set_reset";

    /**
     * The single PIN input; its right drawable toggles masking.
     */
    private DrawableClickedEditText etPinNumber;
    /**
     * Red underline that is shown and hidden together with the error label.
     */
    private View dividerRed;
    private TextView tvInvalidPin, btnSetReset, btnCancel;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super so the created dialog uses it.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * No-op; view state changes only through validation and the network callbacks.
     */
    @Override
    protected void updateUI() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pin_set, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeView(view);
    }

    private void initializeView(View view) {
        etPinNumber = (DrawableClickedEditText) view.findViewById(R.id.et_pin_number);
        // No transformation method is set here, so the field starts with whatever the layout
        // defines. The eye toggle chooses its branch by reading the current method.
        bindPinNumberDrawableClickListener();
        bindPinNumberImeActionListener();

        dividerRed = view.findViewById(R.id.divider_red);

        tvInvalidPin = (TextView) view.findViewById(R.id.tv_invalid_pin);

        btnSetReset = (TextView) view.findViewById(R.id.btn_set_reset);
        btnSetReset.setOnClickListener(this);

        btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    private void bindPinNumberDrawableClickListener() {
        etPinNumber.setDrawableClickListener(new DrawableClickedEditText.DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only the right drawable acts. It flips between masked and visible digits and
                // swaps the eye icon to show the opposite action.
                switch (target) {
                    case RIGHT: {
                        // check is visible currently, then change
                        if (etPinNumber.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            etPinNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_cross_icon, 0);
                            etPinNumber.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            etPinNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_icon, 0);
                            etPinNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        // correct cursor position
                        etPinNumber.setSelection(etPinNumber.getText().length());

                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    private void bindPinNumberImeActionListener() {
        etPinNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Actions other than done return false and keep the editor's default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // check PIN format is valid or not; keep the keyboard open if not
                    if (!isPINFormatValid()) {
                        // Consuming the action stops the default done handling, which would close
                        // the keyboard.
                        return true;
                    }

                    // if PIN format is valid, then send request to server to set or reset PIN
                    requestToSetOrResetPin();
                }

                // After a valid request has been sent, returning false lets the keyboard close.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the action is chosen by view id.
        switch (v.getId()) {
            case R.id.btn_cancel: {
                // first, hide keyboard
                Utils.hideKeyboard(getActivity());

                // second, dismiss dialog
                dismissAllowingStateLoss();

                break;
            }

            case R.id.btn_set_reset: {
                // check PIN format is valid or not
                if (!isPINFormatValid()) {
                    // The validation has already shown the error, so nothing is sent.
                    return;
                }

                // if PIN format is valid, then send request to server to set or reset PIN
                requestToSetOrResetPin();

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Locks the field and both buttons while the request runs. They are not re-enabled afterward,
     * because every callback path with an attached activity dismisses the dialog.
     */
    private void disableAllFields() {
        etPinNumber.setEnabled(false);
        btnSetReset.setEnabled(false);
        btnCancel.setEnabled(false);
    }

    /**
     * Called by failed validation so the dialog stays editable.
     */
    private void enableAllFields() {
        etPinNumber.setEnabled(true);
        btnSetReset.setEnabled(true);
        btnCancel.setEnabled(true);
    }

    private void requestToSetOrResetPin() {
        // A missing activity is handled like a device with no connection: show the toast and
        // return without locking the controls.
        if (getActivity() == null || !Utils.isConnectionAvailable(getActivity())) {
            Utils.showShortToast(getActivity(), getString(R.string.msg_no_internet));
            return;
        }

        // block input while the request runs
        disableAllFields();
        // Blocks back presses and outside taps so the dialog stays until a callback closes it.
        setCancelable(false);

        // Sends the preference value stored under "pk4" (empty if absent), the entered PIN and
        // Utils.getIPAddress(true), with this fragment receiving the result.
        CreditPresenter.getInstance().setPin(
                PrefManager.getSharePref().getAString("pk4", ""),
                etPinNumber.getText().toString(),
                Utils.getIPAddress(true),
                this
        );
    }

    /**
     * Checks only the length, against Constant.PIN_LENGTH. On a mismatch it shows the error, keeps
     * the controls enabled and returns focus to the field; otherwise it clears any earlier error.
     */
    private boolean isPINFormatValid() {
        if (etPinNumber.getText().length() != Constant.PIN_LENGTH) {
            showInvalidPinError();
            enableAllFields();
            // focus on view
            etPinNumber.requestFocus();

            return false;

        } else {
            hideInvalidPinError();
            return true;
        }
    }

    private void showInvalidPinError() {
        dividerRed.setVisibility(View.VISIBLE);

        // build error msg
        String pinInvalidReason = getString(R.string.format_invalid_pin, getString(R.string.invalid_pin), getString(R.string.invalid_pin_not_four_digits));

        tvInvalidPin.setText(pinInvalidReason);
        tvInvalidPin.setVisibility(View.VISIBLE);
    }

    private void hideInvalidPinError() {
        tvInvalidPin.setVisibility(View.GONE);
        dividerRed.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(@NonNull Call<SetResetPinResponse> call, @NonNull Response<SetResetPinResponse> response) {
        // Success depends only on the HTTP status; the response body is not read.
        if (response.isSuccessful()) {
            // set boolean :haspin to true
            PrefManager.getSharePref().saveABoolean("haspin", true);

            // The event is posted only when something is registered for BusModelPinSet, so it
            // never goes out with no listener.
            if (EventBus.getDefault().hasSubscriberForEvent(BusModelPinSet.class)) {
                // post event
                EventBus.getDefault().post(new BusModelPinSet());
            }

            // The PIN is set either way; a detached dialog has nothing left to dismiss or show.
            if (getActivity() == null) {
                return;
            }

            Utils.hideKeyboard(getActivity());
            dismissAllowingStateLoss();

            // show snackbar with successful message
            showMessage(true);

        } else {
            // On an unsuccessful status nothing is saved, and without an activity there is nothing
            // to close.
            if (getActivity() == null) {
                return;
            }

            Utils.hideKeyboard(getActivity());
            dismissAllowingStateLoss();

            // show snackbar with unsuccessful message
            showMessage(false);
        }
    }

    @Override
    public void onFailure(@NonNull Call<SetResetPinResponse> call, @NonNull Throwable t) {
        // A transport failure is reported the same way as an unsuccessful status: the keyboard is
        // hidden, the dialog dismissed and the failure snackbar shown.
        if (getActivity() == null) {
            return;
        }

        Utils.hideKeyboard(getActivity());
        dismissAllowingStateLoss();

        // show snackbar with error message
        showMessage(false);
    }

    /**
     * Chooses the success or failure string and shows it on the host activity; nothing is shown
     * when the fragment is detached.
     */
    private void showMessage(boolean isSuccessful) {
        if (getActivity() != null) {
            CreditDialogUtil.showSnackbar(getActivity(), isSuccessful ? R.string.toast_pin_set_successfully : R.string.toast_pin_set_failed);
        }
    }
}
