/*
 * Backs a detail screen for one directory search result. getBundleData reads the serialized
 * Profile from the intent, and insertContactToPhonebook delegates to ContactUtils. Call rates take
 * two steps. First, callNumberWiseCallRateApi normalizes one number and starts
 * NumberWiseCallRateApi with this presenter as its callback, and the success or error result is
 * relayed to the listener. Then getCallRate picks the rate for that same number out of the
 * returned list.
 */
package com.norrador.ggtalk.contact.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.norrador.ggtalk.contact.apicalls.NumberWiseCallRateApi;
import com.norrador.ggtalk.contact.callback.CallRateResponseListener;
import com.norrador.ggtalk.contact.callback.DirectorySearchDetailsPresenterListener;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class DirectorySearchDetailsPresenter implements CallRateResponseListener {

    private DirectorySearchDetailsPresenterListener presenterListener;

    public void setPresenterListener(DirectorySearchDetailsPresenterListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    /**
     * Casts the "profile" extra directly; if the extra is absent the listener receives null.
     */
    public void getBundleData(Intent intent) {
        Profile profileModel = (Profile) intent.getSerializableExtra("profile");

        if (presenterListener != null) {
            presenterListener.onSetProfileModel(profileModel);
        }
    }

    public void insertContactToPhonebook(Profile profileModel) {
        ContactUtils utils = new ContactUtils();
        utils.insertContact(profileModel);
    }

    /**
     * The number is normalized with Utils.validateMobile against the ISO code of the saved user
     * country, or the default country. An empty or null result means no request is made and no
     * callback fires.
     */
    public void callNumberWiseCallRateApi(String phoneNumber) {

        ArrayList<String> phoneNumbers = new ArrayList<>();
        Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
        country = country != null ? country : Utils.getDefaultCountryBySaving();
        String phoneNumberWithCountryCode = Utils.validateMobile(phoneNumber, country.getIso());

        if (!TextUtils.isEmpty(phoneNumberWithCountryCode)) {
            phoneNumbers.add(phoneNumberWithCountryCode);
        }

        if (phoneNumbers.size() > 0) {
            NumberWiseCallRateApi callRateApi = new NumberWiseCallRateApi(this);
            callRateApi.getNumberWiseCallRate(phoneNumbers);
        }
    }

    /**
     * Must normalize the number exactly as callNumberWiseCallRateApi did, because matching
     * compares each CallRate number with that normalized string. The first match wins. With no
     * match, or a number that normalizes to empty, the listener gets an empty string.
     */
    public void getCallRate(List<CallRate> callRateList, String phoneNumber) {
        String callRate = "";

        Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
        country = country != null ? country : Utils.getDefaultCountryBySaving();
        String phoneNumberWithCountryCode = Utils.validateMobile(phoneNumber, country.getIso());

        if (!TextUtils.isEmpty(phoneNumberWithCountryCode)) {
            for (CallRate c : callRateList) {
                if (TextUtils.equals(c.getNumber(), phoneNumberWithCountryCode)) {
                    callRate = c.getRate();
                    break;
                }
            }
        }

        if (presenterListener != null) {
            presenterListener.onSetCallRate(callRate);
        }
    }

    /**
     * Results are forwarded unchanged; choosing a single rate is left to getCallRate.
     */
    @Override
    public void onSuccessGetCallRate(List<CallRate> callRateList) {
        if (presenterListener != null) {
            presenterListener.onSuccessGetCallRate(callRateList);
        }
    }

    @Override
    public void onErrorGetCallRate(String errorInfo) {
        if (presenterListener != null) {
            presenterListener.onErrorGetCallRate(errorInfo);
        }
    }
}
