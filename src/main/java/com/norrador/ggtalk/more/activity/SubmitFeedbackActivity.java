/*
 * Sends user feedback, a title and a text, through FeedbackPresenter. A tap on submit only asks
 * the presenter to check the access token; onValidAccessToken then reads and trims both fields and
 * calls feedback. Replies come back through FeedbackViewInterface. Field errors go onto the two
 * inputs, while other title and content errors and a missing connection show as toasts. On success
 * the activity shows the returned message and closes.
 */
package com.norrador.ggtalk.more.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.more.implementation.FeedbackImplementation;
import com.norrador.ggtalk.more.interfaces.FeedbackViewInterface;
import com.norrador.ggtalk.more.presenter.FeedbackPresenter;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

/**
 * Feedback form: a title and a text, sent after the access token is checked.
 */
public class SubmitFeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackViewInterface {

    private EditText mEtTitle, mEtContent;
    private ProgressBar mProgressBar;
    private FeedbackPresenter mFeedbackPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_feedback);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.more_feedback));
        }

        mEtTitle = findViewById(R.id.edit_title);
        mEtContent = findViewById(R.id.edit_content);
        mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // The presenter reports to this activity through the view interface and is released in
        // onDestroy.
        mFeedbackPresenter = new FeedbackPresenter(this, this, new FeedbackImplementation());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFeedbackPresenter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The fields are read only once the token is valid, so their text at that moment is
            // what gets sent.
            mFeedbackPresenter.isValidToken();
        }
    }

    @Override
    public void onNoInternet(String action) {
        // Hides the progress bar first so it does not stay on after a lost connection.
        onHideProgress();
        Utils.showShortToast(this, getString(R.string.msg_no_internet));
    }

    @Override
    public void onConnectedToInternet() {
    }

    @Override
    public void onShowProgress(String message) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onValidAccessToken(String action) {
        // The string saved under pk4 is passed as the token; both fields are trimmed, so text of
        // only spaces goes as empty.
        mFeedbackPresenter.feedback(PrefManager.getSharePref().getAString("pk4", null),
                mEtTitle.getText().toString().trim(), mEtContent.getText().toString().trim());
    }

    @Override
    public void onAuthenticationFailed() {
        new LogoutHandler(this).makeLogout();
    }

    @Override
    public void onAuthenticationError() {
        Utils.showShortToast(this, getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {
        Utils.showDateTimeSettingsAlert(this);
    }

    /**
     * Errors tied to a field show on that input, while onTitleError and onContentError show theirs
     * as toasts.
     */
    @Override
    public void onInvalidTitle(String message) {
        mEtTitle.setError(message);
    }

    @Override
    public void onInvalidContent(String message) {
        mEtContent.setError(message);
    }

    @Override
    public void onTitleError(String message) {
        Utils.showShortToast(this, message);
    }

    @Override
    public void onContentError(String message) {
        Utils.showShortToast(this, message);
    }

    @Override
    public void onFeedbackSuccess(String message) {
        // The message shows as a toast, which stays on screen after finish closes the activity.
        Utils.showShortToast(this, message);
        finish();
    }
}
