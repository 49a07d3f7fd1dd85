/*
 * Shows a contact's profile screen and drives a chain of presenter calls whose results come back
 * through the listener methods. The launching intent goes to the presenter first, and a contact
 * delivered back in onSetContactModel triggers a profile fetch. A successful profile triggers a
 * call-rate lookup by phone, and either the rate or a rate error finally fills the profile views
 * through setProfiledata. Connectivity callbacks switch between the loading spinner, a no-internet
 * layout with a retry button, and the loaded profile. The action buttons start calls or a chat for
 * the current contact.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.contact.busmodel.ContactSyncBus;
import com.norrador.ggtalk.contact.callback.GGTalkContactProfilePresenterListener;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.presenter.GGTalkContactProfilePresenter;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.utility.CallUtils;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GGTalkContactProfileActivity extends BaseActivity implements GGTalkContactProfilePresenterListener, View.OnClickListener {

    /**
     * Starts empty, so if the rate lookup fails before any rate arrives, setProfiledata hides the
     * rate and shows the plain call label.
     */
    private String mCallRate = "";
    private Contact mContact;
    /**
     * Set only in onSuccessGetProfile; onSuccessGetCallRate and setProfiledata read it without a
     * null check, so they depend on that callback having run first.
     */
    private Data mProfile;

    private View viewUserAction, viewProfileInfo, viewNoInternet;

    private TextView tvMobileNo, tvMail, tvBirthday, tvGender, tvCallRate, tvPaidCall, tvFreeCall,
            tvVideoCall, tvMessage, tvTitle, tvSubtitle;

    private ProgressBar progressBar;

    private GGTalkContactProfilePresenter ggTalkContactProfilePresenter;

    private CircleImageView ivIcon;

    private Button btnTrAgain;

    /**
     * The order matters: the views and listeners must exist before initPresenterData hands the
     * intent to the presenter, because every later callback writes to these views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggtalk_contact_profile);

        setUpToolbar();
        initView();
        setListeners();
        initPresenterData();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivIcon = findViewById(R.id.iv_contact);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ggtalk_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_remove_user) {
            // Asks for confirmation before removing the contact currently shown; mContact is null
            // until onSetContactModel has accepted one.
            new ContactUtils().showDeleteContactAlert(this, mContact, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the presenter so it is no longer its listener once
        // destroyed.
        ggTalkContactProfilePresenter.setPresenterListener(null);
    }

    private void initView() {
        viewProfileInfo = findViewById(R.id.view_profile);

        tvMobileNo = findViewById(R.id.text_phone);
        tvMail = findViewById(R.id.text_email);
        // The verification badge is always hidden on this screen, whatever the profile holds.
        findViewById(R.id.image_email_verification).setVisibility(View.GONE);
        tvBirthday = findViewById(R.id.text_birthday);
        tvGender = findViewById(R.id.text_gender);
        tvCallRate = findViewById(R.id.tv_call_rate);
        tvCallRate.setVisibility(View.VISIBLE);

        viewUserAction = findViewById(R.id.view_user_action);
        tvPaidCall = findViewById(R.id.tv_paid_call);
        tvFreeCall = findViewById(R.id.tv_free_call);
        tvVideoCall = findViewById(R.id.tv_video_call);
        tvMessage = findViewById(R.id.tv_message);

        progressBar = findViewById(R.id.progress_bar);

        viewNoInternet = findViewById(R.id.layout_no_internet);
        btnTrAgain = findViewById(R.id.btn_try_again);
    }

    private void setListeners() {
        tvPaidCall.setOnClickListener(this);
        tvFreeCall.setOnClickListener(this);
        tvVideoCall.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        btnTrAgain.setOnClickListener(this);
    }

    /**
     * The presenter is created here and given the launching intent; all later results reach this
     * activity only through the listener callbacks.
     */
    private void initPresenterData() {
        ggTalkContactProfilePresenter = new GGTalkContactProfilePresenter();
        ggTalkContactProfilePresenter.setPresenterListener(this);
        ggTalkContactProfilePresenter.getBundleData(getIntent());
    }

    /**
     * Fills the toolbar header. The title falls back to the full phone number when the name is
     * empty. The avatar tries the remote thumbnail URL first, then a local image URI, then the
     * placeholder drawable.
     */
    private void setContactData() {
        if (!TextUtils.isEmpty(mContact.getName())) {
            tvTitle.setText(mContact.getName());
        } else {
            tvTitle.setText(mContact.getProfileFullPhone());
        }
        tvSubtitle.setText(String.format(getString(R.string.text_search_user_id), mContact.getTalkId()));

        if (!TextUtils.isEmpty(mContact.getProfileImageThumb())) {
            Utils.setImageFromUrl(ivIcon, mContact.getProfileImageThumb(), R.drawable.placeholder_contact_with_background, true);
        } else if (!TextUtils.isEmpty(mContact.getProfileImageUri())) {
            Utils.setImageFromUri(ivIcon, mContact.getProfileImageUri(), R.drawable.placeholder_contact_with_background, true);
        } else {
            ivIcon.setImageResource(R.drawable.placeholder_contact_with_background);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setProfiledata() {
        // Each optional field falls back to the shared "no information" text when empty, except
        // the phone.
        if (!TextUtils.isEmpty(mProfile.getEmail())) {
            tvMail.setText(mProfile.getEmail());
        } else {
            tvMail.setText(getString(R.string.text_no_information));
        }

        // An empty phone leaves the phone text untouched. A number without a leading plus gets
        // one, so "4471" is shown as "+4471" while "+4471" is shown unchanged.
        if (!TextUtils.isEmpty(mProfile.getPhone())) {
            if (!mProfile.getPhone().startsWith("+")) {
                tvMobileNo.setText("+" + mProfile.getPhone());
            } else {
                tvMobileNo.setText(mProfile.getPhone());
            }
        }

        if (!TextUtils.isEmpty(mProfile.getDob())) {
            tvBirthday.setText(mProfile.getDob());
        } else {
            tvBirthday.setText(getString(R.string.text_no_information));
        }

        if (!TextUtils.isEmpty(mProfile.getGender())) {
            tvGender.setText(Utils.getGender(this, mProfile.getGender()));
        } else {
            tvGender.setText(getString(R.string.text_no_information));
        }

        // A non-empty rate is formatted into both the rate label and the paid-call button.
        // Otherwise the rate label becomes INVISIBLE, which keeps its layout space, and the button
        // shows the generic call text.
        if (!TextUtils.isEmpty(mCallRate)) {
            tvCallRate.setText(getString(R.string.s_c_min, mCallRate));
            tvCallRate.setVisibility(View.VISIBLE);
            tvPaidCall.setText(getResources().getString(R.string.s_c_min, mCallRate));
        } else {
            tvPaidCall.setText(getResources().getString(R.string.msg_call));
            tvCallRate.setVisibility(View.INVISIBLE);
        }

        // Free calls need a profile id and a registered user. This method sets the button's
        // enabled state from the current contact on every call.
        if (TextUtils.isEmpty(mContact.getProfileId()) || !mContact.isUser()) {
            tvFreeCall.setEnabled(false);
        } else {
            tvFreeCall.setEnabled(true);
        }

        // Reached only after the whole fetch chain ends, so this is where the spinner gives way to
        // the profile and action views. The video-call button's visibility is not changed here.
        progressBar.setVisibility(View.INVISIBLE);
        viewProfileInfo.setVisibility(View.VISIBLE);
        tvPaidCall.setVisibility(View.VISIBLE);
        tvFreeCall.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        viewUserAction.setVisibility(View.VISIBLE);
    }

    /**
     * Fires on contact sync and switches to the UI thread before touching the presenter. It
     * reloads the contact only when one is loaded and has a phonebook number.
     */
    @Subscribe
    public void contactSyncEventBus(ContactSyncBus contactSyncBus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContact != null && !TextUtils.isEmpty(mContact.getOriginalPhonebookNumber())) {
                    ggTalkContactProfilePresenter.getContactFromDb(mContact);
                }
            }
        });
    }

    @Override
    public void onSetContactModel(Contact contact, boolean isRemoved) {
        // A contact without a profile id is treated like a missing one. The screen shows a
        // "removed" or "not found" toast according to isRemoved, then closes.
        if (contact != null && !TextUtils.isEmpty(contact.getProfileId())) {
            mContact = contact;
            setContactData();
            ggTalkContactProfilePresenter.getProfileInfo(mContact.getProfileId());
        } else {
            if (!isRemoved) {
                Utils.showShortToast(getApplicationContext(), getString(R.string.text_contact_not_found));
            } else {
                Utils.showShortToast(getApplicationContext(), getString(R.string.text_removed_contact));
            }
            finish();
        }
    }

    @Override
    public void onSuccessGetProfile(Data profile) {
        mProfile = profile;
        // The rate is looked up from the profile's phone, not the contact's, and the profile views
        // stay hidden until that lookup answers.
        ggTalkContactProfilePresenter.callNumberWiseCallRateApi(mProfile.getPhone());
    }

    @Override
    public void onErrorGetProfile(String message) {
        Utils.showShortToast(getApplicationContext(), message);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccessGetCallRate(List<CallRate> callRateList) {
        // The presenter picks the matching rate from the list and hands it back through
        // onSetCallRate.
        ggTalkContactProfilePresenter.getCallRate(callRateList, mProfile.getPhone());
    }

    @Override
    public void onErrorGetCallRate(String message) {
        // A failed rate lookup still shows the profile, using whatever mCallRate already holds.
        setProfiledata();
    }

    @Override
    public void onSetCallRate(String callRate) {
        mCallRate = callRate;
        setProfiledata();
    }

    @Override
    public void handleNoInternetConnection() {
        // Only the first load, while the spinner is visible and the profile is not, swaps to the
        // no-internet layout. If the profile is already shown or nothing is loading, a toast
        // appears instead. The retry button is re-enabled in every case.
        if (viewNoInternet.getVisibility() != View.VISIBLE) {
            if (viewProfileInfo.getVisibility() == View.VISIBLE || progressBar.getVisibility() != View.VISIBLE) {
                Utils.showShortToast(this, getString(R.string.msg_no_internet));
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                viewNoInternet.setVisibility(View.VISIBLE);
            }
        }
        btnTrAgain.setEnabled(true);
    }

    @Override
    public void handleSSlHandshakeException() {
        Utils.showDateTimeSettingsAlert(this);
    }

    @Override
    public void handleAuthenticationFailed() {
        new LogoutHandler(this).makeLogout();
    }

    @Override
    public void onConnectedToInternet() {
        // Resumes only from the full-screen no-internet state. It restarts the chain at the
        // profile fetch, which relies on mContact having been set before connectivity was lost.
        if (viewNoInternet.getVisibility() == View.VISIBLE && viewProfileInfo.getVisibility() != View.VISIBLE) {
            viewNoInternet.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            ggTalkContactProfilePresenter.getProfileInfo(mContact.getProfileId());
        }
        btnTrAgain.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_try_again:
                // Disabled to block repeated retries. handleNoInternetConnection or
                // onConnectedToInternet enables it again once the presenter reports the outcome.
                btnTrAgain.setEnabled(false);
                ggTalkContactProfilePresenter.handleTryAgain();
                break;
            case R.id.tv_paid_call:
                CallUtils.appToCellularCall(this, mContact);
                break;
            case R.id.tv_free_call:
                CallUtils.appToAppFreeAudioCall(this, mContact);
                break;
            case R.id.tv_video_call:
                CallUtils.appToAppFreeVideoCall(this, mContact);
                break;
            case R.id.tv_message:
                // The chat is opened by the contact's full phone number, while the call buttons
                // pass the whole contact.
                ChatUtils.startOneToOneChat(this, mContact.getProfileFullPhone());
                break;
        }
    }
}
