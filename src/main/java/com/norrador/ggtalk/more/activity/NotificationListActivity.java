/*
 * Shows the notification list page by page and, on opening, clears the system notifications whose
 * ids were stored in preferences. Loading goes through the presenter as a chain of callbacks.
 * Token validation reports to onValidAccessToken, which asks for page 1. Each page arrives in
 * onGetNotificationListSuccess, which records the paging totals and hands the items to the
 * adapter. Later pages start when the adapter calls onPaginateData, and mCurrent, mIsLoadingMore
 * and mLoadMoreFailed are shared by that request, its reply callbacks and the scroll listener, so
 * a failed page rolls back and waits for the next drag.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.fcm.util.NotificationUtils;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.more.adapter.NotificationListAdapter;
import com.norrador.ggtalk.more.entity.Paginate;
import com.norrador.ggtalk.more.entity.notification.Notification;
import com.norrador.ggtalk.more.entity.notification.NotificationData;
import com.norrador.ggtalk.more.implementation.NotificationListImplementation;
import com.norrador.ggtalk.more.interfaces.NotificationListViewInterface;
import com.norrador.ggtalk.more.interfaces.PaginationListener;
import com.norrador.ggtalk.more.presenter.NotificationListPresenter;
import com.norrador.ggtalk.more.utils.Constant;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends BaseActivity implements View.OnClickListener, PaginationListener, NotificationListViewInterface {

    /**
     * Page number last asked for. It is set from the server's paginate on each success, raised by
     * one before each next-page request and lowered again by cancelLoadMore when that request
     * fails.
     */
    private int mCurrent;
    private Toolbar mToolbar;
    /**
     * Items per page and total item count from the last paginate; onPaginateData derives the page
     * count from them and pages nothing while mTotal is still 0.
     */
    private int mPerPage, mTotal;
    /**
     * mIsLoadingMore is true only between a next-page request and its reply; mLoadMoreFailed marks
     * that such a request failed and is waiting for a drag to retry it.
     */
    private boolean mIsLoadingMore, mLoadMoreFailed;
    private Context mContext;
    private RecyclerView mRvList;
    private ProgressBar mProgressBar;
    private View mViewNoInternet;
    private Button mBtnTryAgain;
    private NotificationListAdapter mNotificationListAdapter;
    private NotificationListPresenter mNotificationListPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupToolbar();
        // init comes before initPresenter because the presenter's callbacks use the views and
        // adapter that init sets up.
        init();
        clearNotifications();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNotificationListPresenter.destroy();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.msg_notifications));
    }

    private void init() {
        mContext = this;
        mRvList = (RecyclerView) findViewById(R.id.recycler_view_notification);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRvList.setLayoutManager(mLayoutManager);
        // The adapter starts empty and gets the RecyclerView; below it also gets this activity as
        // its pagination listener, which is how onPaginateData is reached.
        mNotificationListAdapter = new NotificationListAdapter(mContext, new ArrayList<Notification>(), mRvList);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(Constant.ITEM_IN_TIME_MS);
        itemAnimator.setChangeDuration(Constant.ITEM_IN_TIME_MS);
        mRvList.setItemAnimator(itemAnimator);
        mRvList.setAdapter(mNotificationListAdapter);
        mNotificationListAdapter.setmPaginationListener(this);
        // A page that failed is asked for again when the user next drags the list. The adapter
        // stays locked until then, so a failure does not repeat the request at once.
        mRvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mLoadMoreFailed) {
                    mLoadMoreFailed = false;
                    onPaginateData();
                }
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mViewNoInternet = findViewById(R.id.layout_no_internet);
        mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
        mBtnTryAgain.setOnClickListener(this);
    }

    // clear all the notifications in the panel
    private void clearNotifications() {
        // onCreate already runs on the UI thread, so runOnUiThread executes this at once instead
        // of posting it. The key is removed after the loop so the next opening starts with an
        // empty id list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*
                Get the list of notification ids and call the function one by one
                Once done clear that list
                 */
                for (int nid : PrefManager.getSharePref().getAIntList("list_notification")) {
                    //clear each notification
                    NotificationUtils.clearNotifications(mContext, nid);
                }
                //clear that list : as all notification are cleared
                PrefManager.getSharePref().removeAKey("list_notification");
            }
        });
    }

    private void initPresenter() {
        mNotificationListPresenter = new NotificationListPresenter(mContext, this, new NotificationListImplementation());
        /*
        As first thing validate the access token.
        This also moves forward the operation
         */
        mNotificationListPresenter.isValidToken();
    }

    /**
     * A null paginate leaves the previous totals in place, so onPaginateData keeps using the last
     * known values.
     */
    private void manipulateData(Paginate paginate) {

        if (paginate != null) {
            mCurrent = paginate.getCurrent_page();
            mTotal = paginate.getTotal();
            mPerPage = paginate.getPer_page();
        }
    }

    /**
     * A null or empty list, on any page, clears every row and shows the no-item view. Otherwise
     * the items are appended and setLoaded unlocks the adapter so it can ask for the next page.
     */
    private void bindData(List<Notification> data) {

        if (data != null) {

            //set the recycler view visible
            if (mRvList.getVisibility() == View.GONE) mRvList.setVisibility(View.VISIBLE);

            //hide the no internet layout
            if (mViewNoInternet.getVisibility() == View.VISIBLE || mViewNoInternet.getVisibility() == View.INVISIBLE)
                mViewNoInternet.setVisibility(View.GONE);

            if (data.isEmpty()) {
                mNotificationListAdapter.removeAll();
                mNotificationListAdapter.showNoItem();
            } else {
                /*
                first remove progress and remove item loading indicator
                then add items
                 */
                mNotificationListAdapter.removeItem();
                mNotificationListAdapter.addItems(data);
                mNotificationListAdapter.setLoaded();
            }
        } else {
            //shows empty view when there is no data
            mNotificationListAdapter.removeAll();
            mNotificationListAdapter.showNoItem();
        }
    }

    /**
     * Acts only while a next page is in flight, so failures of the first load leave paging alone.
     * Stepping mCurrent back makes the retry ask for the same page: page 3 fails, mCurrent goes
     * from 3 to 2, and the next onPaginateData asks for 3 again.
     */
    private void cancelLoadMore() {
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mLoadMoreFailed = true;
            mCurrent--;
            mNotificationListAdapter.removeItem();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        /*
        Open the landing screen when this was the only activity on the stack
         */
        if (App.getInstance().getActivityStack().size() <= 1) {
            Intent intent = new Intent(this, LandingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key, including the
            // landing-screen fallback.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_try_again) {
            mViewNoInternet.setVisibility(View.GONE);
            // After a retry succeeds the presenter calls onConnectedToInternet, which starts again
            // from token validation.
            mNotificationListPresenter.retryToConnectInternet();
        }
    }

    @Override
    public void onNoInternet(String action) {
        // Any in-flight next page is rolled back first. A null action swaps the list and spinner
        // for the full-screen offline layout with its retry button, while the list action keeps
        // the loaded rows and only shows a toast.
        cancelLoadMore();
        if (action == null) {
            if (mRvList.getVisibility() == View.VISIBLE || mRvList.getVisibility() == View.INVISIBLE)
                mRvList.setVisibility(View.GONE);
            if (mProgressBar.getVisibility() == View.VISIBLE || mProgressBar.getVisibility() == View.INVISIBLE)
                mProgressBar.setVisibility(View.GONE);
            if (mViewNoInternet.getVisibility() == View.GONE)
                mViewNoInternet.setVisibility(View.VISIBLE);
        } else if (action.equalsIgnoreCase("action_notification_list")) {
            Utils.showShortToast(mContext, getString(R.string.msg_no_internet));
        }
    }

    @Override
    public void onConnectedToInternet() {
        mNotificationListPresenter.isValidToken();
    }

    @Override
    public void onShowProgress(String action) {

        if (mProgressBar.getVisibility() == View.GONE) mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {

        if (mProgressBar.getVisibility() == View.VISIBLE || mProgressBar.getVisibility() == View.INVISIBLE)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onValidAccessToken(String action) {
        // Whatever action is passed, a valid token starts over at page 1 with
        // Constant.PAGINATION_LIMIT_20 items, using the id stored under "pk4".
        mNotificationListPresenter.getNotificationListList(
                PrefManager.getSharePref().getAString("pk4", null),
                String.valueOf(Constant.PAGINATION_LIMIT_20),
                1,
                true,
                "action_notification_list");
    }

    @Override
    public void onAuthenticationFailed() {
        /*
        user must have been logged out
        */
        LogoutHandler logoutHandler = new LogoutHandler(this);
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
    public void onGetNotificationListError(String message) {
        // Rolls back a failed next page so that the next drag retries it.
        cancelLoadMore();
        Utils.showShortToast(mContext, message);
    }

    @Override
    public void onGetNotificationListSuccess(NotificationData notificationData) {

        // Cleared before binding so that a later error callback does not roll back a page that did
        // arrive.
        mIsLoadingMore = false;
        manipulateData(notificationData.getPaginate());
        bindData(notificationData.getNotifications());
    }

    @Override
    public void onPaginateData() {

        // Nothing is paged until a success has set mTotal.
        if (mTotal > 0) {
            mCurrent++;

            int page;

            // Page count is mTotal / mPerPage rounded up: 45 items at 20 per page gives 45 % 20 =
            // 5, so 2 + 1 = 3 pages, while 40 items gives exactly 2.
            if (mTotal % mPerPage != 0) {
                page = (mTotal / mPerPage) + 1;
            } else {
                page = (mTotal / mPerPage);
            }

            // Past the last page nothing is requested, but mCurrent stays raised: with 3 pages, a
            // call at mCurrent 3 leaves it at 4.
            if (mCurrent <= page) {
                // Add progress item. It comes before the request, because an offline check answers
                // through onNoInternet before getNotificationListList returns.
                mNotificationListAdapter.addItem(null);
                mIsLoadingMore = true;
                mNotificationListPresenter.getNotificationListList(
                        PrefManager.getSharePref().getAString("pk4", null),
                        String.valueOf(Constant.PAGINATION_LIMIT_20),
                        mCurrent,
                        false,
                        "action_notification_list");
            }
        }
    }
}
