/*
 * Requests one page of blocked entries through the shared Retrofit ApiCall service and passes the
 * parsed BlockedBundle data, or an error string, to the caller's BlockListListener. The request is
 * enqueued, so getBlockList returns at once and the listener is called later from the Retrofit
 * callback.
 */
package com.norrador.ggtalk.more.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.blockedlist.BlockedBundle;
import com.norrador.ggtalk.more.interfaces.BlockListInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one page of the block list at the given page and reports the result to the listener.
 * Every failure path gives the same generic error string, and any error detail from the server is
 * dropped.
 */
public class BlockListImplementation implements BlockListInterface {

    /**
     * Log tag built from the class's simple name, shared by both callbacks.
     */
    private String TAG = BlockListImplementation.class.getSimpleName();

    @Override
    public void getBlockList(String token, String limit, int page, final BlockListListener blockListListener) {
        // A fresh ApiCall service is created on every call from the client returned by
        // ApiClient.getClient().
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        Call<BlockedBundle> call = apiCall.getBlockList(token,limit,page);
        // This builds a second Call with the same arguments only to read its request URL for the
        // log. The call that is enqueued is the one created just above, and this one is never
        // executed.
        Log.e(TAG, "_log : getBlockList : url : " + apiCall.getBlockList(token,limit,page).request().url().toString());
        call.enqueue(new Callback<BlockedBundle>() {
            @Override
            public void onResponse(Call<BlockedBundle> call, Response<BlockedBundle> response) {
                Log.e(TAG, "_log : response Code: " + response.code());
                // Retrofit leaves body() null for non-2xx responses, so those are reported as
                // an error.
                if (response.body() != null) {
                    Log.e(TAG, "_log : response : " + response.body().toString());
                    // A null status, or one that Utils.isValidString rejects, goes to the else
                    // branch and reports the generic error.
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            blockListListener.onBlockListSuccess(response.body().getData());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // The status is compared ignoring case. Any valid status other than
                            // success or error reaches neither listener method.
                            blockListListener.onBlockListError(App.getInstance().getString(R.string.error_something_wrong));
                        }
                    } else {
                        blockListListener.onBlockListError(App.getInstance().getString(R.string.error_something_wrong));
                    }
                } else {
                    blockListListener.onBlockListError(App.getInstance().getString(R.string.error_something_wrong));
                }
            }

            @Override
            public void onFailure(Call<BlockedBundle> call, Throwable t) {
                // Retrofit calls onFailure, not onResponse, for network errors and for bodies that
                // cannot be converted.
                blockListListener.onBlockListError(App.getInstance().getString(R.string.error_something_wrong));
            }
        });
    }
}
