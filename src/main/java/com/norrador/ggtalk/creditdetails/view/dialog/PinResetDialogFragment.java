/*
 * Shows a confirmation dialog that asks the server to reset the PIN. Confirm sends the stored
 * "pk4" preference value and the result of Utils.getIPAddress(true) through CreditPresenter, with
 * this fragment as the Retrofit callback; cancel only dismisses. While the request runs, both
 * buttons are disabled and the dialog cannot be cancelled. Each callback with an attached activity
 * dismisses the dialog and reports the result in a snackbar on the host activity.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;
import com.norrador.ggtalk.creditdetails.models.SetResetPinResponse;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.CreditDialogUtil;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinResetDialogFragment extends BaseDialogFragment implements View.OnClickListener, Callback<SetResetPinResponse> {

    public static final String TAG_FRAGMENT = "pin_reset_fragment";

    private TextView tvConfirm, tvCancel;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super creates the dialog so the theme applies.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * No-op; the two buttons are the only state, and they change only around the request.
     */
    @Override
    protected void updateUI() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pin_reset, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeView(view);
    }

    private void initializeView(View view) {
        tvConfirm = (TextView) view.findViewById(R.id.btn_confirm);
        tvConfirm.setOnClickListener(this);

        tvCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvCancel.setOnClickListener(this);
    }

    private void enableBtn() {
        tvConfirm.setEnabled(true);
        tvCancel.setEnabled(true);
    }

    /**
     * The buttons stay disabled until a callback dismisses the dialog.
     */
    private void disableBtn() {
        tvConfirm.setEnabled(false);
        tvCancel.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: {
                requestToResetPin();

                break;
            }

            case R.id.btn_cancel: {
                dismissAllowingStateLoss();

                break;
            }

            default: {
                break;
            }
        }
    }

    private void requestToResetPin() {
        // Offline: show a toast and leave the buttons active so confirm can be pressed again.
        if (!Utils.isConnectionAvailable(getActivity())) {
            Utils.showShortToast(getActivity(), getString(R.string.msg_no_internet));
            return;
        }

        // block input while the request runs
        disableBtn();
        // Blocks back presses and outside taps so the dialog stays up until a callback closes it.
        setCancelable(false);

        CreditPresenter.getInstance().resetPin(
                PrefManager.getSharePref().getAString("pk4", ""),
                Utils.getIPAddress(true),
                this
        );
    }

    @Override
    public void onResponse(@NonNull Call<SetResetPinResponse> call, @NonNull Response<SetResetPinResponse> response) {
        // Detached: there is no activity to show a snackbar on, so the result is ignored.
        if (getActivity() == null) {
            return;
        }

        dismissAllowingStateLoss();

        // A successful response with a body shows the server's own message text; any other
        // response gets the generic error string.
        if (response.isSuccessful() && response.body() != null) {
            CreditDialogUtil.showSnackbar(getActivity(), response.body().getData().getMessage());
        } else {
            CreditDialogUtil.showSnackbar(getActivity(), R.string.error_something_wrong);
        }
    }

    @Override
    public void onFailure(@NonNull Call<SetResetPinResponse> call, @NonNull Throwable t) {
        if (getActivity() == null) {
            return;
        }

        dismissAllowingStateLoss();

        // A transport failure gets the same generic message as an unsuccessful response.
        CreditDialogUtil.showSnackbar(getActivity(), R.string.error_something_wrong);
    }
}
