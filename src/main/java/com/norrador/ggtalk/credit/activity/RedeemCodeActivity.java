/*
 * Lets the user type a redeem code into a row of code boxes and submit it for credits.
 * onTextChanged keeps the Done button enabled only while every box is filled. The keyboard's done
 * action and the button both lead to verifyCode, which shows a spinner and sends the code with the
 * stored user id to CreditPresenter. An accepted code refreshes the credit balance and opens a
 * success dialog whose button records the claim and closes the screen. A rejected code only shows
 * a toast so the user can retry, while a request failure closes the screen.
 */
package com.norrador.ggtalk.credit.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.credit.callback.DialogBtnListener;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.CreditDialogUtil;
import com.norrador.ggtalk.customview.OtpSubmitLayout;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

/**
 * Show Redeem Code Screen
 */
public class RedeemCodeActivity extends BaseActivity implements OtpSubmitLayout.OnVerificationDoneClicked, View.OnClickListener {
    private OtpSubmitLayout otpLayout;
    private Button btnDone;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        otpLayout = findViewById(R.id.otpLayout);
        btnDone = findViewById(R.id.btnDone);
        progressBar = findViewById(R.id.spinner_progress);
        otpLayout.setOnVerificationDoneClicked(this);
        btnDone.setOnClickListener(this);
        setToolbar();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow hides the keyboard before going back, and the item is still passed on to
        // the superclass.
        if (id == android.R.id.home) {
            Utils.hideKeyboard(this);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSoftKeyBoardDoneClicked(String verificationCode, boolean flag) {
        // The layout's flag sets the button state first; then the boxes and the connection are
        // checked, and either failing check shows a toast and stops before any request.
        btnDone.setEnabled(flag);
        if (!otpLayout.isAllEditTextNotEmpty()) {
            Utils.showLongToast(this, getString(R.string.otp_error_msg));
            return;
        }
        if (!Utils.isConnectionAvailable(this)) {
            Utils.showShortToast(this, getString(R.string.msg_no_internet));
            return;
        }
        verifyCode();
    }

    @Override
    public void onTextChanged() {
        if (!otpLayout.isAllEditTextNotEmpty()) {
            btnDone.setEnabled(false);
        } else {
            btnDone.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The button goes straight to verification without the connection check done on the
        // keyboard path; it is enabled only by onTextChanged or the keyboard's flag.
        verifyCode();
    }

    private void verifyCode() {
        progressBar.setVisibility(View.VISIBLE);
        String code = otpLayout.getOTPCode();
        Log.e("OTP", "Verifying redeem code");
        // The user id is read from preferences under key pk6, falling back to an empty string when
        // absent, and is sent as is.
        String userId = PrefManager.getSharePref().getAString("pk6", "");
        CreditPresenter.getInstance().applyRedeemCode(code, userId, new RedeemListener() {
            @Override
            public void getCode(String code) {

            }

            @Override
            public void onApplied(boolean isSuccess, double tid) {
                progressBar.setVisibility(View.GONE);
                // isSuccess false means the code was rejected: the screen stays open for another
                // try, unlike onFailed below, which closes it.
                if (isSuccess) {
                    showSuccess(tid);
                } else {
                    showFailure();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                progressBar.setVisibility(View.GONE);
                Utils.showShortToast(RedeemCodeActivity.this, getString(R.string.error_something_wrong));
                finish();
            }
        });
    }

    private void showSuccess(double tid) {
        // Credits are reloaded for the ids stored under pk6 and pk4 so the balance can include the
        // redeemed amount before the dialog is shown.
        CreditPresenter.getInstance().loadAvailableCredits(PrefManager.getSharePref().getAString("pk6", ""),
                PrefManager.getSharePref().getAString("pk4", ""));
        final String message = getString(R.string.redeem_success_msg);
        String header = getString(R.string.congrats);
        Bundle messageBundle = new Bundle();
        messageBundle.putString("message", message);
        // The transaction id is a double turned into text by concatenation, so 4521 arrives in the
        // dialog as "4521.0".
        messageBundle.putString("tid", tid + "");
        messageBundle.putString("header", header);
        CreditDialogUtil.showRedeemSuccessfulDialog(getSupportFragmentManager(), messageBundle, new DialogBtnListener() {
            @Override
            public void onClick() {
                // The claim flag is stored only when the user dismisses the dialog through its
                // button.
                PrefManager.getSharePref().saveAInt("is_redeem_claimed", 1);
                Utils.hideKeyboard(RedeemCodeActivity.this);
                finish();
            }
        });
    }

    private void showFailure() {
        Utils.showLongToast(this, getString(R.string.invalid_code));
    }
}
