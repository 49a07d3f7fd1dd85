/*
 * Shows the user's referral code and a list of referred contacts. Each is taken from its cached
 * object ("referral_code", "referral_contacts") when present; otherwise CreditPresenter is asked
 * and answers through the RedeemListener and ReferralContactListener methods here. The invite
 * button shares the shown code as plain text through a chooser. A single progress bar is shown
 * while loading starts and is hidden when the contact list is bound or a request fails.
 */
package com.norrador.ggtalk.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.credit.adapter.ReferralContactAdapter;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.credit.callback.ReferralContactListener;
import com.norrador.ggtalk.credit.model.ReferralContacts;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Utils;

public class InviteFriendsActivity extends BaseActivity implements RedeemListener, View.OnClickListener, ReferralContactListener {

    private TextView tvReferralCode;
    private Button btnInvite;
    private RecyclerView invitedRecyclerView;
    private ReferralContactAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        init();
        setToolbar();
        // The code is loaded first because getReferralCode shows the progress bar, and only the
        // contact path (bind or fetch failure) or onFailed hides it.
        getReferralCode();
        getReferralContacts();

    }

    private void init() {
        tvReferralCode = findViewById(R.id.tv_referral_code);
        btnInvite = findViewById(R.id.invite);
        invitedRecyclerView = findViewById(R.id.invited_rv);
        btnInvite.setOnClickListener(this);
        progressBar = findViewById(R.id.spinner_progress);

    }

    private void setToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    private void getReferralCode() {
        progressBar.setVisibility(View.VISIBLE);
        // On a cache hit the code is shown at once, but the bar stays visible until the contacts
        // are bound.
        ReferralData referralData = PrefManager.getSharePref().getAnObject("referral_code", ReferralData.class);
        if (referralData != null) {
            tvReferralCode.setText(referralData.getData().getReferralCode());
        } else {
            // The network result comes back through getCode, or through onFailed on error.
            CreditPresenter
                    .getInstance()
                    .getReferralData(PrefManager.getSharePref().getAString("pk6", ""), this);
        }

    }

    private void getReferralContacts() {
        ReferralContacts referralContacts = PrefManager.getSharePref().getAnObject("referral_contacts", ReferralContacts.class);
        if (referralContacts != null) {
            bindRecyclerView(referralContacts);
        } else {
            // The result arrives in onFetchedContact, or in onFailedToFetch on error.
            CreditPresenter.getInstance().getReferralContacts(PrefManager.getSharePref().getAString("pk6", ""), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onApplied(boolean isApplied, double pointUpdated) {
    }

    @Override
    public void getCode(String code) {
        // Sets only the code text. The progress bar is left for the contact path to hide.
        tvReferralCode.setText(code);
    }

    @Override
    public void onFailed(String message) {
        // Any referral-code failure disables inviting, shows a generic error toast and closes the
        // screen.
        progressBar.setVisibility(View.GONE);
        btnInvite.setEnabled(false);
        Utils.showShortToast(this, getString(R.string.error_something_wrong));
        finish();
    }

    @Override
    public void onClick(View v) {
        // An empty code (not yet received) shows a toast instead of sharing.
        String referralCode = tvReferralCode.getText().toString();
            if (!TextUtils.isEmpty(referralCode)) {
                String message = getString(R.string.msg_invitation_app_link, AppConfig.APP_SHARE_URL, referralCode);
                Intent sendIntent = ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setText(message)
                        .getIntent();
                // The chooser is only started when some installed app can handle the plain-text
                // intent.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            } else {
                Utils.showShortToast(this, getString(R.string.referral_not_available));
            }
        }

    private void bindRecyclerView(ReferralContacts referralContacts) {
        // A new adapter is built on every bind.
        adapter = new ReferralContactAdapter(referralContacts);
        invitedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        invitedRecyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFetchedContact(ReferralContacts referralContacts) {
        Log.d("TAG", referralContacts.toString());
        bindRecyclerView(referralContacts);
    }

    @Override
    public void onFailedToFetch(String message) {
        // A failed contact fetch only hides the bar, so the list stays empty without a message.
        progressBar.setVisibility(View.GONE);


    }
}
