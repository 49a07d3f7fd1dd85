/*
 * Lists the user's blocked contacts and lets them unblock one, with every network call started by
 * a token check in BlockListPresenter. The presenter reports back through the view interface with
 * a tag: "action_block_page" leads to fetching the first page of the list, and "action_unblock"
 * leads to sending the unblock request. Tapping a row stores its position and profile id, then
 * shows a confirm dialog; its positive button starts the unblock, and on success the row at the
 * stored position is removed. With no connection, the list gives way to a retry view whose button
 * asks the presenter to reconnect, which again runs the token check.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.more.adapter.BlockedContactAdapter;
import com.norrador.ggtalk.more.entity.Paginate;
import com.norrador.ggtalk.more.entity.blockedlist.BlockedData;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.implementation.BlockListImplementation;
import com.norrador.ggtalk.more.implementation.ContactManageImplementation;
import com.norrador.ggtalk.more.interfaces.BlockListViewInterface;
import com.norrador.ggtalk.more.interfaces.PaginationListener;
import com.norrador.ggtalk.more.presenter.BlockListPresenter;
import com.norrador.ggtalk.more.utils.Constant;
import com.norrador.ggtalk.more.utils.Popup;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class BlockedContactActivity extends BaseActivity implements View.OnClickListener,
        PaginationListener, BlockListViewInterface, BlockedContactAdapter.BlockedItemClickListener, Popup.DialogClickListener {

    private String TAG = BlockedContactActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private RecyclerView mRvList;
    private BlockedContactAdapter mBlockedContactAdapter;

    private View mViewNoInternet;
    private Button mBtnTryAgain;
    private ProgressBar mProgressBar;

    private Context mContext;

    private BlockListPresenter mBlockListPresenter;

    /**
     * mPosition and mBlockContactProfileId hold the row last tapped, so the unblock request and
     * the later removal both use it; a new tap overwrites them before the first request returns.
     */
    private int mPosition;
    private String mBlockContactProfileId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_contact);

        setupToolbar();

        // init must run before initPresenter, because the presenter starts a token check right
        // away and its callbacks use the views and adapter set up in init.
        init();

        initPresenter();

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBlockListPresenter is only created in onCreate, so this relies on onCreate having
        // completed.
        mBlockListPresenter.destroy();
    }



    private void setupToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.msg_blocked_contacts));

    }

    private void init() {
        mContext = this;
        mRvList = (RecyclerView)findViewById(R.id.recycler_view_blocked_contact);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRvList.setLayoutManager(layoutManager);

        // The adapter starts with an empty list and this activity as its row click listener; rows
        // only arrive later through bindData.
        mBlockedContactAdapter = new BlockedContactAdapter(mContext, new ArrayList<>(), mRvList, this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(Constant.ITEM_IN_TIME_MS);
        itemAnimator.setChangeDuration(Constant.ITEM_IN_TIME_MS);

        mRvList.setItemAnimator(itemAnimator);
        mRvList.setAdapter(mBlockedContactAdapter);

        mBlockedContactAdapter.setmPaginationListener(this);

        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

        mViewNoInternet = findViewById(R.id.layout_no_internet);

        mBtnTryAgain = (Button)findViewById(R.id.btn_try_again);

        mBtnTryAgain.setOnClickListener(this);
    }

    private void initPresenter() {
        mBlockListPresenter = new BlockListPresenter(mContext, this, new BlockListImplementation(), new ContactManageImplementation());
        mBlockListPresenter.isValidToken("action_block_page");
    }

    private void manipulateData(Paginate paginate) {

    }

    /**
     * A null list leaves the screen as it was. Otherwise the list is shown and the retry view
     * hidden, then an empty list clears the adapter and shows its no-item state, while a non-empty
     * one calls removeItem before adding the rows and then setLoaded.
     */
    private void bindData(List<Data> blockedContactList) {
        if (blockedContactList != null) {
            if (mRvList.getVisibility() == View.GONE) {
                mRvList.setVisibility(View.VISIBLE);
            }
            if (mViewNoInternet.getVisibility() == View.VISIBLE || mViewNoInternet.getVisibility() == View.INVISIBLE) {
                mViewNoInternet.setVisibility(View.GONE);
            }
            if (blockedContactList.isEmpty()) {
                mBlockedContactAdapter.removeAll();
                mBlockedContactAdapter.showNoItem();
                return;
            }
            mBlockedContactAdapter.removeItem();
            mBlockedContactAdapter.addItems(blockedContactList);
            mBlockedContactAdapter.setLoaded();
        }
    }





    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_try_again:
                // The retry view is hidden before retrying; if the connection is still down,
                // onNoInternet shows it again.
                mViewNoInternet.setVisibility(View.GONE);
                mBlockListPresenter.retryToConnectInternet("action_block_page");
                break;


        }

    }

    @Override
    public void onNoInternet(String who) {
        // Only a failed page load replaces the screen with the retry view; a failure for any other
        // tag, such as an unblock, just shows a toast and keeps the list.
        if (who.equalsIgnoreCase("action_block_page")) {
            if (mRvList.getVisibility() == View.VISIBLE || mRvList.getVisibility() == View.INVISIBLE) {
                mRvList.setVisibility(View.GONE);
            }
            if (mProgressBar.getVisibility() == View.VISIBLE
                    || mProgressBar.getVisibility() == View.INVISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mViewNoInternet.getVisibility() == View.GONE) {
                mViewNoInternet.setVisibility(View.VISIBLE);
            }

        } else {
            Utils.showShortToast(mContext,getString(R.string.msg_no_internet));
        }
    }

    @Override
    public void onConnectedToInternet() {
        mBlockListPresenter.isValidToken("action_block_page");
    }

    @Override
    public void onShowProgress(String who) {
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
    public void onValidAccessToken(String who) {
        if (who.equals("action_block_page")) {
            // Loads page 1 with Constant.PAGINATION_LIMIT as a string, using the stored "pk4"
            // value, and tags the request "action_block_list".
            mBlockListPresenter.getBlockList(PrefManager.getSharePref().getAString("pk4", null), String.valueOf(Constant.PAGINATION_LIMIT),  1, true, "action_block_list");
        } else if (who.equals("action_unblock")) {
            // Sends the profile id saved in onBlockedItemClick with the status "unblocked".
            mBlockListPresenter.contactManage(PrefManager.getSharePref().getAString("pk4", null),mBlockContactProfileId,"unblocked", true);
        }

    }

    @Override
    public void onAuthenticationFailed() {
        // When authentication fails, the user is logged out.
        new LogoutHandler(this).makeLogout();
    }

    @Override
    public void onAuthenticationError() {
        Utils.showShortToast(mContext,getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {
        // An SSL handshake failure leads to an alert pointing to the device's date and time
        // settings.
        Utils.showDateTimeSettingsAlert(this);
    }

    @Override
    public void onInvalidProfileId() {
        Utils.showShortToast(mContext,getString(R.string.err_invalid_profile_id));
    }

    @Override
    public void onGetBlockListError(String error) {
        Utils.showShortToast(mContext,error);
    }

    @Override
    public void onGetBlockListSuccess(BlockedData data) {
        manipulateData(data.getPaginate());
        bindData(data.getBlock_contacts());
    }

    @Override
    public void onContactManageError(String error) {
        Utils.showShortToast(mContext,error);
    }

    @Override
    public void onContactManageSuccess(String success) {
        Utils.showShortToast(mContext,success);
        // Removes the row at the position saved when it was tapped, so the list updates without
        // reloading.
        mBlockedContactAdapter.removeBlockedItem(mPosition);
    }

    @Override
    public void onPaginateData() {

    }

    @Override
    public void onBlockedItemClick(int position, String profile_id) {
        Log.e(TAG, "_log : onBlockedItemClick : position : "+position+" || profile_id : "+profile_id);

        this.mPosition = position;
        this.mBlockContactProfileId = profile_id;

        // Nothing is sent yet; the request only starts from onPositiveButtonClick if the user
        // confirms.
        new Popup(mContext,true,true,getString(R.string.msg_unblock), this).showDialog(getString(R.string.msg_unblock_dialog_title),getString(R.string.msg_unblock_dialog_message));

    }


    @Override
    public void onPositiveButtonClick() {
        // The token is checked first; the unblock itself is sent from onValidAccessToken under the
        // "action_unblock" tag.
        mBlockListPresenter.isValidToken("action_unblock");
    }

    @Override
    public void onNegativeButtonClick() {

    }
}
