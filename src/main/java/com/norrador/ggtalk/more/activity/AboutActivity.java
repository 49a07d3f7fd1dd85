/*
 * Shows the app's about screen, with a version label, a toolbar whose up arrow acts as back, and a
 * button that opens a web page. The button click goes through onClick to goWebView, which starts
 * WebViewActivity with the about title and AppConfig.ABOUT_URL as extras.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.utility.AppConfig;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // The activity itself is the click listener, so onClick must switch on the view id to know
        // which button was pressed.
        findViewById(R.id.btn_visit_wesite).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.format_app_version, "1.3.2"));
        setUpToolbar();
    }

    private void setUpToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.msg_about);
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // This id is the up arrow enabled in setUpToolbar; returning true marks the event
            // handled, so the superclass does not see it.
            case android.R.id.home:

                onBackPressed();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    @Override

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_visit_wesite:

                goWebView(getString(R.string.msg_about), AppConfig.ABOUT_URL);

                break;

        }

    }

    /**
     * The extra keys "title" and "url" are the same ones HelpAboutActivity uses when it starts
     * WebViewActivity, so both screens open it the same way.
     */
    private void goWebView(String title, String url) {

        Intent intent = new Intent(this, WebViewActivity.class);

        intent.putExtra("title", title);

        intent.putExtra("url", url);

        startActivity(intent);

    }

}
