/*
 * Daily check-in screen that loads the user's check-in record and lets the user claim the
 * daily_login credit. A claim is allowed only after an interstitial ad has been seen or has failed
 * to load. A press of the credit button does one of three things: it claims at once when
 * isAdViewed is set, shows a ready ad, or loads one behind a progress dialog with a 15 second
 * fallback timer. Opening an ad sets the is_ad_viewed preference, which onPostResume consumes to
 * set isAdViewed for the next press. A claim fetches a preflight token and requests the coin, then
 * reloads the check-in details into onUpdate, which redraws the grid through updateView. A daily
 * reminder broadcast is also scheduled on each creation.
 */
package com.norrador.ggtalk.credit.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.credit.ad.AdCallback;
import com.norrador.ggtalk.credit.ad.AdPresenter;
import com.norrador.ggtalk.credit.adapter.CheckInAdapter;
import com.norrador.ggtalk.credit.callback.CheckInListener;
import com.norrador.ggtalk.credit.callback.GGCoinListener;
import com.norrador.ggtalk.credit.decoration.GridSpacingItemDecoration;
import com.norrador.ggtalk.credit.model.DailyCheckIn;
import com.norrador.ggtalk.credit.model.GGCoin;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.receivers.NotificationPublisher;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.Calendar;

public class DailyCheckInActivity extends BaseActivity implements AdCallback, CheckInListener {
    private static final String TAG = DailyCheckInActivity.class.getSimpleName();

    private Button creditBtn;
    private TextView tvCheckInTimer;

    private RecyclerView checkInRecyclerView;
    private CheckInAdapter adapter;

    private ProgressBar progressBar;

    private ProgressDialog dialog;

    private AdPresenter adPresenter;

    /**
     * isAdViewed lets the next press claim without an ad; isAdLoaded marks that a press started an
     * ad load, so the later load result is acted on.
     */
    private boolean isAdViewed,isAdLoaded;

    /**
     * Last check-in record from either loader; when set, fallback paths redraw from it instead of
     * fetching again.
     */
    private DailyCheckIn mDailyCheckIn;

    /**
     * Fallback started while an ad loads on demand; cancelled when a claim starts or the activity
     * is destroyed.
     */
    private CountDownTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_check_in);

        setToolbar();

        initView();
        initDialog();
        loadCheckInData();
        initAd();
        scheduleNotification();

    }

    /**
     * Only caches the record and draws nothing, ignoring failures, unlike getDailyCheckInDetails,
     * which draws through onUpdate and closes the screen on failure.
     */
    private void loadCheckInData() {
        String userId = PrefManager.getSharePref().getAString("pk6", "");
        CreditPresenter.getInstance().getDailyCheckInDetails(userId, new CheckInListener() {
            @Override
            public void onUpdate(DailyCheckIn checkIn) {
                mDailyCheckIn = checkIn;
            }

            @Override
            public void onFailed(String errorMessage) {

            }
        });
    }

    private void initView() {
        creditBtn = findViewById(R.id.btnCredit);
        tvCheckInTimer = findViewById(R.id.checkInTimer);

        checkInRecyclerView = findViewById(R.id.checkInRecyclerView);

        progressBar = findViewById(R.id.spinner_progress);


        creditBtn.setOnClickListener(view -> {

            if (Utils.isConnectionAvailable(this)) {

                // A prior ad view or failed ad load allows one claim; the flag is cleared right
                // after the claim starts.
                if (isAdViewed) {
                    Log.d(TAG, "AdViewed");
                    getCredit();
                    isAdViewed = false;
                } else {
                    Log.d(TAG, "Ad Not Viewed");
                    if (adPresenter != null) {
                        if (adPresenter.isInterstitialAdAvailable()) {
                            adPresenter.showInterstitialAd();
                            Log.d(TAG, "Ad Show");
                        } else {
                            Log.d(TAG, "AdInit");
                            // No ad is ready, so this shows a blocking dialog and marks the press
                            // so onInterstitialAdLoaded shows the ad once it loads. It also starts
                            // a 15,000 ms timer whose onFinish dismisses the dialog and redraws.
                            dialog.show();
                            isAdLoaded = true;
                            adPresenter.loadAd(new Handler());

                            startTimer(15000L);
                        }
                    }
                }
            } else {
                Utils.showShortToast(this, getString(R.string.msg_no_internet));
            }

        });


    }

    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait..");
        dialog.setCancelable(false);
    }


    /**
     * Hides the button and grid behind the spinner while a preflight token is fetched. Cancelling
     * the timer first stops its onFinish from redrawing mid-claim.
     */
    private void getCredit() {
        Log.e(TAG, "getCredit: ");
        if (timer != null) {
            timer.cancel();
        }
        creditBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        checkInRecyclerView.setVisibility(View.GONE);

        CreditPresenter.getInstance().getPreflightToken(s -> {
            if (s != null) {
                getGGCoin(PrefManager.getSharePref().getAString("pk6", ""), "daily_login", s);
            } else {
                Log.d(TAG, "Token Null");
                creditBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                checkInRecyclerView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Five-column grid with 8 dp spacing. It is only called when no adapter exists yet, and an
     * adapter is set right after, so the decoration is added once.
     */
    private void bindRecyclerView() {
        checkInRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        checkInRecyclerView.setHasFixedSize(true);
        checkInRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, dpToPx(8), true));


    }

    /**
     * An isClaimedToday of 0 shows the claim button; any other value shows the timer text instead.
     */
    private void updateView(DailyCheckIn dailyCheckIn) {

        if (dailyCheckIn.getData().getDailyCheckDetails().getIsClaimedToday() == 0) {
            creditBtn.setVisibility(View.VISIBLE);
            tvCheckInTimer.setVisibility(View.GONE);
            Log.e(TAG, "Not Claimed");
        } else {

            tvCheckInTimer.setVisibility(View.VISIBLE);
            creditBtn.setVisibility(View.GONE);
            Log.w(TAG, "Claimed");

        }

        if (dailyCheckIn.getData().getDailyCheckDetails().getValue() != null) {

            // The grid appears one second later and only when the record has a value; otherwise
            // the spinner stays as it is. The first draw creates the adapter, and later draws
            // update it.
            new Handler().postDelayed(() -> {
                progressBar.setVisibility(View.GONE);
                checkInRecyclerView.setVisibility(View.VISIBLE);

                if (adapter != null) {
                    adapter.updateData(dailyCheckIn);
                } else {
                    bindRecyclerView();
                    adapter = new CheckInAdapter(dailyCheckIn);
                    checkInRecyclerView.setAdapter(adapter);

                }

            }, 1000);


        }

    }

    /**
     * Rounds the density-scaled size; for example, 8 dp at density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Passes this activity as the listener, so the result arrives in onUpdate or onFailed.
     */
    private void getDailyCheckInDetails() {
        String userId = PrefManager.getSharePref().getAString("pk6", "");
        progressBar.setVisibility(View.VISIBLE);
        CreditPresenter.getInstance().getDailyCheckInDetails(userId, this);
    }

    private void getGGCoin(String userId, String transactionType, String token) {
        CreditPresenter.getInstance().getGGCoin(userId, transactionType, token, new GGCoinListener() {
            @Override
            public void onUpdateCoin(GGCoin ggCoin) {
                // After a coin is granted, the check-in details are reloaded to redraw the screen;
                // a null coin leaves the spinner showing.
                if (ggCoin != null) {
                    Log.w(TAG, ggCoin.toString());
                    getDailyCheckInDetails();
                }
            }

            @Override
            public void onFailedToUpdateCoin(String errorMessage) {
                // A refused coin request restores the button and grid and shows the server's
                // message.
                progressBar.setVisibility(View.GONE);
                creditBtn.setVisibility(View.VISIBLE);
                checkInRecyclerView.setVisibility(View.VISIBLE);
                Utils.showLongToast(DailyCheckInActivity.this, errorMessage);
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAd() {
        adPresenter = AdPresenter.getInstanceFor(this);
        adPresenter.init(new Handler());
    }

    /**
     * The dialog is dismissed either way, but the result only matters for loads started by a
     * press. A loaded ad is shown. A failed load grants the claim by setting isAdViewed, then
     * redraws from the cached record or fetches it.
     */
    @Override
    public void onInterstitialAdLoaded(boolean loaded) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (loaded) {
            if (isAdLoaded && adPresenter != null) {
                Log.e(TAG, "Ad Loaded");
                adPresenter.showInterstitialAd();
                isAdLoaded = false;
            }
        } else {
            if (isAdLoaded) {
                Log.w(TAG, "Ad Not Loaded");
                isAdViewed=true;
                if (mDailyCheckIn!=null){
                    updateView(mDailyCheckIn);
                }
                else {
                    getDailyCheckInDetails();
                }

            }
        }
    }

    @Override
    public void onInterstitialAdOpened() {
        Log.w(TAG, "Ad Opened");
        // Stored in preferences rather than a field, so onPostResume can pick it up when this
        // screen resumes after the ad.
        PrefManager.getSharePref().saveABoolean("is_ad_viewed", true);
    }

    @Override
    public void onInterstitialAdCompleted() {
        Log.w(TAG, "Ad Completed");
    }

    @Override
    public void onVideoAdLoaded(boolean loaded) {

    }

    @Override
    public void onVideoAdCompleted() {

    }

    @Override
    public void onUpdate(DailyCheckIn checkIn) {
        // Null records are ignored, leaving the spinner as it was.
        if (checkIn != null) {
            Log.e(TAG, checkIn.toString());
            mDailyCheckIn=checkIn;
            updateView(checkIn);

        }
    }

    @Override
    public void onFailed(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        checkInRecyclerView.setVisibility(View.VISIBLE);
        Utils.showShortToast(this, getString(R.string.error_something_wrong));
        // Any failure of the details request shows a generic toast and closes the screen.
        finish();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "onPostResume: ");
        //Check Ad Viewed
        boolean adViewedPref = PrefManager.getSharePref().getABoolean("is_ad_viewed", false);
        if (adViewedPref) {
            isAdViewed = true;
            if (mDailyCheckIn!=null){
                progressBar.setVisibility(View.VISIBLE);
                updateView(mDailyCheckIn);
            }
            else {
                getDailyCheckInDetails();
            }

            PrefManager.getSharePref().removeAKey("is_ad_viewed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer!=null){
            timer.cancel();
        }

    }

    private void startTimer(long timeInMillis) {
        // trigger timer.start when ad start loading
        timer = new CountDownTimer(timeInMillis, 1000) {

            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every second only for logging; only onFinish changes state.
                Log.e(TAG, "onTick :" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "onFinish: ");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Without a cached record, the details are fetched instead; either path redraws
                // and shows the button again if today is unclaimed.
                if (mDailyCheckIn!=null){
                    updateView(mDailyCheckIn);
                }else {
                    getDailyCheckInDetails();
                }
            }
        };

        timer.start();
    }

    private void scheduleNotification() {

        // Targets 16:00:00 today, or tomorrow if that has passed. At 17:30, for example, the first
        // alarm is 16:00 the next day. It then repeats about every 24*3600*1000 = 86,400,000 ms.
        Calendar calendar=Calendar.getInstance();
        Calendar setCalender=Calendar.getInstance();
        setCalender.set(Calendar.HOUR_OF_DAY,16);
        setCalender.set(Calendar.MINUTE,0);
        setCalender.set(Calendar.SECOND,0);

        if (setCalender.before(calendar))
            setCalender.add(Calendar.DATE, 1);
        // Enables the NotificationPublisher receiver component before any broadcast is scheduled
        // for it.
        ComponentName receiver = new ComponentName(this, NotificationPublisher.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(this,NotificationPublisher.class);
        intent.putExtra("type","check-in");
        // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time. Each
        // visit therefore replaces the one alarm instead of adding another.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,1,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP can wake the device; inexact repeating lets the system shift delivery times.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,setCalender.getTimeInMillis(),24*3600*1000,pendingIntent);

    }

}
