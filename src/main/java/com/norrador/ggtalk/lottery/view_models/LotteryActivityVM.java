/*
 * Loads the lottery information from the lottery API and turns it into a ViewState for the screen.
 * The first request for the view-state LiveData creates it and starts a fetch, and
 * resetLotteryData clears the stored lottery data and fetches again. Each fetch first posts
 * Progress. On a successful reply it writes the lottery fields into PrefManager, where
 * DailyLotteryVM later reads them, and then posts Empty, Daily_Lottery_Fragment or
 * Transaction_Lottery_Fragment.
 */
package com.norrador.ggtalk.lottery.view_models;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.lottery.LotteryUtils;
import com.norrador.ggtalk.lottery.ViewState;
import com.norrador.ggtalk.lottery.models.lottery_info.LotteryInfo;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LotteryActivityVM extends ViewModel {

    private MutableLiveData<ViewState> viewStateMutableLiveData;
    /**
     * Created eagerly and never posted to in this class, so observers can attach to it without
     * starting a network call.
     */
    private MutableLiveData<String> toolBarTitleMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<ViewState> getViewStateMutableLiveData() {
        if (viewStateMutableLiveData == null) {
            viewStateMutableLiveData = new MutableLiveData<>();
            getLotteryInfo();
        }
        return viewStateMutableLiveData;
    }


    public MutableLiveData<String> getToolBarTitleMutableLiveData() {
        return toolBarTitleMutableLiveData;
    }

    /**
     * Must run only after getViewStateMutableLiveData has created the LiveData, because
     * getLotteryInfo posts to it directly.
     */
    public void resetLotteryData() {
        Utils.resetLotteryData();
        getLotteryInfo();
    }

    private void getLotteryInfo() {
        // Posted before the request is queued, so the screen shows progress while the reply is
        // pending.
        viewStateMutableLiveData.postValue(ViewState.Progress);
        String token = PrefManager.getSharePref().getAString("pk4", "");
        String userId = PrefManager.getSharePref().getAString("pk6", "");
        String country = Utils.getUserCountryISO(App.getInstance());
        ApiClient.getClientForLottery()
                .create(ApiCall.class)
                .getLotteryInformation(token, userId, country)
                .enqueue(new Callback<LotteryInfo>() {
                    @Override
                    public void onResponse(@NonNull Call<LotteryInfo> call, @NonNull Response<LotteryInfo> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            LotteryInfo info = response.body();
                            // Every field is written before a state is posted, so anything that
                            // reacts to the new state reads this reply's values from PrefManager.
                            PrefManager.getSharePref().saveAString("current_lottery_id", info.getLottery().getId());
                            PrefManager.getSharePref().saveAInt("lottery_ticket_count", info.getLottery().getUserTicket());
                            PrefManager.getSharePref().saveAString("previous_lottery_id", info.getLottery().getPreviousLotteryId());
                            PrefManager.getSharePref().saveAFloat("lottery_ticket_price", info.getLottery().getTicketPrice());
                            // String.valueOf turns a null title into the text null rather than
                            // storing null.
                            PrefManager.getSharePref().saveAString("current_lottery_title", String.valueOf(info.getLottery().getTitle()));
                            PrefManager.getSharePref().saveAnObject("current_lottery_images", info.getLottery().getImages());
                            PrefManager.getSharePref().saveAnObject("lottery_prev_winners", info.getLottery().getPreviousWinners());
                            // The end time text is parsed by calculateExpireTime with the given
                            // pattern and stored as a long.
                            PrefManager.getSharePref().saveALong("current_lottery_end_time", LotteryUtils.calculateExpireTime(info.getLottery().getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                            setViewStateMutableLiveData(false);
                        } else
                            setViewStateMutableLiveData(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<LotteryInfo> call, @NonNull Throwable t) {
                        setViewStateMutableLiveData(true);
                    }
                });
    }

    /**
     * When isEmpty is true, from a failed call or from a reply that was unsuccessful or had no
     * body, the result is always Empty. Otherwise a non-empty previous lottery takes priority and
     * gives Daily_Lottery_Fragment. Transaction_Lottery_Fragment is chosen only when there is no
     * previous lottery and canParticipate is true, and Empty when neither holds.
     */
    private void setViewStateMutableLiveData(boolean isEmpty) {
        if (isEmpty)
            viewStateMutableLiveData.postValue(ViewState.Empty);
        else if (!LotteryUtils.isPreviousLotteryEmpty())
            viewStateMutableLiveData.postValue(ViewState.Daily_Lottery_Fragment);
        else if (LotteryUtils.canParticipate())
            viewStateMutableLiveData.postValue(ViewState.Transaction_Lottery_Fragment);
        else
            viewStateMutableLiveData.postValue(ViewState.Empty);
    }
}
