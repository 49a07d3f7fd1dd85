/*
 * Drives a lottery screen. It holds the number of tickets the user is about to buy, prices them
 * from stored preferences, and publishes the count and cost as strings. It also counts down to the
 * lottery's end and sends buy, boost and reward-claim requests through Retrofit. Every outcome is
 * reported as a LotteryState on one LiveData that getStateMutableLiveData creates lazily, so a
 * caller must obtain that LiveData before buyTicket, the timer or any request method runs, since
 * they all write to it. Successful purchases and credit prizes update the stored ticket count and
 * the total credit, the latter through CreditPresenter.
 */
package com.norrador.ggtalk.lottery.view_models;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.lottery.LotteryState;
import com.norrador.ggtalk.lottery.LotteryUtils;
import com.norrador.ggtalk.lottery.RewardType;
import com.norrador.ggtalk.lottery.models.buy_ticket.BuyTicketResponse;
import com.norrador.ggtalk.lottery.models.claim_reward.RewardClaimResponse;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LotteryTransactionVM extends ViewModel {

    /**
     * Tickets chosen for the next purchase, kept at 1 or more by decrementTicketCount. This is
     * separate from the stored count of tickets already bought, which getTicketCount returns.
     */
    private int ticketCount = 1;
    /**
     * Cost of ticketCount tickets, recomputed only by setData, so it stays 0 until the increment,
     * decrement or reset method has run.
     */
    private float requiredCredit = 0;
    /**
     * Credit read from preferences by the last buyTicket call; the purchase callback subtracts the
     * bought credit from this snapshot.
     */
    private float creditAvailable = 0;
    private MutableLiveData<String> ticketCountLiveData = new MutableLiveData<>();
    private MutableLiveData<String> creditLiveData = new MutableLiveData<>();
    /**
     * Created on first access by getLotteryTimeLeftLiveData, which also starts the countdown.
     */
    private MutableLiveData<String> lotteryTimeLeftLiveData;
    /**
     * Created lazily by getStateMutableLiveData, yet dereferenced without a null check by
     * buyTicket, the request methods and the timer's onFinish.
     */
    private MutableLiveData<LotteryState> stateMutableLiveData;
    private LotteryState baseLotteryState;
    private LotteryState dialogState;
    /**
     * Kept so onCleared can cancel it; otherwise the countdown keeps running after the ViewModel
     * is cleared.
     */
    private CountDownTimer countDownTimer;


    /**
     * Set only when claimLotteryReward receives a credit prize; in any other case it keeps its
     * earlier value or null.
     */
    private String winMessage;
    private String shareMessage;

    public LotteryTransactionVM() {
        super();
    }

    /**
     * Reads the stored number of purchased tickets (0 if none was saved), not the ticketCount
     * field; the purchase callback adds the bought tickets to this value.
     */
    public int getTicketCount() {
        // ticket count from sp
        return PrefManager.getSharePref().getAInt("lottery_ticket_count", 0);
    }

    /**
     * Has no upper bound; each call reposts both the count and the cost.
     */
    public void incrementTicketCount() {
        this.ticketCount++;
        setData();
    }

    /**
     * Keeps at least one ticket: at 1 it returns without posting anything.
     */
    public void decrementTicketCount() {
        if (ticketCount < 2)
            return;
        this.ticketCount--;
        setData();
    }

    //reset ticket count to 1
    public void resetTicketCount() {
        this.ticketCount = 1;
        setData();
    }

    /**
     * Multiplies the count by the stored price and posts both as strings, e.g. 3 tickets at 2.5
     * give 7.5; with no saved price the cost is 0. postValue allows this to run on any thread.
     */
    private void setData() {
        // ticket price:
        float ticketPrice = PrefManager.getSharePref().getAFloat("lottery_ticket_price", 0);
        this.requiredCredit = ticketCount * ticketPrice;

        ticketCountLiveData.postValue(String.valueOf(ticketCount));
        creditLiveData.postValue(String.valueOf(requiredCredit));
    }

    public LotteryState getBaseLotteryState() {
        return baseLotteryState;
    }

    public void setBaseLotteryState(LotteryState baseLotteryState) {
        this.baseLotteryState = baseLotteryState;
    }

    public LotteryState getDialogState() {
        return dialogState;
    }

    public void setDialogState(LotteryState dialogState) {
        this.dialogState = dialogState;
    }

    public String getWinMessage() {
        return winMessage;
    }

    private void setWinMessage(String winMessage) {
        this.winMessage = winMessage;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    private void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    /**
     * this method checks if there is sufficient credit to buy lottery tickets
     */
    public void buyTicket() {
        creditAvailable = PrefManager.getSharePref().getAFloat("total_credit", 0);
        // Compares against requiredCredit as last computed by setData: with 10 credits and 7.5
        // required the request is sent, with 5 credits it is not.
        if (creditAvailable >= requiredCredit) {
            // fire end point
            buyTicketEndPoint();
        } else {
            // not enough credit:
            stateMutableLiveData.setValue(LotteryState.Not_Enough_Credit);
        }
    }

    /**
     * The LiveData is built lazily, so the countdown starts only once per ViewModel, on first
     * access.
     */
    public MutableLiveData<String> getLotteryTimeLeftLiveData() {
        if (lotteryTimeLeftLiveData == null) {
            lotteryTimeLeftLiveData = new MutableLiveData<>();
            updateLotteryTime();
        }
        return lotteryTimeLeftLiveData;
    }

    private void updateLotteryTime() {
        long endTime = LotteryUtils.getCurrentLotteryExpireTimeInLong();
        // Counts down from the value LotteryUtils returns, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(endTime, 1000) {
            @Override
            public void onTick(long l) {
                // Recomputes the text from LotteryUtils on each tick rather than using the millis
                // argument.
                String timeLeft = LotteryUtils.getCurrentLotteryExpireTime();
                lotteryTimeLeftLiveData.postValue(timeLeft);
            }

            @Override
            public void onFinish() {

                final boolean expired = LotteryUtils.hasLotteryExpired(PrefManager.getSharePref().getALong("current_lottery_end_time", 0));
                final int tickets = PrefManager.getSharePref().getAInt("lottery_ticket_count", 0);
                // Only an expired lottery with at least one stored ticket yields
                // Ended_And_Had_Tickets; an unexpired lottery, or 0 tickets, falls through to
                // Ended_And_No_Tickets.
                if (expired && tickets > 0) {
                    String timeLeft = LotteryUtils.getCurrentLotteryExpireTime();
                    lotteryTimeLeftLiveData.postValue(timeLeft);
                    stateMutableLiveData.postValue(LotteryState.Ended_And_Had_Tickets);
                } else {
                    stateMutableLiveData.postValue(LotteryState.Ended_And_No_Tickets);
                }
            }
        };
        countDownTimer.start();

    }

    public String getLotteryTitle() {
        return PrefManager.getSharePref().getAString("current_lottery_title", "");
    }

    public float getCurrentCreditCount() {
        return PrefManager.getSharePref().getAFloat("total_credit", 0f);
    }


    private void buyTicketEndPoint() {
        // setValue throws when called off the main thread, so buyTicket must be called on it.
        stateMutableLiveData.setValue(LotteryState.Purchase_Start);

        String userId = PrefManager.getSharePref().getAString("pk4", "");
        String apkKey = PrefManager.getSharePref().getAString("pk6", "");
        String lotteryId = PrefManager.getSharePref().getAString("current_lottery_id", "");
        // Copied now so that changing the count while the request is in flight does not alter what
        // the callback records.
        final int boughtTicketCount = ticketCount;
        final float boughtCredit = requiredCredit;
        String numberOfTickets = String.valueOf(boughtTicketCount);
        String refCardNumber = "0";


        ApiCall api = ApiClient.getClientForLottery().create(ApiCall.class);
        Call<BuyTicketResponse> call = api.buyTicket(userId, apkKey, lotteryId, numberOfTickets, refCardNumber);
        call.enqueue(new Callback<BuyTicketResponse>() {
            @Override
            public void onResponse(@NonNull Call<BuyTicketResponse> call, @NonNull Response<BuyTicketResponse> response) {
                BuyTicketResponse body = response.body();
                // A body without the sell-ticket part counts as a failure even when the HTTP
                // status is successful.
                if (!response.isSuccessful() || body == null || body.getSellTicket() == null) {
                    stateMutableLiveData.setValue(LotteryState.Purchase_Failed);
                    return;
                }

                // For example, 2 stored tickets plus 3 bought give 5, and 10 available credits
                // minus 7.5 spent leave 2.5, which is saved through CreditPresenter.
                int newTicketCount = getTicketCount() + boughtTicketCount;
                float newCredit = creditAvailable - boughtCredit;
                //buyTicketSuccess
                PrefManager.getSharePref().saveAInt("lottery_ticket_count", newTicketCount);
                CreditPresenter.getInstance().saveTotalCreditsAndFireBus(newCredit);
                stateMutableLiveData.setValue(LotteryState.Purchase_Success);

            }

            @Override
            public void onFailure(@NonNull Call<BuyTicketResponse> call, @NonNull Throwable t) {
                stateMutableLiveData.setValue(LotteryState.Purchase_Failed);
            }
        });
    }

    /**
     * Posts Boost_Start, then Boost_Success for any successful response with a body and
     * Boost_Failed otherwise; the body's contents are never examined.
     */
    public void boostLotteryWinningChance() {
        stateMutableLiveData.postValue(LotteryState.Boost_Start);

        final String token = PrefManager.getSharePref().getAString("pk4", "");
        final String userId = PrefManager.getSharePref().getAString("pk6", "");
        final String lotteryId = PrefManager.getSharePref().getAString("current_lottery_id", "");

        ApiCall api = ApiClient.getClientForLottery().create(ApiCall.class);
        Call<BuyTicketResponse> call = api.boostWinningChance(token, userId, lotteryId);
        call.enqueue(new Callback<BuyTicketResponse>() {
            @Override
            public void onResponse(@NonNull Call<BuyTicketResponse> call, @NonNull Response<BuyTicketResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    stateMutableLiveData.postValue(LotteryState.Boost_Failed);
                    return;
                }
                stateMutableLiveData.postValue(LotteryState.Boost_Success);
            }

            @Override
            public void onFailure(@NonNull Call<BuyTicketResponse> call, @NonNull Throwable t) {
                stateMutableLiveData.postValue(LotteryState.Boost_Failed);
            }
        });
    }

    /**
     * Asks the server for this user's result in the current lottery and maps the response status
     * to a state.
     */
    public void claimLotteryReward() {
        stateMutableLiveData.postValue(LotteryState.Reward_Claim_Start);
        String token = PrefManager.getSharePref().getAString("pk4", "");
        String userId = PrefManager.getSharePref().getAString("pk6", "");
        String lotteryId = PrefManager.getSharePref().getAString("current_lottery_id", "");

        ApiCall api = ApiClient.getClientForLottery().create(ApiCall.class);
        Call<RewardClaimResponse> call = api.claimReward(token, userId, lotteryId);
        call.enqueue(new Callback<RewardClaimResponse>() {
            @Override
            public void onResponse(@NonNull Call<RewardClaimResponse> call, @NonNull Response<RewardClaimResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    stateMutableLiveData.postValue(LotteryState.Reward_Claim_Failed);
                    return;
                }
                // Status 0 maps to Lottery_Not_Drawn and 1 to a claim result. Any other status
                // posts nothing, so observers are left at Reward_Claim_Start.
                switch (response.body().getStatus()) {
                    case 0:
                        stateMutableLiveData.postValue(LotteryState.Lottery_Not_Drawn);
                        break;
                    case 1:
                        // Only a prize of type CREDIT is credited; a missing prize or any other type
                        // counts as no prize.
                        if (response.body().getPrizeInfo() != null && response.body().getPrizeInfo().getType() == RewardType.CREDIT) {
                            // credit prize: add it to the user's available credit
                            float prize = Float.valueOf(response.body().getPrizeInfo().getValue());
                            // Adds the prize to the stored total before the messages are built,
                            // e.g. 10 stored plus a prize of 5 saves 15.
                            increaseCreditCount(prize);

                            String winningAmount = App.getInstance().getBaseContext().getString(R.string.format_credits, prize);
                            String winText = App.getInstance().getBaseContext().getString(R.string.you_have_won_x, winningAmount);
                            // set winning prize:
                            setWinMessage(winText);
                            // referral code:
                            ReferralData data = (ReferralData) PrefManager.getSharePref().getAnObject("referral_code", ReferralData.class);
                            // With no cached referral data, the share text gets an empty code.
                            String referralCode = data != null ? data.getData().getReferralCode() : "";
                            // set sharing message:
                            String shareText = App.getInstance().getBaseContext().getString(R.string.share_text_after_wining, winningAmount, AppConfig.APP_SHARE_URL, referralCode);
                            setShareMessage(shareText);

                            // Posted after both messages are set, so an observer reacting to this
                            // state can read getWinMessage and getShareMessage.
                            stateMutableLiveData.postValue(LotteryState.Reward_Claim_Success_With_Prize);

                        } else {
                            //no prize
                            stateMutableLiveData.postValue(LotteryState.Reward_Claim_Success_Without_Prize);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<RewardClaimResponse> call, @NonNull Throwable t) {
                stateMutableLiveData.postValue(LotteryState.Reward_Claim_Failed);
            }
        });
    }


    public MutableLiveData<String> getCreditLiveData() {
        return creditLiveData;
    }

    public MutableLiveData<String> getTicketCountLiveData() {
        return ticketCountLiveData;
    }


    /**
     * The first call creates the LiveData and posts the cached state from LotteryUtils, so the
     * initial value arrives asynchronously; later calls return the same instance.
     */
    public MutableLiveData<LotteryState> getStateMutableLiveData() {
        if (stateMutableLiveData == null) {
            stateMutableLiveData = new MutableLiveData<>();
            getCachedState();
        }
        return stateMutableLiveData;
    }

    private void getCachedState() {
        stateMutableLiveData.postValue(LotteryUtils.getLotteryState());
    }


    /**
     * Reads the stored total on each call instead of using creditAvailable, so it does not depend
     * on buyTicket having run.
     */
    private void increaseCreditCount(float withValue) {
        float creditCount = PrefManager.getSharePref().getAFloat("total_credit", 0f);
        creditCount += withValue;
        CreditPresenter.getInstance().saveTotalCreditsAndFireBus(creditCount);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // A timer exists only if getLotteryTimeLeftLiveData was called.
        if (countDownTimer == null)
            return;
        countDownTimer.cancel();
        countDownTimer = null;

    }
}
