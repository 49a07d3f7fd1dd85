/*
 * Shows the user's credit transaction history, first from a copy cached in preferences and then
 * from a fresh API request. onCreate sets up the toolbar and list, cancels pending transaction
 * notifications, then waits one second, draws the cached response and sends the request. The
 * activity is itself the Retrofit callback, and a successful response overwrites the cache and
 * redraws the list. The apiInCall flag ties the spinner, list and empty view together: while it is
 * true, hideLoader does nothing, so the loading state lasts until the request ends.
 */
package com.norrador.ggtalk.creditdetails.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.creditdetails.models.TransactionHistoryResponse;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.view.adapter.TransactionHistoryRecyclerAdapter;
import com.norrador.ggtalk.fcm.util.NotificationUtils;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Async;
import com.norrador.ggtalk.utility.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionHistoryActivity extends BaseActivity implements Callback<TransactionHistoryResponse> {
    /**
     * PAGE and LIMIT are sent as the strings "1" and "20", so only the first page is ever
     * requested.
     */
    private static final int PAGE = 1;
    public static final int LIMIT = 20;
    private static final String REPORT_TYPE = "default";
    private RecyclerView recyclerTransaction;
    private TransactionHistoryRecyclerAdapter adapter;
    private ProgressBar pbLoader;
    private LinearLayout viewEmpty;
    /**
     * Set when a request is sent and cleared on its response, on its failure, or when a non-empty
     * list is drawn. While it is true, hideLoader returns early.
     */
    private boolean apiInCall;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        setUpActionBar();
        clearNotifications();
        initializeView();
        loadTransactionHistoryWithDefaultData();
    }

    private void clearNotifications() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IDs of the posted transaction notifications. Each one is cancelled, then the key
                // is removed so the same IDs are not cancelled again on a later visit.
                List<Integer> notificationIds = PrefManager.getSharePref().getAIntList("transaction_history_notification");
                for (int notificationId : notificationIds) {
                    NotificationUtils.clearNotifications(TransactionHistoryActivity.this, notificationId);
                }
                PrefManager.getSharePref().removeAKey("transaction_history_notification");
            }
        });
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.msg_transaction_history));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void initializeView() {
        pbLoader = findViewById(R.id.pb_load_transaction_history);
        ImageView ivEmptyImage = findViewById(R.id.image);
        viewEmpty = findViewById(R.id.ll_empty);
        TextView tvEmptyTitle = findViewById(R.id.tvTitle);
        TextView tvEmptyBody = findViewById(R.id.tvBody);
        tvEmptyTitle.setText(R.string.empty_title_transaction);
        tvEmptyBody.setText(R.string.empty_body_transaction);
        ivEmptyImage.setImageResource(R.drawable.no_transaction_yet);

        recyclerTransaction = findViewById(R.id.recycler_transaction_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerTransaction.setLayoutManager(layoutManager);
        recyclerTransaction.setHasFixedSize(true);
        // With change animations off, rows do not cross-fade when the adapter reports changed
        // items after the API result replaces the cached one.
        if (recyclerTransaction.getItemAnimator()!= null && recyclerTransaction.getItemAnimator()  instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerTransaction.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private void loadTransactionHistoryWithDefaultData() {
        showLoader();
        Async.go(new Runnable() {
            @Override
            public void run() {
                // The pause and the cache read sit in finally, so the cache is still read and the
                // request still sent even if the sleep is interrupted.
                try {
                    Thread.sleep(1000);
                }catch (Exception e){

                }finally {
                    // This is null when nothing has been cached yet. setViewData then hides the
                    // loader only if no request is pending.
                    final TransactionHistoryResponse model = (TransactionHistoryResponse) PrefManager.getSharePref().getAnObject("transaction_history", TransactionHistoryResponse.class);
                    setViewData(model);
                    // This is posted after setViewData, so the cached list is drawn before
                    // apiInCall turns true. With the list visible, showLoader then keeps the
                    // spinner off.
                    callTransactionHistoryApi();
                }
            }
        });
    }

    private void setViewData(final TransactionHistoryResponse model) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no model there is nothing to draw. Once no request is pending, hideLoader
                // shows the empty view unless the adapter already holds rows.
                if (model == null) {
                    if (!apiInCall) {
                        hideLoader();
                    }
                    return;
                }
                if (model.getTransaction() != null && !model.getTransaction().isEmpty()) {
                    // A non-empty list clears the flag so that hideLoader really hides the
                    // spinner, even before onResponse clears it too.
                    apiInCall = false;
                    hideLoader();
                    recyclerTransaction.setVisibility(View.VISIBLE);
                    // The first non-empty result creates the adapter. Later results, such as the
                    // API list after the cached one, reuse it through setData.
                    if (adapter == null) {
                        adapter = new TransactionHistoryRecyclerAdapter(model.getTransaction(),recyclerTransaction);
                        recyclerTransaction.setAdapter(adapter);
                    } else {
                        adapter.setData(model.getTransaction());
                    }
                } else {
                    recyclerTransaction.setVisibility(View.GONE);
                    // Dropping the adapter makes hideLoader show the empty view, and the next
                    // non-empty result builds a fresh adapter.
                    adapter = null;
                    if (!apiInCall) {
                        hideLoader();
                    }
                }
            }
        });
    }

    private void callTransactionHistoryApi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When offline, only a toast appears and apiInCall stays false, so whatever the
                // cache step drew is left in place.
                if (Utils.isConnectionAvailable(TransactionHistoryActivity.this)) {
                    apiInCall = true;
                    showLoader();
                    String userId = PrefManager.getSharePref().getAString("pk6","");
                    // The activity passes itself as the callback, so the request ends in
                    // onResponse or onFailure.
                    CreditPresenter.getInstance().loadTransactionHistory(userId, REPORT_TYPE, String.valueOf(PAGE), String.valueOf(LIMIT), TransactionHistoryActivity.this);
                } else {
                    Utils.showShortToast(TransactionHistoryActivity.this, getString(R.string.msg_no_internet));
                }
            }
        });

    }

    @Override
    public void onResponse(@NonNull Call<TransactionHistoryResponse> call, @NonNull Response<TransactionHistoryResponse> response) {
        // Only a successful response replaces the cached copy. On an error status the cache and
        // the list stay as they were.
        if (response.isSuccessful()) {
            PrefManager.getSharePref().saveAnObject("transaction_history", response.body());
            setViewData(response.body());
        }
        // The flag is cleared here too, so a null body or an empty list still ends the loading
        // state.
        apiInCall = false;
        hideLoader();
    }

    @Override
    public void onFailure(@NonNull Call<TransactionHistoryResponse> call, @NonNull Throwable t) {
        apiInCall = false;
        hideLoader();
    }

    private void showLoader() {
        // When rows are already visible, for example cached ones, no spinner is drawn over them.
        // Otherwise the spinner replaces the empty view.
        if (recyclerTransaction.getVisibility() == View.VISIBLE) {
            return;
        }
        if (viewEmpty.getVisibility() == View.VISIBLE) {
            viewEmpty.setVisibility(View.GONE);
        }
        pbLoader.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        if (apiInCall) {
            return;
        }
        pbLoader.setVisibility(View.GONE);
        // The empty view shows whenever the adapter is absent or holds no rows, e.g. an empty
        // cached list with no network.
        if (adapter != null && adapter.getData() != null && !adapter.getData().isEmpty()) {
            viewEmpty.setVisibility(View.GONE);
        } else {
            viewEmpty.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // If the app's activity stack holds at most one entry, CreditOptionsActivity is started
        // with NEW_TASK and CLEAR_TOP, so going back lands on that screen.
        if (App.getInstance().getActivityStack().size() <= 1) {
            Intent intent = new Intent(this, CreditOptionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right_exit);
    }

}
