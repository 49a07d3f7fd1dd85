/*
 * Fetches one profile by id with the given access token and reports the profile data or an error
 * string through GetProfileListener. The call is enqueued, so getProfile returns before any
 * listener method runs.
 */
package com.norrador.ggtalk.more.implementation;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.profile.GetProfile;
import com.norrador.ggtalk.more.interfaces.GetProfileInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetProfileImplementation implements GetProfileInterface {
    private String TAG = GetProfileImplementation.class.getSimpleName();

    @Override
    public void getProfile(String profileId, String accessToken, final GetProfileListener getProfileListener) {
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // ApiCall.getProfile takes the token first and the id second, which is the reverse of this
        // method's parameter order.
        Call<GetProfile> call = apiCall.getProfile(accessToken, profileId);
        call.enqueue(new Callback<GetProfile>() {
            @Override
            public void onResponse(Call<GetProfile> call, Response<GetProfile> response) {
                // For non-2xx responses body() is null, so the error listener is called.
                if (response.body() != null) {
                    // A null status, or one that Utils.isValidString rejects, reports
                    // err_get_profile_failed. A valid status other than success or error, compared
                    // ignoring case, reaches neither listener method.
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            getProfileListener.onProfileSuccess(response.body().getData());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // On an error status only the access message from errors is used,
                            // converted to text and trimmed. Other error fields are not read.
                            getProfileListener.onProfileError(response.body().getErrors().getAccess().toString().trim());
                        }
                    } else {
                        getProfileListener.onProfileError(App.getInstance().getString(R.string.err_get_profile_failed));
                    }
                } else {
                    getProfileListener.onProfileError(App.getInstance().getString(R.string.err_get_profile_failed));
                }
            }

            @Override
            public void onFailure(Call<GetProfile> call, Throwable t) {
                // Network and conversion failures give the same err_get_profile_failed string as a
                // response with a null body.
                getProfileListener.onProfileError(App.getInstance().getString(R.string.err_get_profile_failed));
            }
        });
    }
}
