/*
 * Produces a scaled, rotation-corrected copy of an image as a new File on a background thread,
 * using MediaUtils for both steps. A valid image path takes priority, and the File argument is
 * used only when the path fails Utils.isValidString. The OnAsyncResult listener is driven from the
 * UI-thread callbacks: progress is shown before the work and hidden after it, then either the file
 * or an error message is reported. For that reason the listener must be set through
 * setmOnAsyncResult before execute.
 */
package com.norrador.ggtalk.more.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.media.MediaUtils;
import com.norrador.ggtalk.utility.Utils;

import java.io.File;
import java.io.IOException;

public class GenerateFileAsyntask extends AsyncTask<Void, Void, File> {

    private String TAG = GenerateFileAsyntask.class.getSimpleName();

    private OnAsyncResult mOnAsyncResult;

    private Context mContext;

    private String mImagePath;

    private File mBitmapFile;

    public GenerateFileAsyntask(Context context, String imagePath, File bitmapFile) {
        mContext = context;
        mImagePath = imagePath;
        mBitmapFile = bitmapFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mOnAsyncResult.onDisplayProgressBar(true);
    }


    @Override
    protected File doInBackground(Void... voids) {
        // If the path is valid but names a missing file, the result is null and the File argument
        // is not tried.
        if (Utils.isValidString(mImagePath)) {
            return getFileFromImagePath(mImagePath);
        } else {
            if (mBitmapFile != null)
                return getFileFromRawFile(mBitmapFile);
        }
        return null;
    }

    private File getFileFromImagePath(String mImagePath) {
        File actualFile = new File(mImagePath);
        if (!actualFile.exists())
            return null;
        // Sizes are logged in whole kilobytes using integer division. For example, 1,536,000 bytes
        // / 1024 = 1500 KB, and anything under 1024 bytes shows as 0 KB.
        Log.e(TAG, "_log : getFileFromImagePath : actual_file_size : " + actualFile.length() / 1024L + " KB");
        Bitmap scaleDownBitmap = null;
        // Each step catches its own IOException, so a failed decode still goes on to the
        // file-creation step with a null bitmap.
        try {
            scaleDownBitmap = MediaUtils.handleSamplingAndRotationBitmap(mContext, Uri.fromFile(new File(mImagePath)));
        } catch (IOException e) {
            Log.e(TAG, "_log : getFileFromImagePath : scaleDownBitmap : exception : " + e.getMessage());
        }
        Log.e(TAG, "_log : getFileFromImagePath : scaleDownBitmap_is_null : " + (scaleDownBitmap == null));
        File generatedFile = null;
        try {
            // The file is created with the application instance from App rather than mContext,
            // which is used only for decoding.
            generatedFile = MediaUtils.createFileFromBitmap(App.getInstance(), scaleDownBitmap);
            Log.e(TAG, "_log : getFileFromImagePath : file_size : " + generatedFile.length() / 1024L + " KB");
        } catch (IOException e) {
            Log.e(TAG, "_log : getFileFromImagePath : generated_file : exception : " + e.getMessage());
        }
        return generatedFile;
    }

    private File getFileFromRawFile(File mBitmapFile) {
        Log.e(TAG, "_log : getFileFromRawFile : actual_file_size : " + mBitmapFile.length() / 1024L + " KB");
        Bitmap scaleDownBitmap = null;
        try {
            scaleDownBitmap = MediaUtils.handleSamplingAndRotationBitmap(mContext, Uri.fromFile(mBitmapFile));
        } catch (IOException e) {
            Log.e(TAG, "_log : getFileFromRawFile : scaleDownBitmap : exception : " + e.getMessage());
        }
        Log.e(TAG, "_log : getFileFromRawFile : scaleDownBitmap_is_null : " + (scaleDownBitmap == null));
        File generatedFile = null;
        try {
            generatedFile = MediaUtils.createFileFromBitmap(App.getInstance(), scaleDownBitmap);
            Log.e(TAG, "_log : getFileFromRawFile : file_size : " + generatedFile.length() / 1024L + " KB");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return generatedFile;
    }


    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        mOnAsyncResult.onDisplayProgressBar(false);
        // A null file from either branch, including a missing path, becomes onFileFail with the
        // err_file_generation string.
        if (file != null)
            mOnAsyncResult.onFileSuccess(file);
        else
            mOnAsyncResult.onFileFail(mContext.getString(R.string.err_file_generation));
    }

    public void setmOnAsyncResult(OnAsyncResult mOnAsyncResult) {
        this.mOnAsyncResult = mOnAsyncResult;
    }

    public interface OnAsyncResult {
        void onFileSuccess(File file);

        void onFileFail(String errMessage);

        void onDisplayProgressBar(boolean display);
    }
}
