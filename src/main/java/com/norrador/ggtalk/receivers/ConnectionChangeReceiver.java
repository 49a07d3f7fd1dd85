/*
 * Reacts to network connectivity broadcasts by posting an OnConnectionChange event on the default
 * EventBus with the current availability. When online it also starts GetTimeTask if TrueTime is
 * not yet initialized. From the second broadcast on, it also retries loading AppConfig, credits
 * and purchasable items that are not loaded yet and not already being requested. registerReceiver
 * and unRegisterReceiver check a flag, so calling either one twice does nothing the second time.
 */
package com.norrador.ggtalk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.norrador.ggtalk.asynctasks.GetTimeTask;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.receivers.busmodel.OnConnectionChange;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Utils;
import com.instacart.library.truetime.TrueTime;

import org.greenrobot.eventbus.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Tracks registration so a second unregister never reaches Context.unregisterReceiver, which
     * throws for a receiver that isn't registered.
     */
    private boolean isRegistered = false;

    /**
     * Counts broadcasts up to a cap of 2; see the update in onReceive.
     */
    private long changeCount = 0;


    public void registerReceiver(Context context, IntentFilter intentFilter) {
        if(!isRegistered) {
            context.registerReceiver(this,intentFilter);
            isRegistered = true;
        }
    }


    public void unRegisterReceiver(Context context) {


        if(isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }


    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        // Increments until 2, then holds. The first broadcast goes 0 to 1, so the reload block
        // below is skipped. The second goes 1 to 2, and every later one stays at 2, so the reloads
        // run.
        changeCount = changeCount > 1 ? changeCount : ++changeCount;

        if (Utils.isConnectionAvailable(context)) {

            EventBus.getDefault().post(new OnConnectionChange(true));

            if(!TrueTime.isInitialized())
                new GetTimeTask().execute();

            if(changeCount > 1) {


                    boolean isUpdatedPlayService = Utils.isPlayServiceUpdated();
                    // AppConfig is checked only when Play services is up to date and the config is
                    // still not loaded.
                    if (!AppConfig.getInstance().isLoaded() && isUpdatedPlayService) {
                        AppConfig.getInstance().check(null);
                    }


                // Both loads below need a non-empty "pk4" value, and each is skipped when its data
                // is already loaded or a request is in flight.
                String rawGgId = PrefManager.getSharePref().getAString("pk4", "");
                /*Load Credits when there is no Credits Loaded*/
                if (!TextUtils.isEmpty(rawGgId) && !CreditPresenter.getInstance().isTotalCreditUpdated() && !CreditPresenter.getInstance().isTotalCreditUpdateInCall()) {
                    CreditPresenter.getInstance().loadAvailableCredits(PrefManager.getSharePref().getAString("pk6", ""), rawGgId);
                }

                if (!TextUtils.isEmpty(rawGgId) && !CreditPresenter.getInstance().isPurchasableItemsLoaded() && !CreditPresenter.getInstance().isPurchasableItemsLoadInCall()) {
                    CreditPresenter.getInstance().loadPurchasableItems();
                }


            }
        } else
            EventBus.getDefault().post(new OnConnectionChange(false));
    }
}
