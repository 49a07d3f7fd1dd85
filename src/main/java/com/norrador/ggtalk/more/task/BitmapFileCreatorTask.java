/*
 * Decodes the image behind a content Uri into a Bitmap on a background thread and turns it into a
 * File through MediaUtils, reporting progress and the result to a FileCreationListener on the UI
 * thread. The listener must be set through setFileCreationListener before execute, because
 * onPreExecute calls it with no null check.
 */
package com.norrador.ggtalk.more.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.norrador.ggtalk.more.media.MediaUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapFileCreatorTask extends AsyncTask{
    /**
     * Held weakly so that a pending task does not keep the context alive. doInBackground returns
     * null once the reference has been cleared.
     */
    private WeakReference<Context> context;

    private Uri uri;

    private FileCreationListener listener;


    public BitmapFileCreatorTask(Context context, Uri uri) {
        this.context = new WeakReference<>(context);
        this.uri = uri;
    }

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            Context ctx = context.get();
            if (ctx == null) {
                return null;
            }
            return MediaUtils.createFileFromBitmap(ctx,getBitmapFromUri(uri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // A null result, from a cleared context or an IOException, skips onFileCreated, but the
        // progress bar is still hidden.
        if(o != null)
        listener.onFileCreated((File) o);
        hideDialog();
    }

    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // The descriptor is opened read-only and closed once the bitmap has been decoded.
        ParcelFileDescriptor parcelFileDescriptor =
                context.get().getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    private void showDialog() {
        listener.onShowProgressBar(true);
    }
    private void hideDialog() {
        listener.onShowProgressBar(false);
    }

    public interface FileCreationListener{
        void onFileCreated(File file);
        void onShowProgressBar(boolean show);
    }

    public void setFileCreationListener(FileCreationListener listener) {
        this.listener = listener;
    }
}
