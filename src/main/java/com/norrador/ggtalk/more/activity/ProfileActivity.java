/*
 * Loads and displays the signed-in user's profile, with a banner ad, an edit menu item and a retry
 * path when there is no internet. onCreate builds the views, the presenter and the ad, then starts
 * a token check. The presenter answers with onValidAccessToken, which requests the profile using
 * the stored "pk6" and "pk4" values, and the result goes to updateUI. updateUI fills the fields,
 * caches the profile under "profile" in preferences and reveals the content. updateView switches
 * between the content and the no-internet layout. Event-bus subscriber methods update the screen
 * on the UI thread after the profile is edited or the email is verified elsewhere.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.more.busmodel.EmailVerifyBus;
import com.norrador.ggtalk.more.busmodel.ProfileEditBus;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.implementation.GetProfileImplementation;
import com.norrador.ggtalk.more.interfaces.GetProfileViewInterface;
import com.norrador.ggtalk.more.presenter.GetProfilePresenter;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, GetProfileViewInterface {

    private String TAG = ProfileActivity.class.getSimpleName();
    private Context mContext;
    private LinearLayout adViewContainer;
    private Toolbar mToolbar;
    private ImageView mIvProfile;
    private TextView mTvUserName, mTvUserId, mTvPhoneNumber, mTvEmail, mTvBirthday, mTvGender;
    private ImageView mIvEmailVerified;
    private View mViewImage, mViewInfo, mViewNoInternet;
    private Button mBtnTryAgain;
    private ProgressBar mProgressBar;
    private Data mProfile;
    private MenuItem mMenuEdit;
    private GetProfilePresenter mGetProfilePresenter;
    private LinearLayout mLLInfo;
    private AdView mAdView;
    private Handler mAdHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setToolbar();
        init();
        initPresenter();
        initAd();
        // Starts the chain: token check, then onValidAccessToken, then getProfile, then
        // onGetProfileSuccess.
        mGetProfilePresenter.isValidToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Drops the pending delayed ad load so it cannot run on a destroyed view. Both fields stay
        // null when no ad ID is configured, hence the checks.
        if (mAdHandler != null) {
            mAdHandler.removeCallbacksAndMessages(null);
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        mGetProfilePresenter.destroy();
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A single space leaves the toolbar title blank.
        getSupportActionBar().setTitle(" ");
    }


    private void init() {
        mContext = this;
        mLLInfo = findViewById(R.id.linear_info);
        // The info block stays hidden until either profile data arrives or the no-internet state
        // is shown; the progress bar is visible from the start.
        mLLInfo.setVisibility(View.GONE);
        mViewImage = findViewById(R.id.layout_profile_image);
        mViewInfo = findViewById(R.id.layout_profile_info);
        mViewNoInternet = findViewById(R.id.layout_no_internet);
        mIvProfile = findViewById(R.id.civ_profile_image);
        mIvEmailVerified = findViewById(R.id.image_email_verification);
        mTvUserName = findViewById(R.id.text_name);
        mTvUserId = findViewById(R.id.text_id);
        mTvPhoneNumber = findViewById(R.id.text_phone);
        mTvEmail = findViewById(R.id.text_email);
        mTvBirthday = findViewById(R.id.text_birthday);
        mTvGender = findViewById(R.id.text_gender);
        adViewContainer = findViewById(R.id.adViewContainer);
        mProgressBar = findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        mBtnTryAgain = findViewById(R.id.btn_try_again);
        mBtnTryAgain.setOnClickListener(this);
    }

    private void initAd() {
        // Create the adView.
        if (TextUtils.isEmpty(AppConfig.BANNER_AD_ID)) {
            adViewContainer.setVisibility(View.GONE);
            return;
        }

        final AdView adView = new AdView(this);
        mAdView = adView;
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.BANNER_AD_ID.trim());

        ViewGroup.LayoutParams params = adViewContainer.getLayoutParams();
        // The container is sized to the smart banner height in pixels, so space is reserved before
        // the ad arrives.
        params.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        adViewContainer.setLayoutParams(params);

        // Add the adView to it's container.
        adViewContainer.addView(adView);

        // Delay requesting an ad.
        final Handler handler = new Handler();
        // Kept so onDestroy can cancel the delayed request.
        mAdHandler = handler;
        // The ad request is made 500 ms after setup, not during onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad.
                adView.loadAd(adRequest);
            }
        }, 500);


        // The listener is attached before the delayed load runs. A failed load hides the whole
        // container.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewContainer.setVisibility(View.GONE);
            }
        });
    }


    private void initPresenter() {
        mGetProfilePresenter = new GetProfilePresenter(mContext, this, new GetProfileImplementation());
    }

    /**
     * A null profile changes nothing. Otherwise the content is revealed, the no-internet view is
     * hidden, the edit item is shown if the menu exists, and the profile is cached in preferences.
     */
    private void updateUI(Data profile) {
        if (profile == null) {
            return;
        }
        if (mLLInfo.getVisibility() == View.GONE || mLLInfo.getVisibility() == View.INVISIBLE) {
            mLLInfo.setVisibility(View.VISIBLE);
        }
        if (mViewImage.getVisibility() == View.GONE || mViewImage.getVisibility() == View.INVISIBLE) {
            mViewImage.setVisibility(View.VISIBLE);
        }
        if (mViewInfo.getVisibility() == View.GONE || mViewInfo.getVisibility() == View.INVISIBLE) {
            mViewInfo.setVisibility(View.VISIBLE);
        }

        if (mViewNoInternet.getVisibility() == View.VISIBLE) {
            mViewNoInternet.setVisibility(View.GONE);
        }
        if (mMenuEdit != null && !mMenuEdit.isVisible())
            mMenuEdit.setVisible(true);
        this.mProfile = profile;
        PrefManager.getSharePref().saveAnObject("profile", mProfile);
        Utils.setProfileImage(mIvProfile, profile.getProfile_picture(), R.drawable.ic_avatar_placeholder_icon, 0);

        // If neither name part is valid, only the ID line is shown. Otherwise the parts are joined
        // with a space and trimmed: first "Ana" with no last name gives "Ana " and then "Ana".
        if (!Utils.isValidString(profile.getFirst_name()) && !Utils.isValidString(profile.getLast_name())) {
            mTvUserName.setVisibility(View.GONE);
            mTvUserId.setText(getString(R.string.msg_user_id, String.valueOf(profile.getTalk_id())));
        } else if (Utils.isValidString(profile.getFirst_name()) || Utils.isValidString(profile.getLast_name())) {
            mTvUserName.setText(((Utils.isValidString(profile.getFirst_name()) ? profile.getFirst_name() : "") + " " + (Utils.isValidString(profile.getLast_name()) ? profile.getLast_name() : "")).trim());
            mTvUserName.setVisibility(View.VISIBLE);
            mTvUserId.setText(getString(R.string.msg_user_id, String.valueOf(profile.getTalk_id())));
        }

        if (Utils.isValidString(profile.getPhone())) {
            // The phone number is formatted with the ISO code of the saved user country. It falls
            // back to Utils.getDefaultCountryBySaving when none is stored.
            Country country = PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
            if (country == null) {
                country = Utils.getDefaultCountryBySaving();
            }
            mTvPhoneNumber.setText(Utils.validateMobile(profile.getPhone(), country.getIso()));
            mTvPhoneNumber.setVisibility(View.VISIBLE);
        } else {
            mTvPhoneNumber.setVisibility(View.GONE);
        }


        // The verification icon appears only when an email exists, and its image shows whether
        // that email is verified.
        mIvEmailVerified.setVisibility(Utils.isValidString(profile.getEmail()) ? View.VISIBLE : View.GONE);
        if (Utils.isValidString(profile.getEmail())) {
            mTvEmail.setText(profile.getEmail());
            mIvEmailVerified.setImageResource(profile.isEmail_verified() ? R.drawable.ic_varifed_icon : R.drawable.ic_not_varified_icon);

        } else {
            mTvEmail.setText(getString(R.string.msg_no_info));
        }

        // Missing birthday or gender falls back to the msg_no_info text, as the email does.
        if (Utils.isValidString(profile.getDob())) {
            mTvBirthday.setText(Utils.generatedDate(mContext, profile.getDob()));
        } else {
            mTvBirthday.setText(getString(R.string.msg_no_info));

        }
        if (Utils.isValidString(profile.getGender())) {
            mTvGender.setText(Utils.getGender(mContext, profile.getGender()));
        } else {
            mTvGender.setText(getString(R.string.msg_no_info));

        }
    }

    /**
     * Online shows the image, info and progress views and the edit item. Offline hides them all
     * and shows only the no-internet layout.
     */
    private void updateView(boolean isConnectToInternet) {
        if (mLLInfo.getVisibility() == View.GONE || mLLInfo.getVisibility() == View.INVISIBLE) {
            mLLInfo.setVisibility(View.VISIBLE);
        }
        mViewImage.setVisibility(isConnectToInternet ? View.VISIBLE : View.GONE);
        mViewInfo.setVisibility(isConnectToInternet ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(isConnectToInternet ? View.VISIBLE : View.GONE);
        mViewNoInternet.setVisibility(isConnectToInternet ? View.GONE : View.VISIBLE);
        if (mMenuEdit != null)
            mMenuEdit.setVisible(isConnectToInternet);
    }

    @Subscribe
    public void profileEditBus(final ProfileEditBus eventBus) {
        // Posted to the UI thread because the event may be delivered on another thread. The toast
        // names the user only when a full name is present.
        runOnUiThread(new Runnable() {
            public void run() {
                updateUI(eventBus.getProfile());
                String message = Utils.isValidString(eventBus.getProfile().getFull_name()) ? getString(R.string.msg_profile_saved_with_name, eventBus.getProfile().getFull_name()) : getString(R.string.msg_profile_saved_without_name);
                Utils.showShortToast(mContext, message);
            }
        });
    }

    @Subscribe
    public void emailVerifyBus(final EmailVerifyBus eventBus) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Ignored until a profile has loaded. Only the in-memory flag and the icon change;
                // the cached copy in preferences is not rewritten.
                if (mProfile == null) {
                    return;
                }

                mProfile.setEmail_verified(eventBus.ismIsEmailVerify());
                mIvEmailVerified.setImageResource(eventBus.ismIsEmailVerify() ? R.drawable.ic_varifed_icon : R.drawable.ic_not_varified_icon);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right_exit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Hides the first two menu items and keeps the edit item. updateUI and updateView
        // null-check it because they may run before the menu is created.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        mMenuEdit = menu.findItem(R.id.action_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit:
                // Editing needs a connection. The currently loaded profile is passed as the
                // "profile" extra.
                if (Utils.isConnectionAvailable(mContext)) {
                    Intent intent = new Intent(mContext, EditProfileActivity.class);
                    intent.putExtra("profile", mProfile);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    Utils.showShortToast(mContext, getString(R.string.msg_no_internet));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_try_again) {
            // The content is hidden while the presenter retries. A successful retry arrives at
            // onConnectedToInternet, which restarts the token check.
            mLLInfo.setVisibility(View.GONE);
            mGetProfilePresenter.retryToConnectInternet();
        }
    }

    @Override
    public void onNoInternet(String message) {
        // Shows the no-internet layout with its retry button.
        updateView(false);
    }

    @Override
    public void onConnectedToInternet() {
        mGetProfilePresenter.isValidToken();
    }

    @Override
    public void onShowProgress(String message) {
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideProgress() {
        // Both VISIBLE and INVISIBLE become GONE, so the bar gives up its layout space.
        if (mProgressBar.getVisibility() == View.VISIBLE || mProgressBar.getVisibility() == View.INVISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onValidAccessToken(String option) {
        // Both stored strings are passed as they are; a missing value reaches the presenter as
        // null.
        mGetProfilePresenter.getProfile(PrefManager.getSharePref().getAString("pk6", null), PrefManager.getSharePref().getAString("pk4", null));
    }

    @Override
    public void onAuthenticationFailed() {
        // An authentication failure logs the user out through LogoutHandler.
        LogoutHandler logoutHandler = new LogoutHandler(ProfileActivity.this);
        logoutHandler.makeLogout();

    }

    @Override
    public void onAuthenticationError() {
        Utils.showShortToast(mContext, getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {
        Utils.showDateTimeSettingsAlert(this);
    }


    @Override
    public void onInvalidProfileId() {
        Utils.showShortToast(mContext, getString(R.string.err_invalid_profile_id));
    }

    /**
     * The screen is closed after the error toast, since it has nothing to show.
     */
    @Override
    public void onGetProfileError(String errorMsg) {
        Utils.showShortToast(mContext, errorMsg);
        finish();
    }

    @Override
    public void onGetProfileSuccess(Data response) {
        updateUI(response);
    }
}
