/*
 * Shows the call history of one entry whose id arrives in the launching intent. It also shows the
 * opponent's contact, the per-minute rate and an optional banner ad, and lets the user start a
 * call from there. onCreate wires the views and adapter, then subscribes to the view model's load
 * state, contact and rate before asking it to load the history. Each LOADED or CHANGED state
 * triggers contact and rate loads and refreshes the list, while DELETED closes the screen. The
 * call button opens a bottom sheet whose choice passes through permission checks, and a free audio
 * call to someone who is not an app user becomes an invitation share instead.
 */
package com.norrador.ggtalk.call.view.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.call.view.adapter.CallDetailsListAdapter;
import com.norrador.ggtalk.call.view_model.CallHistoryDetailsViewModel;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.keypad.interfaces.CallBottomSheetClick;
import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRate;
import com.norrador.ggtalk.keypad.view.CallBottomSheet;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.CallUtils;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CallHistoryDetailsActivity extends BaseActivity implements View.OnClickListener, CallBottomSheetClick, RedeemListener {

    /**
     * Intent extra holding the history id. If the extra is missing, callHistoryId stays null and
     * is passed to loadCallHistory as is.
     */
    public static final String KEY_CALL_HISTORY_ID = "history_id";

    private RecyclerView mRecyclerViewCallDetails;
    private TextView mTvNumber;
    private TextView mTvRate;
    private TextView mTvTitle;
    private TextView mTvSubtitle;
    private CircleImageView mIvProfileImage;
    private LinearLayout adViewContainer;
    private AdView mAdView;
    /**
     * Bound to the thread that constructs the activity. It delays the first ad load, and the
     * runnable is kept so onDestroy can cancel it.
     */
    private final Handler mAdHandler = new Handler();
    private Runnable mAdLoadRunnable;
    /**
     * Request codes for the permission prompt. onRequestPermissionsResult maps each one back to
     * the call type that asked for it.
     */
    private final int FREE_AUDIO_CALL_REQUEST_PERMISSION = 101;
    private final int FREE_VIDEO_CALL_REQUEST_PERMISSION = 102;
    private final int PAID_CALL_REQUEST_PERMISSION = 103;


    private CallDetailsListAdapter mCallDetailsListAdapter;

    private CallHistoryDetailsViewModel callHistoryDetailsVM;

    private String callHistoryId;
    private NumberWithISOWiseCallRate mCallRate;
    private CallBottomSheet mCallBottomSheet;
    private Contact mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_details);
        callHistoryId = getIntent().getStringExtra(KEY_CALL_HISTORY_ID);
        mCallBottomSheet = new CallBottomSheet();
        initView();
        initToolbarViews();
        initAdapter();
        // observeData must run before loadCallHistory because observeData is what creates
        // callHistoryDetailsVM, and reversing the two would dereference null.
        observeData();
        callHistoryDetailsVM.loadCallHistory(callHistoryId);
        initAd();
    }

    private void initView() {
        mRecyclerViewCallDetails = findViewById(R.id.recyclerViewCallDetails);
        mRecyclerViewCallDetails.setLayoutManager(new LinearLayoutManager(this));
        ((DefaultItemAnimator) mRecyclerViewCallDetails.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.tv_call).setOnClickListener(this);
        mTvNumber = findViewById(R.id.tvNumber);
        mTvRate = findViewById(R.id.tvRate);
        adViewContainer = findViewById(R.id.adViewContainer);
    }

    private void initToolbarViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mIvProfileImage = findViewById(R.id.iv_contact);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubtitle = findViewById(R.id.tv_subtitle);
        setSupportActionBar(toolbar);
    }

    private void initAdapter() {
        mCallDetailsListAdapter = new CallDetailsListAdapter();
        mRecyclerViewCallDetails.setAdapter(mCallDetailsListAdapter);
    }

    private void observeData() {
        callHistoryDetailsVM = ViewModelProviders.
                of(this).get(CallHistoryDetailsViewModel.class);

        callHistoryDetailsVM.getLoadStateMutableLiveData().
                observe(this, new Observer<CallHistoryDetailsViewModel.LoadState>() {
                    @Override
                    public void onChanged(@Nullable CallHistoryDetailsViewModel.LoadState loadState) {
                        if (loadState == null) {
                            return;
                        }
                        takeActionAccordingLoadState(loadState);
                    }
                });

        callHistoryDetailsVM.getContactMutableLiveData().observe(this, new Observer<Contact>() {
            @Override
            public void onChanged(@Nullable Contact contact) {
                if(contact == null) return;
                mContact = contact;
                setContactViewData();
            }
        });

        callHistoryDetailsVM.getCallRateMutableLiveData().observe(this, new Observer<NumberWithISOWiseCallRate>() {
            @Override
            public void onChanged(@Nullable NumberWithISOWiseCallRate callRate) {
                if(callRate == null)return;
                mCallRate = callRate;
                onCallRateLoaded();
            }
        });
    }

    /**
     * LOADED and CHANGED share one path: both reload the contact and rate and replace the list
     * with the view model's sorted calls. Any other state is ignored.
     */
    private void takeActionAccordingLoadState(CallHistoryDetailsViewModel.LoadState loadState) {
        switch (loadState) {
            case LOADED:
            case CHANGED:
                callHistoryDetailsVM.loadContact();
                callHistoryDetailsVM.loadCallRate();
                mCallDetailsListAdapter.setData(callHistoryDetailsVM.getSortedCallList());
                break;
            case DELETED:
                // The history entry is gone, so the screen closes.
                onBackPressed();
                break;
            default:
                break;
        }
    }
    private void setContactViewData() {
        if(mContact == null)return;

        // The title falls back to the phone number when the name is empty. The subtitle shows the
        // user id only for app users with a non-zero id, is hidden for app users without one, and
        // labels everyone else as a phonebook contact.
        mTvNumber.setText(mContact.getProfileFullPhone());
        Utils.setContactImage(mIvProfileImage, mContact);
        if (!TextUtils.isEmpty(mContact.getName())) {
            mTvTitle.setText(mContact.getName());
        } else {
            mTvTitle.setText(mContact.getProfileFullPhone());
        }

        if (mContact.isUser()) {
            if (mContact.getTalkId() != 0) {
                mTvSubtitle.setVisibility(View.VISIBLE);
                mTvSubtitle.setText(getString(R.string.msg_user_id, String.valueOf(mContact.getTalkId())));
            } else {
                mTvSubtitle.setVisibility(View.GONE);
            }
        } else {
            mTvSubtitle.setVisibility(View.VISIBLE);
            mTvSubtitle.setText(getString(R.string.text_phonebook_contact));
        }
    }

    private void onCallRateLoaded() {
        if(mCallRate != null){
            mTvRate.setVisibility(View.VISIBLE);
            // The rate is cast to int, so fractions are dropped; for example, a rate of 2.9 shows
            // as 2.
            mTvRate.setText(getString(R.string.s_c_min, String.valueOf((int)mCallRate.getRate())));
        }else {
            mTvRate.setVisibility(View.GONE);
        }

        // Passes the rate to the sheet, so the sheet also receives a rate that arrives after it
        // was created.
        if(mCallBottomSheet != null){
            mCallBottomSheet.onRateResponseGet(mCallRate);
        }
    }

    private void initAd() {
        // An empty ad unit id hides the container and skips creating the AdView. mAdView then
        // stays null, which the lifecycle methods check for.
        if (TextUtils.isEmpty(AppConfig.BANNER_AD_ID)) {
            adViewContainer.setVisibility(View.GONE);
            return;
        }
        final AdView adView = new AdView(this);
        mAdView = adView;
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.BANNER_AD_ID.trim());

        ViewGroup.LayoutParams params = adViewContainer.getLayoutParams();
        // Sizes the container to the smart banner height for this screen before the ad loads.
        params.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        adViewContainer.setLayoutParams(params);
        adViewContainer.addView(adView);

        mAdLoadRunnable = new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        };
        // The first ad request is sent 500 ms after setup rather than immediately.
        mAdHandler.postDelayed(mAdLoadRunnable, 500);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // On a failed load the container is hidden, so no empty strip remains.
                adViewContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            // Cancels a first load that is still pending, so it cannot run against a destroyed
            // AdView.
            mAdHandler.removeCallbacks(mAdLoadRunnable);
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_call:
                // If no rate has loaded yet, a load is requested and the sheet opens anyway; the
                // rate reaches the sheet later through onCallRateLoaded.
                if(mCallRate != null){
                    mCallBottomSheet.setRate(mCallRate);
                }else {
                    callHistoryDetailsVM.loadCallRate();
                }

                mCallBottomSheet.createButtonSheet(this,this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCallBottomSheetClick(CallType callType) {
        switch (callType){
            case App2AppOutgoingAudioCall:
                if(mCallRate != null){
                    if(mCallRate.isAppUser()){
                        callIfValidNumber(callType);
                    }else {
                        inviteFriend();
                    }
                }else {
                    inviteFriend();
                }
                break;

            default:
                callIfValidNumber(callType);
                break;
        }
        mCallBottomSheet.dismissSheet();
    }

    private void inviteFriend() {
        // Uses the referral code stored in preferences when present. Otherwise it fetches the
        // code, and the result comes back through getCode or onFailed.
        ReferralData referralData = (ReferralData) PrefManager.getSharePref().getAnObject("referral_code", ReferralData.class);
        if (referralData != null) {
            shareText(referralData.getData().getReferralCode());
        }else {
            CreditPresenter.getInstance().getReferralData(PrefManager.getSharePref().getAString("pk6", ""), this);
        }
    }

    private void callIfValidNumber(CallType callType) {
        Log.i("contact_to_call", "callIfValidNumber: "+mContact);
        // Nothing happens until the contact has loaded.
        if(mContact == null)return;
        switch (callType) {
            case App2AppOutgoingAudioCall:
                // If a permission is missing, the user is prompted and the method returns; the
                // call is retried from onRequestPermissionsResult.
                if (!hasCallPermissions(FREE_AUDIO_CALL_REQUEST_PERMISSION)) return;
                CallUtils.appToAppFreeAudioCall(this, mContact);
                break;
            case App2AppOutgoingVideoCall:
                if (!hasCallPermissions(FREE_VIDEO_CALL_REQUEST_PERMISSION)) return;
                CallUtils.appToAppFreeVideoCall(this, mContact);
                break;
            case App2CellularCall:
                if (!hasCallPermissions(PAID_CALL_REQUEST_PERMISSION)) return;
                // A paid call also needs the loaded rate, which is passed along with the contact.
                if(mCallRate == null)return;
                CallUtils.appToCellularCallIfHaveCredit(this, mContact, mCallRate.getRate());
                break;
        }
    }

    /**
     * Returns true without checking below Android 6.0. Audio and paid calls check only
     * RECORD_AUDIO but request it together with READ_PHONE_STATE. Video checks and requests
     * CAMERA, RECORD_AUDIO and READ_PHONE_STATE. Unrecognised flags pass.
     */
    private boolean hasCallPermissions(int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (flag) {
                case FREE_AUDIO_CALL_REQUEST_PERMISSION:
                case PAID_CALL_REQUEST_PERMISSION:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, flag);
                        return false;
                    }
                    break;
                case FREE_VIDEO_CALL_REQUEST_PERMISSION:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, flag);
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first result is RECORD_AUDIO for audio and paid calls, CAMERA for video. Video also
        // needs every other requested permission granted.
        // A cancelled prompt gives an empty array and shows the toast. The retried call runs
        // hasCallPermissions again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (requestCode != FREE_VIDEO_CALL_REQUEST_PERMISSION || Utils.areAllPermissionsGranted(grantResults))) {
            switch (requestCode) {
                case FREE_AUDIO_CALL_REQUEST_PERMISSION:
                    callIfValidNumber(CallType.App2AppOutgoingAudioCall);
                    break;
                case FREE_VIDEO_CALL_REQUEST_PERMISSION:
                    callIfValidNumber(CallType.App2AppOutgoingVideoCall);
                    break;
                case PAID_CALL_REQUEST_PERMISSION:
                    callIfValidNumber(CallType.App2CellularCall);
                    break;
            }
        } else {
            Toast.makeText(this, getString(R.string.permission_needed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text share of the invitation message, filled with the app link and referral
     * code, and opens a chooser only when some app can handle it.
     */
    private void shareText(String referralCode) {
        String msg = getString(R.string.msg_invitation_app_link, AppConfig.APP_SHARE_URL, referralCode);
        Intent sendIntent = ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(msg)
                .getIntent();

        if (sendIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }
    @Override
    public void getCode(String referralCode) {
        shareText(referralCode);
    }
    @Override
    public void onApplied(boolean isSuccess, double amount) {

    }
    @Override
    public void onFailed(String msg) {
        // Any failure to fetch the referral code shows a generic error toast.
        Utils.showShortToast(this, getString(R.string.error_something_wrong));
    }
}
