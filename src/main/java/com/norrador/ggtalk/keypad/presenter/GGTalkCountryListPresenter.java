/*
 * Fetches the country list from the server through the Retrofit ApiCall interface and hands it to
 * the registered GGTalkCountryListListener. The listener must be set before getCountryList is
 * called, because the progress dialog is shown through it. The dialog is cancelled on both
 * response and failure.
 */
package com.norrador.ggtalk.keypad.presenter;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BasePresenter;
import com.norrador.ggtalk.keypad.interfaces.GGTalkCountryListListener;
import com.norrador.ggtalk.keypad.model.GetCountryList;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GGTalkCountryListPresenter extends BasePresenter {
    private final String TAG = getClass().getSimpleName();
    private GGTalkCountryListListener presenterListener;

    public void setPresenterListener(GGTalkCountryListListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    public void getCountryList() {

        presenterListener.showProgressDialog(getAppContext().getString(R.string.loading_country_list), false);
        ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        apiCall.getCountryList().enqueue(new Callback<GetCountryList>() {
            @Override
            public void onResponse(Call<GetCountryList> call, Response<GetCountryList> response) {
                // The dialog is cancelled before the body is checked, so it closes even when no
                // data is delivered.
                presenterListener.cancelProgressDialog();
                if (response.body() != null) {
                    if (Utils.isValidString(response.body().getStatus())) {
                        // Only a status equal to "success", ignoring case, passes data on. Any
                        // other status, a missing body, or a network failure ends with just the
                        // dialog closed.
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            presenterListener.onSetCountryModel(response.body().getData());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCountryList> call, Throwable t) {
                presenterListener.cancelProgressDialog();
            }
        });

    }


}
