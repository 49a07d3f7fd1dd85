/*
 * Shows a help and about menu with three rows. Help opens WebViewActivity with AppConfig.HELP_URL,
 * submit feedback opens SubmitFeedbackActivity, and about opens AboutActivity. onCreate sets up
 * the toolbar, then finds the rows in init, and only then attaches the listeners in addListener.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.utility.AppConfig;

public class HelpAboutActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRlHelp, mRlAbout, mRlSubmitFeedback;
    private Toolbar mToolbar;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_n_about_settings);

        setupToolbar();
        init();
        addListener();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.msg_help_about));
        }
    }

    private void init() {
        mContext = this;

        mRlHelp = (RelativeLayout) findViewById(R.id.rl_help);
        mRlSubmitFeedback = (RelativeLayout) findViewById(R.id.rl_submit_feedback);
        mRlAbout = (RelativeLayout) findViewById(R.id.rl_about);
    }

    /**
     * Must run after init, since the row fields are null until init assigns them and
     * setOnClickListener would then throw.
     */
    private void addListener() {
        mRlHelp.setOnClickListener(this);
        mRlSubmitFeedback.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);
    }

    /**
     * Uses the same "title" and "url" extra keys as AboutActivity when starting WebViewActivity.
     */
    private void goWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this screen rather than going to a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View v) {
        // A row is identified by its view id, because this single listener serves all three rows.
        switch (v.getId()){
            case R.id.rl_submit_feedback:
                startActivity(new Intent(mContext, SubmitFeedbackActivity.class));
                break;
            case R.id.rl_help:
                goWebView(getString(R.string.msg_help), AppConfig.HELP_URL);
                break;
            case R.id.rl_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
        }
    }
}
