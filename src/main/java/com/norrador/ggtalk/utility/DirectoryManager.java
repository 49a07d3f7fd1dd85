/*
 * Resolves where the app writes files: public download folders under external storage, grouped by
 * content type, and app-specific folders for recordings, camera images and chat backgrounds.
 */
package com.norrador.ggtalk.utility;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.utility.GGDownloadManager.ContentType;

import java.io.File;
import java.util.Locale;

public class DirectoryManager {

    /**
     * Maps a ContentType extension to a subfolder under "GGfone" and creates the folders if
     * needed. ".mp4" with "clip.mp4" gives ".../GGfone/GGfone Videos/clip.mp4"; unknown types go
     * to "Others".
     */
    static String getExternalDownloadDirectory(String contentType, String fileName) {
        String subDirectory;
        switch (contentType) {
            case ContentType.IMAGE:
                subDirectory = "GGfone Images";
                break;
            case ContentType.AUDIO:
                subDirectory = "GGfone Audios";
                break;
            case ContentType.VIDEO:
                subDirectory = "GGfone Videos";
                break;
            default:
                subDirectory = "Others";
                break;
        }

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/GGfone/" + subDirectory);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String filePath = mediaStorageDir.getAbsolutePath() + "/" + fileName;

        // For images, a MediaStore row is inserted now with _data set to the path the download
        // will write. Its bucket id is the hash of the lowercased folder path, so the gallery
        // groups it under the subfolder name.
        if (contentType.equals(ContentType.IMAGE)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "GGfone");
            values.put(MediaStore.Images.Media.DESCRIPTION, subDirectory);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, mediaStorageDir.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, subDirectory);
            values.put("_data", filePath);
            App.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return filePath;
    }

    public static File getRecordAudioDirectory() {
        return App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
    }

    /**
     * Starts with "/" so callers can append it directly to the recording directory path.
     */
    public static String getAudioFileName() {
        return "/RECORD_" + Utils.getSntpTime() + ".m4a";
    }

    public static File getBaseImageDirectory() {
        return App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static File createTempImageFile() {
        String imageFileName = "IMG_" + Utils.getSntpTime();
        File storageDir = getBaseImageDirectory();
        File image = null;
        try {
            // createTempFile creates an empty file with generated characters between the prefix
            // and ".jpg". On failure the trace is printed and null is returned.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ContentType.IMAGE,         /* suffix */
                    storageDir      /* directory */
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }


    /**
     * Only builds "<pictures dir>/<phoneNumber>.jpeg"; the file itself is not created.
     */
    public static File getChatBackgroundFile(String phoneNumber) {
        String filePath = getBaseImageDirectory().getAbsolutePath() + "/" + phoneNumber + ".jpeg";
        return new File(filePath);
    }


}
