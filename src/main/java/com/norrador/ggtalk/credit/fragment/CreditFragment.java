/*
 * Runs the credits screen: a twelve-part lucky wheel with a four-hour cooldown, a list of reward
 * entries, and rewarded-video flows that either grant coins or reset the wheel cooldown. Views are
 * looked up in initView, then onFragmentCreated wires the wheel, list, offer wall, countdown and
 * loading dialog, and the isCreated flag gates resume/pause work until that wiring is done. Server
 * work goes through the CreditPresenter singleton and comes back through the listener methods
 * implemented here. The isSpin, isReward, isReset and isFirstTime flags carry state between a user
 * action and its later callbacks. The "timer" preference holds the last spin time and drives the
 * countdown.
 */
package com.norrador.ggtalk.credit.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseViewStubFragment;
import com.norrador.ggtalk.credit.activity.DailyCheckInActivity;
import com.norrador.ggtalk.credit.activity.InviteFriendsActivity;
import com.norrador.ggtalk.credit.activity.ParticleActivity;
import com.norrador.ggtalk.credit.activity.RedeemCodeActivity;
import com.norrador.ggtalk.credit.ad.AdCallback;
import com.norrador.ggtalk.credit.ad.AdPresenter;
import com.norrador.ggtalk.credit.ad.AdPresenterReset;
import com.norrador.ggtalk.credit.ad.OfferWallPresenter;
import com.norrador.ggtalk.credit.adapter.CreditAdapter;
import com.norrador.ggtalk.credit.callback.AdRewardAvailabilityListener;
import com.norrador.ggtalk.credit.callback.GGCoinListener;
import com.norrador.ggtalk.credit.callback.RedeemClaimListener;
import com.norrador.ggtalk.credit.callback.ResetTimerListener;
import com.norrador.ggtalk.credit.callback.WheelListener;
import com.norrador.ggtalk.credit.model.BusRedeemUpdated;
import com.norrador.ggtalk.credit.model.GGCoin;
import com.norrador.ggtalk.credit.model.WheelData;
import com.norrador.ggtalk.credit.wheel.WheelView;
import com.norrador.ggtalk.creditdetails.listeners.TokenReceivedListener;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.lottery.activity.LotteryActivity;
import com.norrador.ggtalk.receivers.NotificationPublisher;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;
import com.ironsource.mediationsdk.IronSource;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Both the view click listener and the list item listener are called onClick and differ only by
 * parameter type. Callbacks check getActivity() first because they can arrive after the fragment
 * has left its activity.
 */
public class CreditFragment extends BaseViewStubFragment implements View.OnClickListener,AdCallback,
        OfferWallPresenter.OfferCallBack,WheelView.WheelRotateListener,WheelListener,CreditAdapter.ItemClickListener,RedeemClaimListener,
        GGCoinListener,AdRewardAvailabilityListener,ResetTimerListener{

    public static final String TAG = "Credit_Fragment";
    /**
     * Created lazily on the first coin-reward ad request and reused after that. It stays null
     * until showAd runs with isAdReward true.
     */
    @Nullable
    private AdPresenter adPresenter;
    /**
     * Created lazily on the first cooldown-reset ad request. It is kept apart from adPresenter so
     * each flow loads and shows its own video.
     */
    @Nullable
    private AdPresenterReset adPresenterReset;
    @Nullable
    private OfferWallPresenter offerWallPresenter;
    /**
     * Non-cancelable "Please Wait.." dialog shown while a rewarded video loads. It is dismissed by
     * onVideoAdLoaded or, at the latest, by adTimer after 15 seconds.
     */
    private ProgressDialog dialog;
    @Nullable
    private CreditAdapter adapter;
    @Nullable
    private WheelView luckyWheelView;
    @Nullable
    private ImageView playWheel;
    @Nullable
    private TextView countdownTime;
    @Nullable
    private RecyclerView creditRecyclerView;
    private Button resetTimer;
    private ProgressBar progressBar;
    private TextView netIndicator;
    /**
     * Ticks once a second to show the remaining wheel cooldown. It is cancelled in onPause and
     * rebuilt from stored time in onResume, so no tick runs while the fragment is paused.
     */
    @Nullable
    private CountDownTimer timer = null;
    /**
     * Caps how long the loading dialog stays up while an ad loads. It only dismisses the dialog
     * and does not stop the load.
     */
    @Nullable
    private CountDownTimer adTimer = null;
    /**
     * Filled in by onWheelResponse and read in rotateDone for the prize value and package code.
     */
    private WheelData wheelData;
    /**
     * Set once onFragmentCreated has bound the views, so onResume, onPause and updateRedeem do not
     * touch views that are still null.
     */
    private boolean isCreated;
    /**
     * True from onRotate until rotateDone or the next initTimer. While it is set, list item taps
     * are ignored so no other screen opens mid-spin.
     */
    private boolean isSpin;
    /**
     * isReward and isReset record which flow the current rewarded video belongs to.
     * onVideoAdCompleted uses them to decide between granting coins and resetting the cooldown.
     */
    private boolean isReward;
    private boolean isReset;
    /**
     * Set when a video has to be loaded before it can be shown. onVideoAdLoaded then shows it once
     * and clears the flag, so later load callbacks do not replay the video.
     */
    private boolean isFirstTime;
    /**
     * Zero-padded hours:minutes:seconds pattern used by the cooldown text.
     */
    private static final String FORMAT = "%02d:%02d:%02d";

    /**
     * Only looks up views here. All listener and adapter binding waits for onFragmentCreated.
     */
    @Override
    public void onFragmentInflated(@NonNull View rootView, @Nullable Bundle bundle) {
        initView(rootView);
    }

    /**
     * The order matters. bindWheel and bindRecyclerView use views found in initView, and initTimer
     * sets the enabled state of the play button and the visibility of the reset button.
     */
    @Override
    public void onFragmentCreated(@NonNull Bundle bundle) {
        super.onFragmentCreated(bundle);
        isCreated = true;
        registerEventBus();
        bindWheel();
        bindRecyclerView();
        initAdSdk();
        initTimer();
        initDialog();
    }

    @Override
    public int getFragmentLayoutRes() {
        return R.layout.fragment_credit;
    }

    private void initDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please Wait..");
        dialog.setCancelable(false);
    }

    /**
     * Recomputes the countdown from stored time because onPause cancelled the running timer. The
     * ad SDK is told about the lifecycle change as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isCreated){
            IronSource.onResume(getActivity());
            initTimer();
        }
    }

    /**
     * Stopping both timers keeps ticks from updating the screen while it is not visible. onResume
     * restores the cooldown display.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(isCreated){
            IronSource.onPause(getActivity());
            if(timer != null){
                timer.cancel();
            }
            if(adTimer != null){
                adTimer.cancel();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(isCreated){

            }
        }
    }

    /**
     * Pairs with registerEventBus in onFragmentCreated, so redeem-status events stop arriving once
     * the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEventBus();
    }

    /**
     * Turns list row 2, the offer wall entry, on only when a connection exists and the offer wall
     * reports an offer. In every other case the row is marked unavailable.
     */
    private void updateOfferLoading() {
        if(getActivity() == null) return;
        if(Utils.isConnectionAvailable(getActivity())){
            if(offerWallPresenter.isOfferAvailable()){
                adapter.updateData(2, true);
            }else{
                adapter.updateData(2, false);
            }
        }else{
            adapter.updateData(2, false);
        }
    }

    /**
     * Clearing isSpin here lets list taps work again after resume, even if a spin's rotateDone
     * never arrived.
     */
    private void initTimer() {
        calculateTime();
        isSpin = false;
    }

    /**
     * The isRegistered guard is needed because EventBus throws if the same subscriber registers
     * twice.
     */
    private void registerEventBus(){
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The presenter is taken from getInstanceFor with this fragment as callback and initialised
     * once at creation. Offer availability then reaches onOfferAvailable.
     */
    private void initAdSdk() {
        if(getActivity() == null) return;
        offerWallPresenter = OfferWallPresenter.getInstanceFor(getActivity(),this);
        offerWallPresenter.init();
    }

    private void initView(View rootView){
        luckyWheelView = rootView.findViewById(R.id.luckyWheel);
        countdownTime = rootView.findViewById(R.id.coundown);
        playWheel = rootView.findViewById(R.id.play);
        creditRecyclerView = rootView.findViewById(R.id.creditRecyclerView);
        resetTimer = rootView.findViewById(R.id.resetBtn);
        // The cast requires the layout root to be a NestedScrollView. Giving the scroll view focus
        // before its descendants lets it hold focus itself, so a child does not take focus when
        // the content appears.
        NestedScrollView scrollView = (NestedScrollView)rootView;
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        progressBar = rootView.findViewById(R.id.spinner_progress);
        netIndicator = rootView.findViewById(R.id.internet_indicator);

        netIndicator.setOnClickListener(this);
        resetTimer.setOnClickListener(this);
    }

    private void bindWheel() {
        // Splits the wheel into twelve segments, which rotateTo indexes when the server picks a
        // result.
        luckyWheelView.setWheelParts(12);
        luckyWheelView.setWheelRotateListener(this);
        playWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null) return;
                Log.e(TAG, "PlayWheel : Clicked");
                // The button is disabled before the request so repeated taps cannot start several
                // wheel requests. It is re-enabled right away only when offline, and otherwise by
                // onWheelFailure or the end of the cooldown.
                playWheel.setEnabled(false);
                if(Utils.isConnectionAvailable(getActivity())){
                    playWheel.setAlpha(0.5f);
                    progressBar.setVisibility(View.VISIBLE);
                    getWheelData();
                }else{
                    Utils.showShortToast(getActivity(),getString(R.string.msg_no_internet));
                    playWheel.setEnabled(true);
                }
            }
        });
    }

    private void bindRecyclerView() {
        creditRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        creditRecyclerView.setNestedScrollingEnabled(false);
        creditRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CreditAdapter(getActivity());
        creditRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    /**
     * Any previous countdown is cancelled first so two timers never write the label at once. When
     * the countdown ends, the label shows the free-spin text and the play button is enabled again.
     */
    private void startTimer(long spinTime){
        if(timer != null){
            timer.cancel();
        }
        timer = new CountDownTimer(spinTime, 1000) {
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                // Hours are taken whole and then removed to get the leftover minutes and seconds.
                // For example, 3,725,000 ms gives 1 hour, 62−60 = 2 minutes and 3725−3720 = 5
                // seconds, shown as "01:02:05".
                String time = String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countdownTime.setText(time);
            }

            public void onFinish() {
                countdownTime.setText(R.string.free_spin);
                playWheel.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Decides between a running countdown and a free spin, using the stored last-spin time against
     * network (SNTP) time so that changing the device clock does not skip the cooldown.
     */
    private void calculateTime(){
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long previousTime = PrefManager.getSharePref().getALong("timer",0);
                // The digit count tells seconds from milliseconds. A 10-digit value such as
                // 1,234,567,890 is scaled to 1,234,567,890,000 ms, while a 13-digit millisecond
                // value is left as it is. The previousTime > 0 check keeps a missing value (0) out
                // of the scaling.
                int digit_length = (int) (Math.log10(previousTime) +1);
                // stored value may be in seconds; convert to milliseconds
                if(previousTime > 0 && digit_length <= 10){
                    previousTime = previousTime * 1000;
                }
                long currentTime = Utils.getSntpTime();
                // The next free spin comes 4 hours (14,400,000 ms) after the last one. If that
                // moment is still ahead, the countdown runs for the difference and the reset
                // button is offered.
                long rotationTime = previousTime + (4 * (60 * 60 * 1000) );
                Log.e(TAG, "PreviousTime : " + previousTime + " CurrentTime : " + currentTime);
                if(rotationTime > currentTime){
                    playWheel.setEnabled(false);
                    startTimer(rotationTime - currentTime);
                    resetTimer.setVisibility(View.VISIBLE);
                    scheduleNotification();
                }else{
                    playWheel.setEnabled(true);
                    countdownTime.setText(R.string.free_spin);
                    resetTimer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Arms the spinner reminder each time a cooldown starts. The receiver component is enabled
     * first so the broadcast can be delivered.
     */
    private void scheduleNotification(){
        ComponentName receiver = new ComponentName(getActivity(), NotificationPublisher.class);
        PackageManager pm = getActivity().getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(getActivity(), NotificationPublisher.class);
        alarmIntent.putExtra("type", "spinner");

        // A fixed request code of 2 (the check-in reminder has 1) with FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent on every call. Scheduling again replaces the existing alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        // The first reminder is about 4 hours from now by device clock, matching the cooldown, and
        // then repeats roughly every 12 hours. Inexact repeating lets the system batch the alarm
        // with others.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 60 * 1000) * 4, 12*60*60 * 1000,pendingIntent);
    }

    /**
     * EventBus delivers on the posting thread by default, so the adapter update is moved onto the
     * UI thread. Only a claimed status changes the list, by marking row 5, the redeem entry, as
     * done.
     */
    @Subscribe
    public void onUpdateRedeemStatus(final BusRedeemUpdated data){
        if(!isAdded()) return;
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(data.isRedeemClaimed()){
                    adapter.updateRedeem(5);
                }
            }
        });
    }

    /**
     * Reads the stored user id under the "pk6" key, with an empty string if absent. The result
     * arrives in onWheelResponse or onWheelFailure.
     */
    private void getWheelData(){
        String userId = PrefManager.getSharePref().getAString("pk6","");
        CreditPresenter.getInstance().getWheelData(userId,this);
    }

    private void getGGCoin(String id, String packageCode, String token){
        CreditPresenter.getInstance().getGGCoin(id,packageCode,token,this);
    }

    /**
     * On result code 102 it shows an interstitial if one is ready and records the current time
     * under "last_Time".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 102){
            if(adPresenter != null){
                if(adPresenter.isAdAvailable()){
                    adPresenter.showInterstitialAd();
                }
            }
            PrefManager.getSharePref().saveALong("last_Time",System.currentTimeMillis());
        }
    }

    /**
     * Gets a preflight token first, then asks for coins for the given package code. A null token
     * ends the chain with no message, and offline it only shows a toast.
     */
    private void getReward(final String packageName){
        if(getActivity() == null) return;
        if(Utils.isConnectionAvailable(getActivity())){
            CreditPresenter.getInstance().getPreflightToken(new TokenReceivedListener() {
                @Override
                public void onTokenReceived(String token) {
                    if(token != null){
                        String id = PrefManager.getSharePref().getAString("pk6","");
                        getGGCoin(id,packageName, token);
                    }
                }
            });
        }else{
            Utils.showShortToast(getActivity(),getString(R.string.msg_no_internet));
        }
    }

    /**
     * A non-zero cached "is_redeem_claimed" value skips the server check and goes straight to
     * updateRedeem. A value of 0 asks the server, which answers in onRedeemClaimed or
     * onRedeemFailed.
     */
    private void isRedeemClaimed(){
        int isClaimed = PrefManager.getSharePref().getAInt("is_redeem_claimed",0);
        if(isClaimed == 0){
            String id = PrefManager.getSharePref().getAString("pk6","");
            CreditPresenter.getInstance().isRedeemClaimed(id,this);
        }else{
            updateRedeem(isClaimed);
        }
    }

    /**
     * A value of 0 opens the redeem-code screen. Any other value shows the already-claimed toast
     * and marks row 5 done, once the views are bound.
     */
    private void updateRedeem(int isClaimed){
        if(getActivity() == null) return;
        if(isClaimed == 0){
            //redeem is not claimed.
            Intent intent = new Intent(getActivity(), RedeemCodeActivity.class);
            startActivity(intent);
        }else{
            //already claimed
            Utils.showShortToast(getActivity(),getString(R.string.you_have_already_claimed));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isCreated)
                        adapter.updateRedeem(5);
                }
            });
        }
    }

    /*Callback from Ad Presenter*/

    @Override
    public void onVideoAdLoaded(boolean status) {
        // The loading dialog is dismissed before the activity check so it never stays on screen. A
        // successful load shows a video only when showAd had to wait for loading (isFirstTime),
        // picking the reset or reward presenter from isReset.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        Log.e(TAG, "OnVideoAdLoaded : " + status);
        if(getActivity() == null) return;
        if(status){
            if(isFirstTime){
                Log.d(TAG, "First Time");
                if(isReset){
                    if(adPresenterReset != null){
                        adPresenterReset.showRewardedVideo();
                    }
                    Log.d(TAG, "First Time Reset");
                }else{
                    if(adPresenter != null){
                        adPresenter.showRewardedVideo();
                    }
                    Log.d(TAG, "First Time Reward");
                }
                isFirstTime = false;
            }
        }else{
            // On a failed load in the reward flow it falls back to an interstitial. Both flags are
            // cleared so a later completion callback does not grant coins or reset the cooldown.
            if(isReward){
                if(adPresenter != null){
                    adPresenter.showInterstitialAd();
                }
            }
            Utils.showLongToast(getActivity(),getString(R.string.error_something_wrong));
            isReward = false;
            isReset = false;
        }
    }

    /**
     * Completion runs the action chosen in showAd. Reset asks the server to clear the cooldown
     * (answered in onResetSuccess or onResetFailed). Reward starts getReward with the "ad_video"
     * package, and isReward stays set until onUpdateCoin shows the result.
     */
    @Override
    public void onVideoAdCompleted() {
        Log.e(TAG, "onVideoAdCompleted");
        if(getActivity() == null) return;
        if(isReset){
            String id = PrefManager.getSharePref().getAString("pk6","");
            CreditPresenter.getInstance().resetTimer(id,this);
            isReset = false;
        }
        if(isReward){
            getReward("ad_video");
        }
    }

    @Override
    public void onInterstitialAdLoaded(boolean status) {
        Log.e(TAG, "OnInterstitialAdLoaded : "  + status);
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdCompleted() {
        Log.e(TAG, "OnInterstitialAdComplete");
    }

    @Override
    public void onOfferAvailable(boolean status) {
        Log.e(TAG, "OfferAvailable : " + status);
    }

    @Override
    public void onOfferCompleted(int credits) {
        Log.e(TAG, "OfferWall Credits : " + credits);
    }

    /*WebApi Callback*/

    @Override
    public void onWheelResponse(WheelData data) {
        // Hides the spinner and restores the play button's opacity. A null response leaves any
        // earlier wheelData in place.
        if(getActivity() == null ) return;
        progressBar.setVisibility(View.GONE);
        playWheel.setAlpha(1.0f);
        if(data != null){
            wheelData = data;
        }
    }

    /**
     * Sets isSpin to block list taps, then spins the wheel through 12 turns before it stops on the
     * segment at the given index. The wheel reports the stop through rotateDone.
     */
    @Override
    public void onRotate(int number) {
        Log.e(TAG, "Index : " + number);
        if(getActivity() == null ) return;
        isSpin = true;
        luckyWheelView.setRound(12);
        luckyWheelView.rotateTo(number);
    }

    /**
     * Both times are in seconds here, so the stored value is later scaled by calculateTime. For
     * example, previous 1,000 and current 4,600 give (1,000 + 14,400 − 4,600) × 1000 = 10,800,000
     * ms, a "03:00:00" countdown.
     */
    @Override
    public void onShowTimer(long previousSecond, long currentSecond,double timeDifference) {
        Log.e(TAG, "TimeDifference : " + timeDifference);
        if(getActivity() == null) return;
        playWheel.setEnabled(false);
        PrefManager.getSharePref().saveALong("timer",previousSecond);
        startTimer((((previousSecond+(4*60*60))-currentSecond) * 1000));
    }

    /**
     * Re-enables the play button and shows the tappable no-internet indicator, which hides again
     * when tapped while online.
     */
    @Override
    public void onWheelFailure() {
        if(getActivity() == null) return;
        netIndicator.setVisibility(View.VISIBLE);
        playWheel.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        playWheel.setAlpha(1.0f);
    }

    /**
     * Needs wheelData from onWheelResponse to get the prize. The coin request starts before the
     * new spin time is saved, and the time is saved in SNTP milliseconds, so calculateTime does
     * not scale it.
     */
    @Override
    public void rotateDone(int number) {
        if(getActivity() == null) return;
        isSpin = false;
        double point = wheelData.getData().getFortuneWheel().getValue();
        getReward(wheelData.getData().getFortuneWheel().getPackageCode());
        long currentTime = Utils.getSntpTime();
        PrefManager.getSharePref().saveALong("timer",currentTime);
        // A positive prize opens the particle screen with request code 101 and the credit value. A
        // zero prize goes straight to recalculating the cooldown, which then shows the new
        // four-hour countdown.
        if(point > 0){
            Intent intent = new Intent(getActivity(), ParticleActivity.class);
            intent.putExtra("credit",point);
            startActivityForResult(intent,101);
        }else{
            calculateTime();
        }
    }

    /* Adapter Callback*/
    @Override
    public void onClick(int adapterPosition) {
        // Taps are dropped with no message while a spin is running. Offline taps only show a
        // toast.
        if(getActivity() == null) return;
        if(Utils.isConnectionAvailable(getActivity())){
            if(!isSpin){
                // Rows map by position: 0 lottery, 1 daily check-in, 2 offer wall, 3 rewarded
                // video for coins, 4 invite friends, 5 redeem code. Any other position does
                // nothing.
                switch (adapterPosition){
                    case 0:
                        Intent intent = new Intent(getActivity(), LotteryActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent i = new Intent(getActivity(), DailyCheckInActivity.class);
                        startActivity(i);
                        break;
                    case 2:
                        if(offerWallPresenter != null){
                            offerWallPresenter.showOfferWall();
                        }
                        break;
                    case 3:
                        showAd(true,false);
                        break;
                    case 4:
                        Intent inviteIntent = new Intent(getActivity(), InviteFriendsActivity.class);
                        startActivity(inviteIntent);
                        break;
                    case 5:
                        isRedeemClaimed();
                        break;
                }
            }
        }else{
            Utils.showShortToast(getActivity(),getString(R.string.msg_no_internet));
        }
    }

    /**
     * Passes the server's claim status into the same path used for the cached value.
     */
    @Override
    public void onRedeemClaimed(int isClaimed) {
        if(getActivity() == null) return;
        updateRedeem(isClaimed);
    }

    @Override
    public void onRedeemFailed() {
        if(getActivity() == null) return;
        Utils.showShortToast(getActivity(),getString(R.string.error_something_wrong));
    }

    /**
     * The earned-points dialog appears only for the ad-video reward flow, which then clears
     * isReward. A coin update from a wheel spin changes nothing here.
     */
    @Override
    public void onUpdateCoin(GGCoin data) {
        if(getActivity() == null) return;
        if(data != null){
            if(isReward){
                int packagePoint = data.getData().getPackagePoint();
                double dPoint = packagePoint;
                String title = getString(R.string.congrats);
                String msg = getString(R.string.you_have_earned,String.valueOf(dPoint));
                Utils.showCreditEarnedDialog(getActivity(),title,msg);
                isReward = false;
            }
        }
    }

    @Override
    public void onFailedToUpdateCoin(String msg) {
        if(getActivity() == null) return;
        Utils.showLongToast(getActivity(),getString(R.string.error_something_wrong));
    }

    /**
     * A waitTime of 404 is treated as an error, 0 starts the coin-reward video, and any other
     * value is shown as the wait before the next try.
     */
    @Override
    public void isRewardAvailable(int waitTime) {
        if(getActivity() == null) return;
        if(waitTime == 404){
            Utils.showShortToast(getActivity(),getString(R.string.error_something_wrong));
        }else if(waitTime == 0){
            showAd(true,false);
        }else{
            String title = getString(R.string.limit_reached);
            String msg = getString(R.string.try_again_after,String.valueOf(waitTime));
            Utils.showCreditEarnedDialog(getActivity(),title,msg);
        }
    }

    /**
     * isAdReward picks the coin presenter and otherwise the reset presenter. A loaded video is
     * shown at once. If no video is loaded, or the presenter has to be created, the dialog is
     * shown, a load starts, isFirstTime is set so onVideoAdLoaded shows the video, and adTimer
     * caps the wait at 15 seconds.
     */
    private void showAd(boolean isAdReward, boolean isAdReset){
        if(isAdReward){
            if(adPresenter != null){
                if(adPresenter.isVideoLoaded()){
                    adPresenter.showRewardedVideo();
                    isReward = isAdReward;
                    isReset = isAdReset;
                    Log.d(TAG, "RewardAd If");
                }else{
                    dialog.show();
                    adPresenter.loadAd(new Handler());
                    isFirstTime = true;
                    isReward = isAdReward;
                    isReset = isAdReset;
                    startAdTimer(15 * 1000);
                    Log.d(TAG, "RewardAd Else");
                }
            }else{
                dialog.show();
                adPresenter = AdPresenter.getInstanceFor(this);
                adPresenter.init(new Handler());
                isFirstTime = true;
                isReward = isAdReward;
                isReset = isAdReset;
                startAdTimer(15 * 1000);
                Log.d(TAG, "RewardAd Init");
            }
        }else{
            if(adPresenterReset != null){
                if(adPresenterReset.isVideoLoaded()){
                    adPresenterReset.showRewardedVideo();
                    isReward = isAdReward;
                    isReset = isAdReset;
                    Log.d(TAG, "Reset If");
                }else{
                    dialog.show();
                    adPresenterReset.loadAd(new Handler());
                    isFirstTime = true;
                    isReset = isAdReset;
                    isReward = isAdReward;
                    startAdTimer(15 * 1000);
                    Log.d(TAG, "Reset Else");
                }
            }else{
                dialog.show();
                adPresenterReset = AdPresenterReset.getInstanceFor(this);
                adPresenterReset.init(new Handler());
                isFirstTime = true;
                isReset = isAdReset;
                isReward = isAdReward;
                startAdTimer(15 * 1000);
                Log.d(TAG, "Reset Init");
            }
        }
    }

    /**
     * Removes the stored spin time. A countdown of 0 finishes at once, so onFinish shows the
     * free-spin text and enables the play button.
     */
    @Override
    public void onResetSuccess() {
        PrefManager.getSharePref().removeAKey("timer");
        timer.cancel();
        startTimer(0);
    }

    @Override
    public void onResetFailed() {
        if(getActivity() == null) return;
        Utils.showLongToast(getActivity(),getString(R.string.error_something_wrong));
    }

    /**
     * Handles the no-internet indicator and the reset button. Both need a connection, and offline
     * they only show a toast.
     */
    @Override
    public void onClick(View view) {
        if(getActivity() == null) return;
        int id = view.getId();
        if(id == R.id.internet_indicator){
            if(Utils.isConnectionAvailable(getActivity())){
                netIndicator.setVisibility(View.GONE);
            }else{
                Utils.showShortToast(getActivity(),getString(R.string.msg_no_internet));
            }
        }else if(id == R.id.resetBtn){
            if(Utils.isConnectionAvailable(getActivity())){
                showResetDialog(getActivity());
            }else{
                Utils.showShortToast(getActivity(),getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * Confirms before the reset video is played.
     */
    private void showResetDialog(final Context context){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(getString(R.string.reset_timer));
        dialog.setMessage(getString(R.string.reset_timer_by_watching_ad));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is closed only when online. Offline it stays open with a toast so the
                // user can try again.
                if(Utils.isConnectionAvailable(getActivity())){
                    dialogInterface.cancel();
                    showAd(false,true);
                }else{
                    Utils.showShortToast(getActivity(),getString(R.string.msg_no_internet));
                }

            }
        });
        dialog.setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Only limits how long the loading dialog stays up. If the ad loads after the 15 seconds have
     * passed, onVideoAdLoaded still shows it because isFirstTime is still set.
     */
    private void startAdTimer(long spinTime){
        if(adTimer != null){
            adTimer.cancel();
        }
        adTimer = new CountDownTimer(spinTime, 1000) {
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick :" + millisUntilFinished);
            }

            public void onFinish() {
                Log.e(TAG, "onFinish: ");
                dialog.dismiss();
            }
        };
        adTimer.start();
    }
}
