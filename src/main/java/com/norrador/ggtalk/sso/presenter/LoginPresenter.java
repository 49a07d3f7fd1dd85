/*
 * Sends the phone login request and, on a usable reply, copies session tokens, profile fields and
 * settings flags into shared preferences before telling the caller. One lazily created instance
 * owns a single Retrofit service built from ApiClient; login enqueues the call, so it returns at
 * once and the LoginListener learns the outcome later through onSuccess or onFailure. A reply is
 * usable only when it is a 2xx response with a body, a data object and a country prefix that maps
 * to a known Country; anything else, including a transport error, ends in onFailure with nothing
 * stored.
 */
package com.norrador.ggtalk.sso.presenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.sso.model.LoginResponse;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthUtils;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter {

    private ApiCall apiCall;
    private final static String TAG = "LoginPresenter";
    private static LoginPresenter ourInstance;

    /**
     * Synchronized so two threads calling it first at the same moment cannot each build an
     * instance and its own Retrofit service.
     */
    public static synchronized LoginPresenter getInstance() {
        if (ourInstance == null)
            ourInstance = new LoginPresenter();

        return ourInstance;
    }

    private LoginPresenter() {
        // The ApiCall proxy is built once here and reused by every later login call.
        apiCall = ApiClient.getClient().create(ApiCall.class);
    }


    public void login(String phone, String firebaseToken, LoginListener listener) {

        // The third argument is the fixed text "2"; the device id is read afresh on each call.
        Call<LoginResponse> call = this.apiCall.login(phone, Utils.getDeviceId(), "2", firebaseToken);
        // enqueue runs the request off the calling thread, so login returns before either callback
        // fires; the listener may be null and every branch checks it.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                // If any of these three checks fails, e.g. a 401 reply or an empty body, control
                // goes to the outer else and the listener gets onFailure.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // country_prefix is parsed as an int, e.g. "63" gives 63, and looked up among
                    // the known countries; a null result skips every write below.
                    Country country = CountryCodeJsonLoader.getInstance().getCountryFromCode(Integer.parseInt(response.body().getData().getCountryPrefix()));
                    if (country != null) {
                        PrefManager.getSharePref().saveAnObject("key_user_country", country);
                        // Guarded writes: each value is stored only when Utils.isValidString
                        // accepts it, so a missing one leaves whatever was stored earlier under
                        // that key.
                        if (Utils.isValidString(response.body().getData().getNumber())) {
                            PrefManager.getSharePref().saveAString("pk3", response.body().getData().getNumber());
                        }
                        if (Utils.isValidString(response.body().getData().getAccessToken())) {
                            PrefManager.getSharePref().saveAString("pk4", response.body().getData().getAccessToken());
                        }
                        if (Utils.isValidString(response.body().getData().getExpiresIn())) {
                            PrefManager.getSharePref().saveAString("pk5", response.body().getData().getExpiresIn());
                            // After the raw text is saved under pk5, the expiry is also passed to
                            // AuthUtils with the pattern it is read with.
                            AuthUtils.updateExpireTime(response.body().getData().getExpiresIn(), "yyyy-MM-dd HH:mm:ss");
                        }
                        if (Utils.isValidString(response.body().getData().getRefreshToken())) {
                            PrefManager.getSharePref().saveAString("pk7", response.body().getData().getRefreshToken());
                        }
                        if (Utils.isValidString(response.body().getData().getProfileId())) {
                            PrefManager.getSharePref().saveAString("pk6", response.body().getData().getProfileId());
                        }
                        if (Utils.isValidString(response.body().getData().getSinchApiKey())) {
                            PrefManager.getSharePref().saveAString("pk8", response.body().getData().getSinchApiKey());
                        }
                        if (Utils.isValidString(response.body().getData().getSinchApiSecret())) {
                            PrefManager.getSharePref().saveAString("pk9", response.body().getData().getSinchApiSecret());
                        }
                        // Unguarded writes: these values are passed on even when null; talk_id
                        // goes through String.valueOf, so 1234 becomes "1234" and null becomes the
                        // text "null".
                        PrefManager.getSharePref().saveAString("p13", response.body().getData().getFullName());
                        PrefManager.getSharePref().saveAString("talk_id", String.valueOf(response.body().getData().getTalkId()));
                        PrefManager.getSharePref().saveAString("p14", response.body().getData().getProfilePicture());
                        PrefManager.getSharePref().saveAString("p15", response.body().getData().getProfilePictureThumb());
                        PrefManager.getSharePref().saveABoolean("sound", response.body().getData().getSound());
                        PrefManager.getSharePref().saveABoolean("vibration", response.body().getData().getVibration());
                        PrefManager.getSharePref().saveABoolean("searchable", response.body().getData().getSearchable());
                        PrefManager.getSharePref().saveABoolean("haspin", response.body().getData().getHasPin());
                        // Only these two flags are skipped when absent, which keeps any earlier
                        // stored value for them.
                        if (response.body().getData().getTester() != null) {
                            PrefManager.getSharePref().saveABoolean("is_tester", response.body().getData().getTester());
                        }
                        if (response.body().getData().getCli() != null) {
                            PrefManager.getSharePref().saveABoolean("cli", response.body().getData().getCli());
                        }
                        // Runs only after every write above has been issued, so the caller is told
                        // of success once the reply's values have been handed to PrefManager.
                        if (listener != null) {
                            listener.onSuccess(response.body());
                        }

                    } else {
                        // Prefix not among the known countries: reported as a failure, and nothing
                        // from the reply is stored.
                        Log.e(TAG, "onResponse: failure");
                        if (listener != null) {
                            listener.onFailure();
                        }

                    }
                } else {
                    Log.e(TAG, "onResponse: failure");
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable throwable) {
                // Reached when no HTTP response object was produced, such as a network error or a
                // body Gson could not parse.
                Log.e(TAG, "onResponse: failure", throwable);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * Login outcome callbacks; onSuccess receives the parsed reply, while onFailure carries no
     * reason for any of its causes.
     */
    public interface LoginListener {
        void onSuccess(LoginResponse loginResponse);

        void onFailure();
    }
}
