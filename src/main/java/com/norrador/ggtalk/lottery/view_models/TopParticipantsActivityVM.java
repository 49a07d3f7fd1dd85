/*
 * Loads the top participants of the current lottery once per ViewModel. The first call to
 * getTopParticipantsLD creates the LiveData and starts a Retrofit request, and its callback sets
 * the result, or null on any failure, so observers must treat null as an error.
 */
package com.norrador.ggtalk.lottery.view_models;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.norrador.ggtalk.lottery.models.top_participants.TopParticipants;
import com.norrador.ggtalk.lottery.models.top_participants.TopParticipantsResponse;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopParticipantsActivityVM extends ViewModel {
    private MutableLiveData<TopParticipants> topParticipantsLD;

    /**
     * Later calls return the same LiveData without a new request, so the data is not refreshed
     * while this ViewModel lives.
     */
    public MutableLiveData<TopParticipants> getTopParticipantsLD() {
        if (topParticipantsLD == null) {
            topParticipantsLD = new MutableLiveData<>();
            getTopParticipantsFromServer();
        }
        return topParticipantsLD;
    }

    private void getTopParticipantsFromServer() {
        final String token = PrefManager.getSharePref().getAString("pk4", "");
        final String lotteryId = PrefManager.getSharePref().getAString("current_lottery_id", "");
        ApiCall api = ApiClient.getClientForLottery().create(ApiCall.class);
        Call<TopParticipantsResponse> call = api.getTopParticipants(token, lotteryId);
        // Retrofit on Android delivers enqueue callbacks on the main thread, which the setValue
        // calls below require.
        call.enqueue(new Callback<TopParticipantsResponse>() {
            @Override
            public void onResponse(Call<TopParticipantsResponse> call, Response<TopParticipantsResponse> response) {
                // A non-successful HTTP response or an empty body gives null, as a failure does.
                topParticipantsLD.setValue(response.isSuccessful() && response.body() != null ? response.body().getTopParticipants() : null);
            }

            @Override
            public void onFailure(Call<TopParticipantsResponse> call, Throwable t) {
                // Network or conversion errors give the same null as an unsuccessful response.
                topParticipantsLD.setValue(null);
            }
        });
    }
}
