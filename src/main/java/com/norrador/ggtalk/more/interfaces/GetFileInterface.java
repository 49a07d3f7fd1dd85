package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.file.Data;

/**
 * Uploads a local file and reports the URLs the server keeps it under.
 */
public interface GetFileInterface {
    void getFile(String authToken, String filePath, GetFileListener getFileListener);

    interface GetFileListener {
        void onFileUploadSuccess(Data data);

        void onFileUploadError(String errors);
    }
}
