package com.norrador.ggtalk.more.implementation;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.file.MediaFile;
import com.norrador.ggtalk.more.interfaces.GetFileInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetFileImplementation implements GetFileInterface {

    private String TAG = GetFileImplementation.class.getSimpleName();

    @Override
    public void getFile(String authToken, String filePath, GetFileListener getFileListener) {
        // The file's existence is not checked here. OkHttp opens the file only when it writes the
        // request body.
        File file = new File(filePath);
        // creates RequestBody instance from file
        RequestBody imgFile = RequestBody.create(MediaType.parse("image/*"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part resource = MultipartBody.Part.createFormData("file", file.getName(), imgFile);

        // A fresh ApiCall service is created for each upload.
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // The auth token and the multipart part are the only request arguments, and the part keeps
        // the file's own name.
        Call<MediaFile> call = apiCall.getFile(authToken, resource);
        call.enqueue(new Callback<MediaFile>() {
            @Override
            public void onResponse(Call<MediaFile> call, Response<MediaFile> response) {
                // For non-2xx responses body() is null, which is reported as an upload error.
                if (response.body() != null) {
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            // On success the response data object is passed on unchanged.
                            getFileListener.onFileUploadSuccess(response.body().getData());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // On an error status the message comes from the file field of the
                            // errors object, the same name as the upload's form field. A valid
                            // status other than success or error reaches neither listener method.
                            getFileListener.onFileUploadError(response.body().getErrors().getFile());
                        }
                    } else {
                        getFileListener.onFileUploadError(App.getInstance().getString(R.string.err_file_upload_failed));
                    }
                } else {
                    getFileListener.onFileUploadError(App.getInstance().getString(R.string.err_file_upload_failed));
                }
            }

            @Override
            public void onFailure(Call<MediaFile> call, Throwable t) {
                // Network errors give err_file_upload_failed. These include an error raised while
                // the file is read for the request body.
                getFileListener.onFileUploadError(App.getInstance().getString(R.string.err_file_upload_failed));
            }
        });
    }
}
