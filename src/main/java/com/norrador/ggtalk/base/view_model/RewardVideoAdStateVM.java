package com.norrador.ggtalk.base.view_model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Looper;

/**
 * The state of the rewarded video ad, shared by the ad activity and the screens that show the ad.
 */
public class RewardVideoAdStateVM extends ViewModel {

    public enum AdState {
        CREATED, APP_CONFIG_NOT_LOADED, INITIALIZE, PLAY_SERVICE_ERROR, NO_INTERNET_CONNECTION,
        LOAD, LOADING, LOADED, LOAD_FAILED, SHOW, STARTED, CLOSED, UPDATE_UI, UI_UPDATED
    }

    private final MutableLiveData<AdState> adStateMutableLiveData = new MutableLiveData<>();
    private boolean rewarded;

    public RewardVideoAdStateVM() {
        adStateMutableLiveData.setValue(AdState.CREATED);
    }

    public MutableLiveData<AdState> getAdStateMutableLiveData() {
        return adStateMutableLiveData;
    }

    public void updateAdState(AdState adState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adStateMutableLiveData.setValue(adState);
        } else {
            adStateMutableLiveData.postValue(adState);
        }
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
