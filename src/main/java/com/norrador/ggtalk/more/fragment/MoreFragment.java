/*
 * Drives the More tab: a profile header, a credit balance and a list of entries that open other
 * screens, start the rating dialog or log the user out. Views are looked up and wired in
 * onFragmentInflated. onFragmentCreated registers for EventBus events, fills the header and credit
 * from stored preferences and builds the logout presenter. Two subscribers keep the header and
 * credit current when ProfileEditBus or BusModelCreditUpdated events arrive. Logout goes through a
 * confirmation popup and then LogoutPresenter, whose results come back through the
 * LogoutViewInterface methods here. onDetach destroys the presenter and unregisters from the bus.
 */
package com.norrador.ggtalk.more.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseViewStubFragment;
import com.norrador.ggtalk.chat.view.activity.ChatBackgroundListActivity;
import com.norrador.ggtalk.credit.activity.InviteFriendsActivity;
import com.norrador.ggtalk.creditdetails.models.BusModelCreditUpdated;
import com.norrador.ggtalk.creditdetails.view.activity.CreditOptionsActivity;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.more.activity.HelpAboutActivity;
import com.norrador.ggtalk.more.activity.NotificationListActivity;
import com.norrador.ggtalk.more.activity.ProfileActivity;
import com.norrador.ggtalk.more.activity.SettingsActivity;
import com.norrador.ggtalk.more.activity.SubmitFeedbackActivity;
import com.norrador.ggtalk.more.busmodel.ProfileEditBus;
import com.norrador.ggtalk.more.dialog.RatingDialogFragment;
import com.norrador.ggtalk.more.implementation.LogoutImplementation;
import com.norrador.ggtalk.more.interfaces.LogoutViewInterface;
import com.norrador.ggtalk.more.presenter.LogoutPresenter;
import com.norrador.ggtalk.more.utils.Popup;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.DialogUtil;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MoreFragment extends BaseViewStubFragment implements View.OnClickListener,
        LogoutViewInterface, Popup.DialogClickListener, RatingDialogFragment.RatingDialogListener {

    public static final String TAG = "more_fragment";
    /**
     * Created in onFragmentCreated. The logout callbacks assume it exists, and onDetach destroys
     * it.
     */
    private LogoutPresenter mLogoutPresenter;
    private View viewProfile, viewCredit;
    private TextView tvNotification, tvSettings, tvInvitePeople,
            tvHelp, tvChatBackground, tvRateUs, tvLogout, mTvCredit, mTvName, mTvPhoneNumber;
    private CircleImageView mCivProfile;
    private ProgressBar mProgressBar;

    /**
     * Finds all views and sets this fragment as their click handler; every later method that
     * touches a view depends on this having run.
     */
    @Override
    public void onFragmentInflated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        init(view);
        addListener();
    }

    /**
     * The credit and profile fill steps write into views found in onFragmentInflated, so that must
     * have run first. The presenter is built last.
     */
    @Override
    public void onFragmentCreated(@NonNull Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        registerEventBus();
        setCreditData();
        setProfileData();
        initPresenter();
    }


    /**
     * Releases the presenter and unregisters here, so events and logout results stop arriving once
     * the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mLogoutPresenter != null) {
            mLogoutPresenter.destroy();
        }
        unRegisterEventBus();
    }

    private void init(View view) {
        viewProfile = view.findViewById(R.id.view_profile);
        viewCredit = view.findViewById(R.id.view_credit_options);
        tvNotification = view.findViewById(R.id.tv_notification);
        tvSettings = view.findViewById(R.id.tv_settings);
        tvInvitePeople = view.findViewById(R.id.tv_invite_people);
        tvHelp = view.findViewById(R.id.tv_help_about);
        tvChatBackground = view.findViewById(R.id.tv_chat_background);
        tvRateUs = view.findViewById(R.id.tv_rate_us);
        tvLogout = view.findViewById(R.id.tv_logout);
        mTvCredit = view.findViewById(R.id.text_credit);
        mCivProfile = view.findViewById(R.id.civ_profile_image);
        mTvName = view.findViewById(R.id.text_profile_name);
        mTvPhoneNumber = view.findViewById(R.id.text_phone_number);
        mProgressBar = view.findViewById(R.id.progress_bar);
    }

    private void addListener() {
        viewProfile.setOnClickListener(this);
        viewCredit.setOnClickListener(this);
        tvNotification.setOnClickListener(this);
        tvSettings.setOnClickListener(this);
        tvInvitePeople.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvChatBackground.setOnClickListener(this);
        tvRateUs.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    private void setCreditData() {
        // The balance is stored as a float under "total_credit" and widened to double for
        // formatting; with nothing stored it shows 0.
        double balance = PrefManager.getSharePref().getAFloat("total_credit", 0);
        mTvCredit.setText(getString(R.string.credit_format, balance, getString(R.string.title_credits)));
    }

    private void setProfileData() {
        // Reads the phone number, name and picture from stored preferences; any of them may be
        // null when never saved.
        String phoneNumber = PrefManager.getSharePref().getAString("pk3", null);
        String name = PrefManager.getSharePref().getAString("p13", null);
        mTvName.setText(name);
        // Hides the name line whenever Utils.isValidString rejects the stored name.
        mTvName.setVisibility(Utils.isValidString(name) ? View.VISIBLE : View.GONE);
        mTvPhoneNumber.setText(getString(R.string.msg_phone_number, phoneNumber));
        Utils.setProfileImage(mCivProfile, PrefManager.getSharePref().getAString("p14", null),
                R.drawable.ic_avatar_placeholder_icon, 0);
    }

    private void initPresenter() {
        mLogoutPresenter = new LogoutPresenter(getActivity(), this, new LogoutImplementation());
    }

    private void registerEventBus() {
        // The isRegistered check keeps a repeated onFragmentCreated from registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the rating dialog in APP mode with this fragment as listener, so a rating comes back
     * through onRatingChanged.
     */
    private void dialogRateUs() {
        if (getActivity() == null) return;
        Bundle args = new Bundle();
        args.putInt(RatingDialogFragment.KEY_TYPE, RatingDialogFragment.APP);
        DialogUtil.showRatingDialog(getActivity().getSupportFragmentManager(), args, this);
    }

    @Subscribe
    public void profileEditBus(final ProfileEditBus eventBus) {
        // Returns when detached. Otherwise it posts to the UI thread, since the event may be
        // delivered on the poster's thread. getProfile must be non-null for the name and picture
        // to be read.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvName.setText(eventBus.getProfile().getFull_name());
                mTvName.setVisibility(Utils.isValidString(eventBus.getProfile().getFull_name()) ? View.VISIBLE : View.GONE);
                Utils.setProfileImage(mCivProfile, eventBus.getProfile().getProfile_picture(), R.drawable.ic_avatar_placeholder_icon, 0);
            }
        });
    }

    @Subscribe
    public void onUpdateTotalCredit(final BusModelCreditUpdated creditUpdated) {
        // Uses the same detach check and UI-thread hop as profileEditBus. The new credit comes
        // from the event, not from stored preferences.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvCredit.setText(getString(R.string.credit_format, creditUpdated.getCredit(), getString(R.string.title_credits)));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks once detached, since each branch needs the activity. The profile and
        // credit entries add a right-to-left slide transition.
        if (getActivity() == null) return;
        switch (view.getId()) {
            case R.id.view_profile:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                getActivity().overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
                break;
            case R.id.view_credit_options:
                startActivity(new Intent(getActivity(), CreditOptionsActivity.class));
                getActivity().overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
                break;
            case R.id.tv_notification:
                startActivity(new Intent(getActivity(), NotificationListActivity.class));
                break;
            case R.id.tv_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.tv_help_about:
                startActivity(new Intent(getActivity(), HelpAboutActivity.class));
                break;
            case R.id.tv_invite_people:
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                break;
            case R.id.tv_chat_background:
                startActivity(new Intent(getActivity(), ChatBackgroundListActivity.class));
                break;
            case R.id.tv_rate_us:
                dialogRateUs();
                break;
            case R.id.tv_logout:
                // The popup's positive button calls onPositiveButtonClick, which starts the
                // logout; the negative button does nothing here.
                new Popup(getActivity(), false, true, getString(R.string.msg_log_out), this)
                        .showDialog(getString(R.string.msg_logout_dialog_message), getString(R.string.msg_logout_dialog_message));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClick() {

    }

    @Override
    public void onNoInternet(String message) {
        Utils.showShortToast(getActivity(), getString(R.string.msg_no_internet));
    }

    @Override
    public void onShowProgress(String message) {
        // Changes visibility only when needed. onHideProgress treats both VISIBLE and INVISIBLE as
        // shown and moves them to GONE.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideProgress() {
        if (mProgressBar.getVisibility() == View.VISIBLE || mProgressBar.getVisibility() == View.INVISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValidAccessToken(String action) {
        // Repeats the logout call with the value stored under "pk4", or an empty string when
        // nothing is stored.
        mLogoutPresenter.logout(PrefManager.getSharePref().getAString("pk4", ""));
    }

    @Override
    public void onAuthenticationFailed() {
        // Hands logout to LogoutHandler when the presenter reports failed authentication.
        new LogoutHandler(getActivity()).makeLogout();
    }

    @Override
    public void onAuthenticationError() {
        Utils.showShortToast(getActivity(), getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {
        // SSL handshake failures lead to a date and time settings alert.
        Utils.showDateTimeSettingsAlert(getActivity());
    }

    @Override
    public void onLogoutError(String message) {
        Utils.showShortToast(getActivity(), message);
    }

    @Override
    public void onLogoutSuccess(String message) {
        // Shows the server message, clears stored data, closes the current activity and opens the
        // login screen. A detached fragment does nothing.
        if (getActivity() == null) return;
        Utils.showShortToast(getActivity(), message);
        Utils.clearDataOnLogout();
        getActivity().finish();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onPositiveButtonClick() {
        // Reached from the logout popup's positive button and sends the same "pk4" value as
        // onValidAccessToken.
        mLogoutPresenter.logout(PrefManager.getSharePref().getAString("pk4", ""));
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {

    }

    @Override
    public void onConnectedToInternet() {

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings below four open the feedback screen and the rest go to the store, so 3.5 gives
        // feedback and 4.0 opens the store link.
        if (rating < 4) {
            startActivity(new Intent(getActivity(), SubmitFeedbackActivity.class));

        } else {
            redirectPlayStore();
        }
    }


    public void redirectPlayStore() {
        // Does nothing when the configured store URL fails Utils.isValidString. Otherwise it opens
        // the URL with ACTION_VIEW in a new task.
        if (!Utils.isValidString(AppConfig.APP_STORE_URL)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.APP_STORE_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public int getFragmentLayoutRes() {
        // Layout resource for this fragment's content.
        return R.layout.fragment_more;
    }

}
