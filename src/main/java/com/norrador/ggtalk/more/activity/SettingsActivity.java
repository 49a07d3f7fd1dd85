/*
 * Shows the settings menu, where each of four rows opens its own screen: notification settings,
 * privacy settings, language and blocked contacts. onCreate registers the activity as the click
 * listener of the four rows. onClick maps each row id to the activity it starts with a plain
 * Intent, which leaves this screen on the back stack beneath it. The toolbar's home button
 * finishes the activity.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;

/**
 * Settings menu: notification settings, privacy settings, language and blocked contacts.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.msg_settings));
        }

        // Each id registered here needs a matching case in onClick, or a tap on that row does
        // nothing.
        findViewById(R.id.rl_notification_settings).setOnClickListener(this);
        findViewById(R.id.rl_privacy_settings).setOnClickListener(this);
        findViewById(R.id.rl_language_settings).setOnClickListener(this);
        findViewById(R.id.rl_blocked_contacts).setOnClickListener(this);
    }

    /**
     * Up in the toolbar just closes the screen and returns to the one beneath it.
     */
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
        switch (v.getId()) {
            case R.id.rl_notification_settings:
                startActivity(new Intent(this, NotificationSettingsActivity.class));
                break;
            case R.id.rl_privacy_settings:
                startActivity(new Intent(this, PrivacySettingsActivity.class));
                break;
            case R.id.rl_language_settings:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.rl_blocked_contacts:
                startActivity(new Intent(this, BlockedContactActivity.class));
                break;
        }
    }
}
