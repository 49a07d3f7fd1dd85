/*
 * Hosts the lottery screen. It observes two LiveData streams from an activity-scoped
 * LotteryActivityVM: view state and toolbar title. Each view state toggles between the progress
 * bar, the empty view and the fragment container. The fragment states swap in a new
 * DailyLotteryFragment or LotteryTransactionFragment. The transaction fragment goes on the back
 * stack when the daily fragment was shown first, and back presses are offered to it before the
 * default handling. The rules menu item opens a WebViewActivity.
 */
package com.norrador.ggtalk.lottery.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseRewardVideoAdActivity;
import com.norrador.ggtalk.lottery.ViewState;
import com.norrador.ggtalk.lottery.fragments.DailyLotteryFragment;
import com.norrador.ggtalk.lottery.fragments.LotteryTransactionFragment;
import com.norrador.ggtalk.lottery.view_models.LotteryActivityVM;
import com.norrador.ggtalk.more.activity.WebViewActivity;

public class LotteryActivity extends BaseRewardVideoAdActivity {

    /**
     * Passed to WebViewActivity as the page to show for the rules menu item.
     */
    public static final String URL_LOTTERY_RULES = "http://app.example/lottery";

    //Views
    private FrameLayout container;
    private View viewEmpty;
    private ProgressBar progressBar;

    //Fragments
    private DailyLotteryFragment dailyLotteryFragment;
    /**
     * Set when a fragment is created and nulled by removeAllFragments. setFragment reads
     * dailyLotteryFragment to decide on the back stack, and onBackPressed reads
     * lotteryTransactionFragment.
     */
    private LotteryTransactionFragment lotteryTransactionFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        initView();
        // This default title stays until the view model delivers a non-empty one.
        setToolbar(getString(R.string.daily_lottery));
        observeData();
    }

    private void initView() {
        container = findViewById(R.id.container);
        viewEmpty = findViewById(R.id.viewEmpty);
        progressBar = findViewById(R.id.progressBar);
        //Empty View Texts
        final TextView tvTitle = findViewById(R.id.tvTitle);
        final TextView tvBody = findViewById(R.id.tvBody);
        tvTitle.setText(R.string.no_lottery_available);
        tvBody.setText(R.string.try_again_later_for_a_new_lottery);
    }

    private void observeData() {
        // An activity-scoped view model is kept across configuration changes, so a re-created
        // activity receives the latest state again.
        final LotteryActivityVM lotteryActivityVM = ViewModelProviders.of(this).get(LotteryActivityVM.class);

        lotteryActivityVM.getViewStateMutableLiveData().observe(this, new Observer<ViewState>() {
            @Override
            public void onChanged(@Nullable ViewState viewState) {
                if (viewState == null) return;
                updateUIAccordingState(viewState);
            }
        });

        lotteryActivityVM.getToolBarTitleMutableLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String toolBarTitle) {
                if (TextUtils.isEmpty(toolBarTitle)) return;
                setToolbar(toolBarTitle);
            }
        });
    }

    /**
     * Calls setSupportActionBar again on every title update.
     */
    private void setToolbar(String title) {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lottery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_rules:
                loadLotteryRules();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateUIAccordingState(ViewState viewState) {
        // Runs the view changes on the main thread; when already on it, the runnable executes
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (viewState) {
                    case Empty:
                        // Empty and Progress clear the fragments so no stale fragment appears when
                        // the container is shown again.
                        removeAllFragments();
                        progressBar.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        viewEmpty.setVisibility(View.VISIBLE);
                        break;
                    case Progress:
                        removeAllFragments();
                        viewEmpty.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case Daily_Lottery_Fragment:
                    case Transaction_Lottery_Fragment:
                        progressBar.setVisibility(View.GONE);
                        viewEmpty.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        // Every fragment state builds a fresh fragment instance.
                        setFragment(getFragmentByState(viewState));
                        break;
                }
            }
        });
    }

    private void removeAllFragments() {
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty())
            return;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Stops once state is saved, because commit() would throw IllegalStateException after
            // onSaveInstanceState.
            if (getSupportFragmentManager().isStateSaved()) break;
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            dailyLotteryFragment = null;
            lotteryTransactionFragment = null;
        }
    }

    /**
     * Returns null for non-fragment states. Its only caller passes the two fragment states.
     */
    private Fragment getFragmentByState(ViewState viewState) {
        if (viewState == ViewState.Daily_Lottery_Fragment) {
            dailyLotteryFragment = new DailyLotteryFragment();
            return dailyLotteryFragment;
        }
        if (viewState == ViewState.Transaction_Lottery_Fragment) {
            lotteryTransactionFragment = new LotteryTransactionFragment();
            return lotteryTransactionFragment;
        }
        return null;
    }

    private void setFragment(Fragment fragment) {
        // After state is saved, the requested fragment change is dropped.
        if (getSupportFragmentManager().isStateSaved()) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // The daily fragment replaces the container without a back-stack entry. The transaction
        // fragment gets one only when a daily fragment was created and no transaction fragment is
        // already committed. So Daily then Transaction lets back return to Daily, while showing
        // Transaction first means back leaves the activity.
        if (fragment instanceof DailyLotteryFragment) {
            fragmentTransaction.replace(R.id.container, fragment, "DailyLotteryFragment");
        } else {
            fragmentTransaction.replace(R.id.container, fragment, "LotteryTransactionFragm");
            if (dailyLotteryFragment != null && getSupportFragmentManager().findFragmentByTag("LotteryTransactionFragm") == null)
                fragmentTransaction.addToBackStack("LotteryTransactionFragm");
        }
        fragmentTransaction.commit();
    }


    @Override
    public void onBackPressed() {
        // Back gets default handling unless the transaction fragment is added and visible.
        if (lotteryTransactionFragment == null ||
                !lotteryTransactionFragment.isAdded() ||
                !lotteryTransactionFragment.isVisible()) {
            super.onBackPressed();
            return;
        }
        // The fragment returns true to let default back handling proceed, such as popping to the
        // daily fragment; false means it consumed the press.
        if (lotteryTransactionFragment.onBackPressed())
            super.onBackPressed();
    }

    private void loadLotteryRules() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The title and URL go in the "title" and "url" extras.
        intent.putExtra("title", getString(R.string.lottery_rules));
        intent.putExtra("url", URL_LOTTERY_RULES);
        startActivity(intent);
    }
}
