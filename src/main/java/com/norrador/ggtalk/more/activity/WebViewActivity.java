/*
 * Displays a web page in a WebView, taking both the toolbar title and the address from the
 * starting Intent's extras. An invalid url shows an error toast and closes the screen before any
 * view is set up. Otherwise a progress bar stays visible until the WebViewClient reports that a
 * page has finished loading.
 */
package com.norrador.ggtalk.more.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.utility.Utils;

/**
 * Shows the page of the "url" extra under the "title" extra. Without a url (the remote config
 * has not loaded yet) it says so and closes.
 */
public class WebViewActivity extends BaseActivity {

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        String url = getIntent().getStringExtra("url");
        // The return keeps the rest of onCreate from running, since finish only schedules the
        // close.
        if (!Utils.isValidString(url)) {
            Utils.showShortToast(this, getString(R.string.error_something_wrong));
            finish();
            return;
        }

        mProgressBar = findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.web_view);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
