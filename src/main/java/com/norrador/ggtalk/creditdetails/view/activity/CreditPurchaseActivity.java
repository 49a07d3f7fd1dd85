/*
 * Lists purchasable credit items and lets the user buy one. On creation it sets up the toolbar and
 * recycler, then reads the item list cached in preferences; if that is null or empty it asks the
 * presenter to load items, and a successful load re-enters the same setup through onItemsLoaded.
 * With items in hand it collects their SKUs, shows the list only when every item already has a
 * price, and connects the billing manager. After connecting it queries in-app SKU details on the
 * UI thread, copies changed prices into the models by position, saves the list and refreshes the
 * adapter.
 */
package com.norrador.ggtalk.creditdetails.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.android.billingclient.api.SkuDetails;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.creditdetails.listeners.PurchasableItemsLoadListener;
import com.norrador.ggtalk.creditdetails.models.PurchasableItemModel;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.BillingManager;
import com.norrador.ggtalk.creditdetails.view.adapter.PurchaseItemsRecyclerAdapter;
import com.norrador.ggtalk.itemdecor.VerticalSpaceDecoration;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class CreditPurchaseActivity extends BaseActivity implements
        PurchasableItemsLoadListener,
        BillingManager.BillingListener,
        PurchaseItemsRecyclerAdapter.PurchaseItemClickListener {
    /**
     * SKUs in the same order as purchasableItemModels, so fetched details can be matched back by
     * index.
     */
    private List<String> skuList;
    private BillingManager billingManager;
    private ArrayList<PurchasableItemModel> purchasableItemModels;
    private PurchaseItemsRecyclerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_credits);
        setUpActionBar();
        initView();
        initializePurchasableData();
    }


    /**
     * If the presenter load fails, onItemsLoaded does nothing, so billing is never set up and
     * billingManager stays null.
     */
    private void initializePurchasableData() {
        purchasableItemModels = PrefManager.getSharePref().getPurchasableItemList("purchasable_items");
        if (purchasableItemModels == null || purchasableItemModels.isEmpty()) {
            CreditPresenter.getInstance().loadPurchasableItems(this);
        } else {
            initializeBillingManager();
        }
    }

    private void initializeBillingManager() {
        skuList = new ArrayList<>();
        // Becomes false if any item lacks a price; e.g. three cached items with one empty price
        // leave the list unshown until fetched prices arrive, though all three SKUs are still
        // queried.
        boolean isPriceDataPresent = true;

        for (PurchasableItemModel model : purchasableItemModels) {
            if (TextUtils.isEmpty(model.getPrice())) {
                isPriceDataPresent = false;
            }
            skuList.add(model.getSku());
        }

        if (isPriceDataPresent) {
            adapter.setData(purchasableItemModels);
        }

        billingManager = BillingManager.newBuilder(this)
                .setBillingListener(this)
                .build();

        // The manager reports the connection through onBillingClientConnected, which starts the
        // price query.
        billingManager.startConnection();
    }

    private void setUpActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_credit_purchase));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void initView() {
        RecyclerView purchaseItemRecycler = (RecyclerView) findViewById(R.id.rl_credit_purchase_items);
        purchaseItemRecycler.setLayoutManager(new LinearLayoutManager(this));
        purchaseItemRecycler.addItemDecoration(new VerticalSpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.dp16), getResources().getDimensionPixelOffset(R.dimen.dp13)));

        // The adapter is built before any item data exists, using the count saved in preferences,
        // or 0 on first run.
        int purchasableItemCount = PrefManager.getSharePref().getAInt("purchasable_item_count", 0);
        adapter = new PurchaseItemsRecyclerAdapter(this, purchasableItemCount);
        purchaseItemRecycler.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity closes before items were loaded and billing was set up.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public void onBillingClientConnected() {
        // Posted to the UI thread so the query and the model and adapter updates that follow run
        // on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPurchasableItemsPrice();
            }
        });
    }

    private void loadPurchasableItemsPrice() {
        billingManager.querySkuDetailsAsync("inapp", skuList);
    }

    @Override
    public void onSkuDetailsFetched(final int responseCode, final List<SkuDetails> skuDetailsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 is the billing library's OK response code
                if (responseCode == 0) {
                    // Prices are paired by position, so the i-th detail updates the i-th model;
                    // when the counts differ nothing is updated or saved.
                    if (skuDetailsList.size() == purchasableItemModels.size()) {
                        boolean hasNewValue = false;
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            if ( !TextUtils.equals(purchasableItemModels.get(i).getPrice(), skuDetailsList.get(i).getPrice()) ) {
                                purchasableItemModels.get(i).setPrice(skuDetailsList.get(i).getPrice());
                                hasNewValue = true;
                            }
                        }

                        // Saved even when nothing changed, so the next launch finds every price
                        // present and shows the list at once; the adapter is refreshed only when a
                        // price changed.
                        PrefManager.getSharePref().savePurchasableItemList("purchasable_items", purchasableItemModels);

                        if (hasNewValue) {
                            adapter.setData(purchasableItemModels);
                        }
                    }


                }
            }
        });
    }

    @Override
    public void onPurchaseItemClicked(String skuId, String sku) {
        // Passes this activity with the clicked item's skuId and sku to the manager, which runs
        // the purchase flow.
        billingManager.initiatePurchaseFlow(this, skuId, sku);
    }

    @Override
    public void onItemsLoaded(boolean successfullyLoaded) {
        // A successful load has stored the items in preferences, so running the setup again now
        // finds them and connects billing.
        if (successfullyLoaded) {
            initializePurchasableData();
        }
    }
}
