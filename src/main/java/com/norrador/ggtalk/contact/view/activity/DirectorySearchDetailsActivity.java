/*
 * Shows the profile of a user found in a directory search and lets the viewer add them to the
 * phone book, place paid, free or video calls, or start a chat. onCreate wires the views and
 * creates the presenter, which reads the launching intent and calls back onSetProfileModel; that
 * fills the toolbar, builds mContact and asks the presenter for a call rate. Both the rate success
 * and error paths end in setProfileData, which hides the progress bar and reveals the profile and
 * action views. Adding a contact disables the views until an EventBus ContactInsertBus event for
 * the same talk id marks the profile as a contact and re-enables them.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.contact.busmodel.ContactAccessPermissionGrantedEvent;
import com.norrador.ggtalk.contact.busmodel.ContactInsertBus;
import com.norrador.ggtalk.contact.callback.DirectorySearchDetailsPresenterListener;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.contact.presenter.DirectorySearchDetailsPresenter;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.utility.CallUtils;
import com.norrador.ggtalk.utility.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DirectorySearchDetailsActivity extends BaseActivity implements DirectorySearchDetailsPresenterListener, View.OnClickListener {

    private View viewProfileInfo;
    private View viewUserAction;
    private Button btnAddContact;
    private TextView tvMobileNo;
    private TextView tvMail;
    private TextView tvBirthday;
    private TextView tvGender;
    private TextView tvCallRate;
    private TextView tvPaidCall;
    private TextView tvFreeCall;
    private TextView tvVideoCall;
    private TextView tvMessage;
    private ProgressBar progressBar;
    private DirectorySearchDetailsPresenter directorySearchDetailsPresenter;
    private Profile mProfile;
    private Contact mContact;
    /**
     * Set when the snackbar sends the user to the app settings screen, so onResume knows to
     * recheck the contact permission on return.
     */
    private boolean isCheckingContactPermission;
    /**
     * Rate text from the presenter; it stays null when the rate request fails, which makes
     * setProfileData hide the rate label.
     */
    private String mCallRate;


    private CircleImageView ivIcon;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSubtitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_directory_search_details);

        setUpToolbar();
        initView();
        setListeners();
        // The presenter is created last because its callbacks touch the views and listeners set up
        // by the calls above.
        initPresenterData();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivIcon = (CircleImageView) findViewById(R.id.iv_contact);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);

        setSupportActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the listener keeps presenter callbacks that arrive after destruction from
        // reaching this finished activity.
        directorySearchDetailsPresenter.setPresenterListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isCheckingContactPermission) {
            // Cleared first so the check runs only once per trip to the settings screen; the event
            // is posted only if permission is now held.
            isCheckingContactPermission = false;

            if (Utils.hasContactPermission()) {
                EventBus.getDefault().post(new ContactAccessPermissionGrantedEvent());
            }
        }
    }

    private void initView() {
        viewProfileInfo = findViewById(R.id.view_profile);
        tvMobileNo = (TextView) findViewById(R.id.text_phone);
        tvMail = (TextView) findViewById(R.id.text_email);
        findViewById(R.id.image_email_verification).setVisibility(View.GONE);
        tvBirthday = (TextView) findViewById(R.id.text_birthday);
        tvGender = (TextView) findViewById(R.id.text_gender);

        tvCallRate = (TextView) findViewById(R.id.tv_call_rate);
        // Made visible here; setProfileData later sets it INVISIBLE when there is no rate, so the
        // layout keeps its space.
        tvCallRate.setVisibility(View.VISIBLE);
        btnAddContact = (Button) findViewById(R.id.btn_add_contact);
        viewUserAction = findViewById(R.id.view_user_action);
        tvPaidCall = (TextView) findViewById(R.id.tv_paid_call);
        tvFreeCall = (TextView) findViewById(R.id.tv_free_call);
        tvVideoCall = (TextView) findViewById(R.id.tv_video_call);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void setListeners() {
        btnAddContact.setOnClickListener(this);
        tvPaidCall.setOnClickListener(this);
        tvFreeCall.setOnClickListener(this);
        tvVideoCall.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
    }

    private void initPresenterData() {
        directorySearchDetailsPresenter = new DirectorySearchDetailsPresenter();
        directorySearchDetailsPresenter.setPresenterListener(this);
        directorySearchDetailsPresenter.getBundleData(getIntent());
    }

    private void setToolbarData() {

        // The second test treats a whitespace-only name as empty; the fallback shows the phone
        // with a leading "+", e.g. "12345" becomes "+12345".
        if (!TextUtils.isEmpty(mProfile.getFullName()) && !TextUtils.isEmpty(mProfile.getFullName().trim())) {
            tvTitle.setText(mProfile.getFullName().trim());
        } else {
            tvTitle.setText(mProfile.getPhone().startsWith("+") ? mProfile.getPhone() : "+" + mProfile.getPhone());
        }

        tvSubtitle.setText(String.format(getString(R.string.text_search_user_id), mProfile.getTalkId()));

        // The thumbnail is preferred over the full picture, and the placeholder is used when
        // neither URL is set.
        if (!TextUtils.isEmpty(mProfile.getProfilePictureThumb())) {
            Utils.setImageFromUrl(ivIcon, mProfile.getProfilePictureThumb(), R.drawable.placeholder_contact_with_background, true);
        } else if (!TextUtils.isEmpty(mProfile.getProfilePicture())) {
            Utils.setImageFromUrl(ivIcon, mProfile.getProfilePicture(), R.drawable.placeholder_contact_with_background, true);
        } else {
            ivIcon.setImageResource(R.drawable.placeholder_contact_with_background);
        }
    }

    private void setProfileData() {

        if (!TextUtils.isEmpty(mProfile.getEmail())) {
            tvMail.setText(mProfile.getEmail());
        } else {
            tvMail.setText(getString(R.string.text_no_information));
        }

        // There is no else branch, so an empty phone leaves the layout's own text in place.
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

        // With a rate, both the label and the paid call button show it through the s_c_min format;
        // without one, the button falls back to a plain call label.
        if (!TextUtils.isEmpty(mCallRate)) {
            tvCallRate.setText(getString(R.string.s_c_min, mCallRate));
            tvCallRate.setVisibility(View.VISIBLE);
            tvPaidCall.setText(getResources().getString(R.string.s_c_min, mCallRate));
        } else {
            tvCallRate.setVisibility(View.INVISIBLE);
            tvPaidCall.setText(getResources().getString(R.string.msg_call));
        }

        //setting all call buttons except for paid call disable when user has no profile_id which are not registered on our app
        if (TextUtils.isEmpty(mContact.getProfileId()) || !mContact.isUser()) {
            tvFreeCall.setEnabled(false);
            tvVideoCall.setEnabled(false);
            tvMessage.setEnabled(false);
        }

        // The progress bar is hidden and the sections shown only here, after the rate request has
        // finished either way.
        progressBar.setVisibility(View.INVISIBLE);
        viewProfileInfo.setVisibility(View.VISIBLE);
        setAddContactButton();
        tvPaidCall.setVisibility(View.VISIBLE);
        tvFreeCall.setVisibility(View.VISIBLE);
        viewUserAction.setVisibility(View.VISIBLE);
    }

    private void setAddContactButton() {
        // Once the profile is a contact, the button is disabled and its label switches to the
        // added text.
        btnAddContact.setEnabled(!mProfile.isContact());
        btnAddContact.setText(mProfile.isContact() ? R.string.text_added_to_contact : R.string.text_add_to_contact);
        btnAddContact.setVisibility(View.VISIBLE);
    }

    private boolean hasContactWritePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void setContactModel() {
        mContact = new Contact();

        mContact.setProfileId(mProfile.getProfileId());
        // Always true here, so enableAllViews and setProfileData decide registration by the
        // profile id alone.
        mContact.setUser(true);
        mContact.setTalkId(mProfile.getTalkId());
        // Same "+" normalisation as the toolbar. getPhone must be non-null here, since startsWith
        // is called on it without the empty check that setProfileData makes.
        if (!mProfile.getPhone().startsWith("+")) {
            mContact.setProfileFullPhone("+" + mProfile.getPhone());
        } else {
            mContact.setProfileFullPhone(mProfile.getPhone());
        }

        if (!TextUtils.isEmpty(mProfile.getFullName())) {
            mContact.setName(mProfile.getFullName());
        }

        if (!TextUtils.isEmpty(mProfile.getProfilePictureThumb())) {
            mContact.setProfileImageThumb(mProfile.getProfilePictureThumb());
        }

        if (!TextUtils.isEmpty(mProfile.getProfilePicture())) {
            mContact.setProfileImageUrl(mProfile.getProfilePicture());
        }
    }

    private void showContactPermissionSettingsSnackbar(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.msg_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before leaving so onResume rechecks the permission when the user
                        // comes back.
                        isCheckingContactPermission = true;
                        // A package URI built from this app's own package name opens its details
                        // page in system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }


    @Override
    public void onSetProfileModel(Profile profile) {
        mProfile = profile;
        setToolbarData();
        setContactModel();
        // The lookup uses the raw phone; the result returns through onSuccessGetCallRate or
        // onErrorGetCallRate.
        directorySearchDetailsPresenter.callNumberWiseCallRateApi(mProfile.getPhone());
    }

    @Override
    public void onSuccessGetCallRate(List<CallRate> callRateList) {
        // The presenter selects the rate for this phone from the list and reports it through
        // onSetCallRate.
        directorySearchDetailsPresenter.getCallRate(callRateList, mProfile.getPhone());
    }

    @Override
    public void onErrorGetCallRate(String msg) {
        // A failed rate request still shows the profile, with mCallRate left unset so the rate
        // label is hidden.
        setProfileData();
    }

    @Override
    public void onSetCallRate(String callRate) {
        mCallRate = callRate;
        setProfileData();
    }

    @Subscribe
    public void newContactInsertBus(final ContactInsertBus eventBus) {
        // The subscriber may run off the main thread, so the view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an insert event for the profile on screen changes this activity; events for
                // other users are ignored.
                if (mProfile.getTalkId() == eventBus.profile.getTalkId()) {
                    mProfile.setContact(true);
                    enableAllViews();
                    setAddContactButton();
                }
            }
        });
    }

    private void enableAllViews() {
        ivBack.setEnabled(true);
        tvPaidCall.setEnabled(true);
        // Repeats the registration rule from setProfileData to restore the states that
        // disableAllViews cleared; the add button is handled separately by setAddContactButton.
        boolean isRegisteredUser = !TextUtils.isEmpty(mContact.getProfileId()) && mContact.isUser();
        tvFreeCall.setEnabled(isRegisteredUser);
        tvVideoCall.setEnabled(isRegisteredUser);
        tvMessage.setEnabled(isRegisteredUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_contact: {
                tryToInsertContact();
            }
            break;
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.tv_free_call: {
                // For users without a profile id, the free call, video call and message buttons
                // are disabled, so these cases are reached only from enabled buttons.
                CallUtils.appToAppFreeAudioCall(this, mContact);
            }
            break;
            case R.id.tv_message: {
                // The chat is keyed by the "+"-prefixed phone stored in setContactModel.
                ChatUtils.startOneToOneChat(this, mContact.getProfileFullPhone());
            }
            break;
            case R.id.tv_paid_call: {
                CallUtils.appToCellularCall(this, mContact);
            }
            break;
            case R.id.tv_video_call: {
                CallUtils.appToAppFreeVideoCall(this, mContact);
            }
            break;
        }
    }

    private void tryToInsertContact() {
        if (hasContactWritePermission()) {
            // Views stay disabled during the insert and are re-enabled when the matching
            // ContactInsertBus event arrives.
            disableAllViews();
            directorySearchDetailsPresenter.insertContactToPhonebook(mProfile);
        } else {
            // Neither branch requests the permission at runtime: when a rationale should be shown,
            // the snackbar offers the settings screen; otherwise only a toast is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                showContactPermissionSettingsSnackbar(getResources().getString(R.string.msg_permission_contact));
            } else {
                Utils.showShortToast(getApplicationContext(), getString(R.string.msg_contact_permission_denied));
            }
        }
    }

    private void disableAllViews() {
        // The back button is disabled too, so the screen cannot be left while the insert is in
        // progress.
        ivBack.setEnabled(false);
        tvPaidCall.setEnabled(false);
        tvFreeCall.setEnabled(false);
        tvVideoCall.setEnabled(false);
        tvMessage.setEnabled(false);
        btnAddContact.setEnabled(false);
    }
}
