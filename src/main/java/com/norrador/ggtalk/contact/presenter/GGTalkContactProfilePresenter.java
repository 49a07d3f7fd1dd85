/*
 * Drives the profile screen of a GGTalk contact. The contact either comes from the "contact"
 * intent extra or is reloaded from the contacts table by its original phonebook number, and both
 * paths end in onSetContactModel with a flag telling them apart. Server profile data goes through
 * RefreshTokenTask and then callProfileInfoApi. Call rates go through NumberWiseCallRateApi with
 * this presenter as callback, after which getCallRate matches the rate for one number.
 * handleTryAgain re-checks connectivity for retries, and every result reaches the one optional
 * listener.
 */
package com.norrador.ggtalk.contact.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.InternetCheckerTask;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.apicalls.NumberWiseCallRateApi;
import com.norrador.ggtalk.contact.callback.CallRateResponseListener;
import com.norrador.ggtalk.contact.callback.GGTalkContactProfilePresenterListener;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.more.entity.profile.GetProfile;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GGTalkContactProfilePresenter implements CallRateResponseListener {
    /**
     * Log tag used when logging the profile request responses below.
     */
    private final String TAG = "GGTalkContactPresenter";
    private GGTalkContactProfilePresenterListener presenterListener;

    public void setPresenterListener(GGTalkContactProfilePresenterListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    /**
     * The listener's second argument is false here and true in getContactFromDb, so it can tell an
     * intent-supplied contact from one reloaded from the table. A missing extra is passed on as
     * null.
     */
    public void getBundleData(Intent intent) {
        Contact ggFoneContact = (Contact) intent.getSerializableExtra("contact");
        boolean isContactBasic = false;

        if (presenterListener != null) {
            presenterListener.onSetContactModel(ggFoneContact, isContactBasic);
        }
    }

    /**
     * Looks the contact up by getOriginalPhonebookNumber; whatever the table handler returns, null
     * included, goes straight to the listener.
     */
    public void getContactFromDb(Contact contact) {
        Contact ggFoneContact = ContactsTableHandler.getInstance().getSingleContactByPhone(contact.getOriginalPhonebookNumber());
        boolean isContactBasic = true;

        if (presenterListener != null) {
            presenterListener.onSetContactModel(ggFoneContact, isContactBasic);
        }
    }

    /**
     * Uses the same normalization as getCallRate: Utils.validateMobile against the ISO code of the
     * saved user country, or the default country. If the number normalizes to empty, no request is
     * made and the listener hears nothing.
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
     * Unlike the request step, the list may be null or empty here, and either case leaves the rate
     * as "". Matching is an exact string compare between each CallRate number and the normalized
     * phone number, and the first hit ends the loop.
     */
    public void getCallRate(List<CallRate> callRateList, String phoneNumber) {
        String callRate = "";

        Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
        country = country != null ? country : Utils.getDefaultCountryBySaving();
        String phoneNumberWithCountryCode = Utils.validateMobile(phoneNumber, country.getIso());

        if (!TextUtils.isEmpty(phoneNumberWithCountryCode)) {

            if (callRateList != null && callRateList.size() > 0) {
                for (CallRate c : callRateList) {
                    if (TextUtils.equals(c.getNumber(), phoneNumberWithCountryCode)) {
                        callRate = c.getRate();
                        break;
                    }
                }
            }
        }

        if (presenterListener != null) {
            presenterListener.onSetCallRate(callRate);
        }
    }

    /**
     * CONNECTED and NOT_CONNECTED map to callbacks, and other codes are ignored.
     */
    public void handleTryAgain() {
        // Status codes reported by InternetCheckerTask
        new InternetCheckerTask(internetStatus -> {
            switch (internetStatus) {
                case AuthConstants.CONNECTED:
                    if (presenterListener != null) {
                        presenterListener.onConnectedToInternet();
                    }
                    break;
                case AuthConstants.NOT_CONNECTED:
                    if (presenterListener != null) {
                        presenterListener.handleNoInternetConnection();
                    }
                    break;
            }
        }).execute();
    }

    /**
     * The profile request runs only after RefreshTokenTask reports AUTHENTICATED. AUTH_FAILED,
     * NOT_CONNECTED, SSL_HANDSHAKE_EXCEPTION and AUTH_ERROR_UNKNOWN map to listener callbacks, and
     * any other code produces no callback.
     */
    public void getProfileInfo(final String profileId) {

        // Status codes reported by RefreshTokenTask
        new RefreshTokenTask(tokenStatus -> {
            switch (tokenStatus) {
                case AuthConstants.AUTHENTICATED:
                    callProfileInfoApi(profileId);
                    break;
                case AuthConstants.AUTH_FAILED:
                    if (presenterListener != null) {
                        presenterListener.handleAuthenticationFailed();
                    }
                    break;
                case AuthConstants.NOT_CONNECTED:
                    if (presenterListener != null) {
                        presenterListener.handleNoInternetConnection();
                    }
                    break;
                case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                    if (presenterListener != null) {
                        presenterListener.handleSSlHandshakeException();
                    }
                    break;
                // Unknown token errors reuse the profile error callback with the generic string,
                // so the listener sees them the same way as a failed profile request.
                case AuthConstants.AUTH_ERROR_UNKNOWN:
                    if (presenterListener != null) {
                        String errorMessage = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                        presenterListener.onErrorGetProfile(errorMessage);
                    }
                    break;
            }
        }).execute();
    }

    /**
     * Sends the profile id with the preference string stored under pk4, or an empty string when
     * unset. The method returns immediately, and the outcome arrives in onResponse or onFailure.
     */
    private void callProfileInfoApi(final String profileId) {
        ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        Call<GetProfile> call = apiCall.getProfile(PrefManager.getSharePref().getAString("pk4", ""), profileId);
        call.enqueue(new Callback<GetProfile>() {
            @Override
            public void onResponse(@NonNull Call<GetProfile> call, @NonNull Response<GetProfile> response) {
                Log.w(TAG, "onResponse: " + response.body());
                if (response.body() != null) {
                    Log.e(TAG, "_log : response : " + response.body().toString());
                    if (Utils.isValidString(response.body().getStatus())) {
                        // Statuses are compared case-insensitively here, unlike the directory
                        // search. "success" delivers getData() to the listener, and "error"
                        // reports the server's access error text. Any other non-blank status
                        // triggers no callback at all.
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            if (presenterListener != null) {
                                presenterListener.onSuccessGetProfile(response.body().getData());
                            }
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // The access error object is turned into text with toString() and
                            // trimmed before it is passed on as the message.
                            String errorAccess = response.body().getErrors().getAccess().toString().trim();
                            handleErrorGetProfile(errorAccess);
                        }
                    } else {
                        // A status that fails Utils.isValidString, a missing body below and a
                        // transport failure in onFailure all report the generic
                        // error_something_wrong string.
                        String errorMessage = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                        handleErrorGetProfile(errorMessage);
                    }
                } else {
                    String errorMessage = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                    handleErrorGetProfile(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<GetProfile> call, Throwable t) {
                String errorMessage = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                handleErrorGetProfile(errorMessage);
            }
        });
    }

    /**
     * Shared failure path for the profile request, used both for server-side "error" statuses and
     * for local failures.
     */
    private void handleErrorGetProfile(String errorInfo) {
        if (presenterListener != null) {
            presenterListener.onErrorGetProfile(errorInfo);
        }
    }

    /**
     * Relays NumberWiseCallRateApi results unchanged; picking a single rate from the list is done
     * separately by getCallRate.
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
