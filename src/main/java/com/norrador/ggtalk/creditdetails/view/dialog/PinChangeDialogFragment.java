/*
 * Shows a dialog where the user changes a PIN by typing the current PIN and a new one. The change
 * button and the keyboard's done action both follow the same order. First isPINFormatValid runs,
 * and any failure leaves inline errors and an editable dialog. Otherwise requestToChangePin locks
 * every control, makes the dialog non-cancelable and passes both texts to CreditPresenter, with
 * this fragment as the Retrofit callback. onResponse and onFailure then dismiss the dialog and
 * report the outcome in a snackbar on the host activity. The forgot button replaces this dialog
 * with the PIN reset dialog.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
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
import com.norrador.ggtalk.creditdetails.models.ChangePinResponse;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.CreditDialogUtil;
import com.norrador.ggtalk.customview.DrawableClickedEditText;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Constant;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinChangeDialogFragment extends BaseDialogFragment implements View.OnClickListener, Callback<ChangePinResponse> {

    public static final String TAG_FRAGMENT = "pin_change";

    /**
     * The two PIN inputs. Each one's right-hand drawable toggles masking, and both are checked
     * against Constant.PIN_LENGTH before any request is sent.
     */
    private DrawableClickedEditText etCurrentPin, etNewPin;
    /**
     * Red underlines that are shown and hidden together with the matching error label.
     */
    private View dividerRedCurrent, dividerRedNew;
    /**
     * An error label for each field, plus the three action buttons. All of these controls are
     * disabled together while a request is pending.
     */
    private TextView tvInvalidPinCurrent, tvInvalidPinNew, btnForgotPin, btnCancel, btnChangePin;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be set before super builds the dialog, because DialogFragment reads the
        // theme while creating it.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * No-op; view state here changes only through validation and the network callbacks.
     */
    @Override
    protected void updateUI() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the dialog places the returned view in its own
        // window.
        return inflater.inflate(R.layout.dialog_change_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up only after inflation, so every field below is ready for the click,
        // editor and callback handlers.
        initializeView(view);
    }

    private void initializeView(View view) {
        etCurrentPin = (DrawableClickedEditText) view.findViewById(R.id.et_current_pin_number);
        // Starts masked, so the first tap on the eye toggle takes the reveal branch.
        etCurrentPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        bindCurrentPinNumberDrawableClickListener();

        etNewPin = (DrawableClickedEditText) view.findViewById(R.id.et_new_pin_number);
        etNewPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        bindNewPinNumberDrawableClickListener();
        // Only the new PIN field reacts to the keyboard's done action; the current PIN field
        // relies on the change button.
        bindNewPinNumberImeActionListener();

        dividerRedCurrent = view.findViewById(R.id.divider_red_current);
        tvInvalidPinCurrent = (TextView) view.findViewById(R.id.tv_invalid_current_pin);

        dividerRedNew = view.findViewById(R.id.divider_red_new);
        tvInvalidPinNew = (TextView) view.findViewById(R.id.tv_invalid_new_pin);

        btnForgotPin = (TextView) view.findViewById(R.id.btn_forgot_pin);
        btnForgotPin.setOnClickListener(this);

        btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnChangePin = (TextView) view.findViewById(R.id.btn_change);
        btnChangePin.setOnClickListener(this);
    }

    private void bindCurrentPinNumberDrawableClickListener() {
        etCurrentPin.setDrawableClickListener(new DrawableClickedEditText.DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only a tap on the right drawable does anything; taps on other drawables fall
                // through to default.
                switch (target) {
                    case RIGHT: {
                        // check is visible currently, then change
                        if (etCurrentPin.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            // The field is masked now, so reveal the digits and show the
                            // crossed-eye icon; the icon always shows the opposite of the current
                            // state.
                            etCurrentPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_cross_icon, 0);
                            etCurrentPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            // The digits are visible now, so mask them again and restore the plain
                            // eye icon.
                            etCurrentPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_icon, 0);
                            etCurrentPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        // correct cursor position
                        etCurrentPin.setSelection(etCurrentPin.getText().length());

                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    private void bindNewPinNumberDrawableClickListener() {
        // The same eye toggle as on the current PIN field, applied to the new PIN field.
        etNewPin.setDrawableClickListener(new DrawableClickedEditText.DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT: {
                        // check is visible currently, then change
                        if (etNewPin.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            etNewPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_cross_icon, 0);
                            etNewPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            etNewPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_icon, 0);
                            etNewPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        // correct cursor position
                        etNewPin.setSelection(etNewPin.getText().length());

                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    private void bindNewPinNumberImeActionListener() {
        etNewPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action other than done falls through to return false and gets the editor's
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // check PIN format is valid or not; keep the keyboard open if not
                    if (!isPINFormatValid()) {
                        // Consuming the action stops TextView's default done handling, which is
                        // what would close the keyboard.
                        return true;
                    }

                    // if PIN format is valid, then send request to server to change PIN
                    requestToChangePin();
                }

                // After a valid request has been sent, returning false lets the default done
                // handling close the keyboard.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener, so the action is chosen by the clicked view's id.
        switch (v.getId()) {
            // Forgot PIN replaces this dialog with the reset dialog, which is shown through the
            // host activity's fragment manager rather than this fragment's own.
            case R.id.btn_forgot_pin: {
                // first, hide keyboard
                Utils.hideKeyboard(getActivity());

                // second, dismiss current dialog
                dismissAllowingStateLoss();

                // third, show PIN reset dialog
                CreditDialogUtil.showPinResetDialog(getActivity().getSupportFragmentManager());

                break;
            }

            case R.id.btn_cancel: {
                // first, hide keyboard
                Utils.hideKeyboard(getActivity());

                // second, dismiss current dialog
                dismissAllowingStateLoss();

                break;
            }

            case R.id.btn_change: {
                // check PIN format is valid or not
                if (!isPINFormatValid()) {
                    // The validation has already put the errors on screen, so stop here without
                    // sending anything.
                    return;
                }

                // if PIN format is valid, then send request to server to change PIN
                requestToChangePin();

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Locks every input and button so the texts cannot change while a request is in flight.
     * Nothing re-enables them afterward, because every callback path with an attached activity
     * dismisses the dialog.
     */
    private void disableAllFields() {
        etCurrentPin.setEnabled(false);
        etNewPin.setEnabled(false);
        btnForgotPin.setEnabled(false);
        btnChangePin.setEnabled(false);
        btnCancel.setEnabled(false);
    }

    /**
     * Restores all controls; each failing branch of isPINFormatValid calls it.
     */
    private void enableAllFields() {
        etCurrentPin.setEnabled(true);
        etNewPin.setEnabled(true);
        btnForgotPin.setEnabled(true);
        btnChangePin.setEnabled(true);
        btnCancel.setEnabled(true);
    }

    private void requestToChangePin() {
        // With no connection, only a toast appears and the controls stay enabled, so the user can
        // try again.
        if (!Utils.isConnectionAvailable(getActivity())) {
            Utils.showShortToast(getActivity(), getString(R.string.msg_no_internet));
            return;
        }

        // block input while the request runs
        disableAllFields();
        // Together with the disabled controls, this stops back presses and outside taps from
        // closing the dialog, so it stays up until a callback dismisses it.
        setCancelable(false);

        // Sends the preference value stored under "pk4" (empty if absent), the current PIN and the
        // new PIN, with this fragment receiving the result.
        CreditPresenter.getInstance().changePin(
                PrefManager.getSharePref().getAString("pk4", ""),
                etCurrentPin.getText().toString(),
                etNewPin.getText().toString(),
                this
        );
    }

    /**
     * Checks both fields and marks every failing one, instead of stopping at the first. It returns
     * true only when both fields have Constant.PIN_LENGTH characters and the new PIN differs from
     * the current one. Example: the current PIN has the right length and the new PIN is identical.
     * The first check passes and hides the current-PIN error, then the equality branch shows the
     * matched-with-previous message and moves focus to the new field.
     */
    private boolean isPINFormatValid() {
        boolean validity = true;
        // Records whether the current field passed; if it failed, it has already taken focus, and
        // a new-PIN error must not steal it.
        boolean isCurrentPinValid = true;

        if (etCurrentPin.getText().length() != Constant.PIN_LENGTH) {
            validity = false;
            isCurrentPinValid = false;
            showInvalidCurrentPinError();
            enableAllFields();

            // focus in view
            etCurrentPin.requestFocus();
        } else {
            hideInvalidCurrentPinError();
        }

        // A new PIN of the wrong length gets the length message; the equality check runs only when
        // the length is right.
        if (etNewPin.getText().length() != Constant.PIN_LENGTH) {
            validity = false;
            showInvalidNewPinError(R.string.invalid_pin_not_four_digits);
            enableAllFields();

            // focus in view, unless the current PIN field already took it
            if (isCurrentPinValid) {
                etNewPin.requestFocus();
            }
        } else if (TextUtils.equals(etCurrentPin.getText(), etNewPin.getText())) {
            // The new PIN has the right length but the same text as the current PIN, so it is
            // rejected.
            validity = false;
            showInvalidNewPinError(R.string.invalid_pin_matched_with_previous);
            enableAllFields();

            // focus in view, unless the current PIN field already took it
            if (isCurrentPinValid) {
                etNewPin.requestFocus();
            }
        }

        // The new-PIN error is cleared only when both fields pass.
        if (validity) {
            hideInvalidNewPinError();
        }

        return validity;
    }

    private void showInvalidCurrentPinError() {
        // The current field has only the length rule, so the shared format string is filled with
        // the generic invalid-PIN text and the length reason.
        dividerRedCurrent.setVisibility(View.VISIBLE);

        // build error msg
        String pinInvalidReason = getString(R.string.format_invalid_pin, getString(R.string.invalid_pin), getString(R.string.invalid_pin_not_four_digits));

        tvInvalidPinCurrent.setText(pinInvalidReason);
        tvInvalidPinCurrent.setVisibility(View.VISIBLE);
    }

    private void hideInvalidCurrentPinError() {
        tvInvalidPinCurrent.setVisibility(View.GONE);
        dividerRedCurrent.setVisibility(View.GONE);
    }

    /**
     * The new field can fail for two reasons, so the caller passes the reason as a string
     * resource. It is wrapped in the same format as the current-field error.
     */
    private void showInvalidNewPinError(@StringRes int error_msg) {
        dividerRedNew.setVisibility(View.VISIBLE);

        // build error msg according to type
        String pinInvalidReason = getString(R.string.format_invalid_pin, getString(R.string.invalid_pin), getString(error_msg));

        tvInvalidPinNew.setText(pinInvalidReason);
        tvInvalidPinNew.setVisibility(View.VISIBLE);
    }

    private void hideInvalidNewPinError() {
        tvInvalidPinNew.setVisibility(View.GONE);
        dividerRedNew.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(@NonNull Call<ChangePinResponse> call, @NonNull Response<ChangePinResponse> response) {
        // A detached fragment has no activity to hide the keyboard, dismiss through or show a
        // snackbar on, so the result is dropped.
        if (getActivity() == null) {
            return;
        }

        // hide keyboard
        Utils.hideKeyboard(getActivity());

        // dismiss dialog
        dismissAllowingStateLoss();

        // show snackbar message
        if (response.isSuccessful()) {
            // The outcome depends only on the HTTP status; the ChangePinResponse body is not read.
            if (getActivity() != null) {
                CreditDialogUtil.showSnackbar(getActivity(), R.string.pin_changed_successfully);
            }
        } else {
            if (getActivity() != null) {
                CreditDialogUtil.showSnackbar(getActivity(), R.string.pin_changed_failed);
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<ChangePinResponse> call, @NonNull Throwable t) {
        // A transport failure gets the same teardown as onResponse and shows the failed-change
        // message.
        if (getActivity() == null) {
            return;
        }

        // hide keyboard
        Utils.hideKeyboard(getActivity());

        // dismiss dialog
        dismissAllowingStateLoss();

        // show snackbar message
        if (getActivity() != null) {
            CreditDialogUtil.showSnackbar(getActivity(), R.string.pin_changed_failed);
        }
    }
}
