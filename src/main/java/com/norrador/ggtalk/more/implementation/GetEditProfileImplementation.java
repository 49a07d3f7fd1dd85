/*
 * Submits edited profile fields to the server and reports either the updated profile data or an
 * error through EditProfileListener. onResponse picks one of three paths. A response whose code
 * equals Constant.KEY_UNPROCESSABLE_ENTITY_CODE goes to convert, which parses the raw error body
 * into field-level Errors. A response with a body is handled by its status string. Anything else,
 * including a network failure, yields err_edit_profile_failed. onEditProfileError receives an
 * Errors object on some paths and a string on others, so callers must handle both forms.
 */
package com.norrador.ggtalk.more.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.profile.EditProfile;
import com.norrador.ggtalk.more.entity.profile.Errors;
import com.norrador.ggtalk.more.interfaces.EditProfileInterface;
import com.norrador.ggtalk.more.utils.Constant;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEditProfileImplementation implements EditProfileInterface {

    private String TAG = GetEditProfileImplementation.class.getSimpleName();

    /**
     * These are JSON keys read only by convert. ERRORS names the top-level object, and the rest
     * name the profile fields inside it that may carry a message.
     */
    private String ERRORS = "errors";
    private String FIRST_NAME = "first_name";
    private String LAST_NAME = "last_name";
    private String PROFILE_IMAGE_URL = "profile_image_url";
    private String PROFILE_IMAGE_THUMB_URL = "profile_image_thumb_url";
    private String GENDER = "gender";
    private String DOB = "dob";
    private String EMAIL = "email";

    @Override
    public void editProfile(String accessToken
            , String contentType
            , String profileId
            , String displayName
            , String firstName
            , String lastName
            , String email
            , String gender
            , String dob
            , String profileImageUrl
            , String profileImageThumbUrl
            , final EditProfileListener editProfileListener) {
        // Every argument except contentType is joined with spaces and logged under the
        // Edit_Profile tag before the request is built.
        Log.e("Edit_Profile", accessToken + " " + profileId + " " + displayName
                + " " + firstName + " " + lastName + " " + email + " " + gender
                + " " + dob + " " + profileImageUrl + " " + profileImageThumbUrl);

        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // The arguments go to ApiCall.editProfile in the same order they were received, with no
        // checks or trimming here.
        Call<EditProfile> call = apiCall.editProfile(accessToken
                , contentType
                , profileId
                , displayName
                , firstName
                , lastName
                , email
                , gender
                , dob
                , profileImageUrl
                , profileImageThumbUrl);
        call.enqueue(new Callback<EditProfile>() {
            @Override
            public void onResponse(Call<EditProfile> call, Response<EditProfile> response) {
                Log.e(TAG, "_log : response : " + response.code());
                // This code is checked before body(), because Retrofit leaves body() null for
                // non-2xx codes and the field messages are only available from errorBody().
                if (response.code() == Constant.KEY_UNPROCESSABLE_ENTITY_CODE) {
                    // The error body stream is handed to convert, which reads it fully and closes
                    // it.
                    convert(response.errorBody().byteStream(), editProfileListener);
                } else if (response.body() != null) {
                    Log.e(TAG, "_log : response : " + response.body().toString());
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            editProfileListener.onEditProfileSuccess(response.body().getData());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // Here the Errors object comes from the parsed body. A valid status
                            // other than success or error, compared ignoring case, reaches neither
                            // listener method.
                            editProfileListener.onEditProfileError(response.body().getErrors());
                        }
                    } else {
                        // A missing or invalid status is reported with the edit-failed string, not
                        // the generic one.
                        editProfileListener.onEditProfileError(App.getInstance().getString(R.string.err_edit_profile_failed));
                    }

                } else {
                    editProfileListener.onEditProfileError(App.getInstance().getString(R.string.err_edit_profile_failed));
                }
            }

            @Override
            public void onFailure(Call<EditProfile> call, Throwable t) {
                editProfileListener.onEditProfileError(App.getInstance().getString(R.string.err_edit_profile_failed));
            }
        });
    }

    /**
     * Reads the whole 422 error body and hands an Errors object to the listener. Only fields
     * present in the body are set, and the rest keep the Errors defaults. If the body has no
     * "errors" key or is not valid JSON, the listener gets err_edit_profile_failed.
     */
    private void convert(InputStream is, EditProfileListener editProfileListener) {
        // InputStreamReader without a charset uses the platform default to decode the body bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // A newline is appended after each line. The JSON parser treats it as whitespace,
                // so it does not change the result.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read failure is only printed. Whatever was read before it is still passed to the
            // parser below.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, whether or not reading failed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "_log : string : " + sb.toString());

        JSONObject jsonObject;
        try {
            // Example: the body {"errors":{"email":"taken"}} yields an Errors with only email set
            // to "taken", and that object is passed to the listener. The body {"message":"x"} has
            // no errors key and yields err_edit_profile_failed.
            jsonObject = new JSONObject(sb.toString());
            Log.e(TAG, "_log : object : true || " + jsonObject.toString());
            if (jsonObject.has(ERRORS)) {
                // getJSONObject throws JSONException when the errors value is not a JSON object,
                // for example a string or an array, and that leads to the catch below.
                JSONObject objectVendor = jsonObject.getJSONObject(ERRORS);
                Errors mError = new Errors();
                // Each field is set only when its key exists, so keys not checked here are
                // ignored.
                if (objectVendor.has(FIRST_NAME)) {
                    mError.setFirst_name(objectVendor.getString(FIRST_NAME));
                }
                if (objectVendor.has(LAST_NAME)) {
                    mError.setLast_name(objectVendor.getString(LAST_NAME));
                }
                if (objectVendor.has(PROFILE_IMAGE_URL)) {
                    mError.setProfile_image_url(objectVendor.getString(PROFILE_IMAGE_URL));
                }
                if (objectVendor.has(PROFILE_IMAGE_THUMB_URL)) {
                    mError.setProfile_image_thumb_url(objectVendor.getString(PROFILE_IMAGE_THUMB_URL));
                }
                if (objectVendor.has(GENDER)) {
                    mError.setGender(objectVendor.getString(GENDER));
                }
                if (objectVendor.has(DOB)) {
                    mError.setDob(objectVendor.getString(DOB));
                }
                if (objectVendor.has(EMAIL)) {
                    mError.setEmail(objectVendor.getString(EMAIL));
                }
                // The listener gets the Errors object even when none of the known keys were
                // present, in which case every field keeps its default.
                editProfileListener.onEditProfileError(mError);
            } else {
                editProfileListener.onEditProfileError(App.getInstance().getString(R.string.err_edit_profile_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            editProfileListener.onEditProfileError(App.getInstance().getString(R.string.err_edit_profile_failed));
        }
    }
}
