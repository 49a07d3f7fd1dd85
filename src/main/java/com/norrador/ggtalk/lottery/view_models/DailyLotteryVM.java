/*
 * Rebuilds the current lottery from the values LotteryActivityVM caches in PrefManager and
 * publishes it through a LiveData. The first call to getLotteryLiveData creates the LiveData and
 * starts one cache read through Async.go. That read parses the cached images and winners JSON into
 * lists and posts the assembled Lottery. Ticket price, end time and ticket count are never read,
 * so they stay at their defaults in the posted object.
 */
package com.norrador.ggtalk.lottery.view_models;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.norrador.ggtalk.lottery.models.lottery_info.Lottery;
import com.norrador.ggtalk.lottery.models.lottery_info.PreviousWinner;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Async;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyLotteryVM extends ViewModel {

    private static final String TAG = "DailyLotteryVM";
    private MutableLiveData<Lottery> lotteryLiveData;

    /**
     * Only the first call starts a cache read; later calls return the same LiveData without
     * reloading, even if the cache has changed since.
     */
    public MutableLiveData<Lottery> getLotteryLiveData() {
        if (lotteryLiveData == null) {
            lotteryLiveData = new MutableLiveData<>();
            getCachedData();
        }
        return lotteryLiveData;
    }

    private void getCachedData() {
        // The result is sent with postValue below, which LiveData accepts from any thread, unlike
        // setValue.
        Async.go(new Runnable() {
            @Override
            public void run() {
                PrefManager sharePref = PrefManager.getSharePref();
                Lottery lottery = new Lottery();

                lottery.setId(sharePref.getAString("current_lottery_id", ""));
                lottery.setPreviousLotteryId(sharePref.getAString("previous_lottery_id", ""));
                lottery.setTitle(sharePref.getAString("current_lottery_title", ""));
                String images = sharePref.getAString("current_lottery_images", "");
                String prevWinners = sharePref.getAString("lottery_prev_winners", "");

                List<String> imageList = new ArrayList<>();
                List<PreviousWinner> previousWinnerList = new ArrayList<>();
                // Images and winners share one try block, so a parse error in the images text
                // skips the winners entirely and keeps any images added before the error.
                try {
                    JSONArray imagesArray = new JSONArray(images);
                    for (int i = 0; i < imagesArray.length(); i++) {
                        String image = (String) imagesArray.get(i);
                        imageList.add(image);
                    }

                    JSONArray previousWinnerArray = new JSONArray(prevWinners);
                    for (int i = 0; i < previousWinnerArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) previousWinnerArray.get(i);
                        PreviousWinner previousWinner = new PreviousWinner();
                        previousWinner.setGift(jsonObject.getString("gift"));
                        previousWinner.setUserPhone(jsonObject.getString("user_phone"));
                        previousWinnerList.add(previousWinner);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The lists are set even when parsing failed, so observers get empty or partial
                // lists rather than null.
                lottery.setImages(imageList);
                lottery.setPreviousWinners(previousWinnerList);
                lotteryLiveData.postValue(lottery);
                Log.w(TAG, "getCachedData: " + lottery.toString());
            }
        });
    }
}
