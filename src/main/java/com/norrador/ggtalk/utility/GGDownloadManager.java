/*
 * Hands a remote file to the platform DownloadManager. The extension is appended to the name,
 * DirectoryManager picks and prepares the public destination, and the request is enqueued with a
 * completion notification. The returned id is kept on App, and App's download receiver is
 * registered.
 */
package com.norrador.ggtalk.utility;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.StringDef;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GGDownloadManager {

    public static void startDownload(Uri downloadUri, String contentType, String fileName) {
        // The content type is the extension, so "clip" with ".mp4" becomes "clip.mp4" before the
        // folder lookup.
        fileName = fileName + contentType;
        String destination = DirectoryManager.getExternalDownloadDirectory(contentType, fileName);
        // setDestinationUri takes a URI, so the absolute path gets the file scheme prefix.
        destination = "file://" + destination;

        DownloadManager downloadManager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setTitle("Downloading " + fileName)
                .setDescription("GGfone is downloading " + fileName)
                .setDestinationUri(Uri.parse(destination))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Without the download service nothing is enqueued and no toast appears, but
        // DirectoryManager has already created the folders.
        if (downloadManager != null) {
            Utils.showShortToast(App.getInstance().getBaseContext(), App.getInstance().getString(R.string.download_started));

            long downloadReferenceId = downloadManager.enqueue(request);
            App.getInstance().getDownloadReferanceIds().add(downloadReferenceId);
            App.getInstance().registerDownloadReceiver();
        }
    }

    @StringDef({ContentType.AUDIO, ContentType.IMAGE, ContentType.VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
        String AUDIO = ".mp3";
        String IMAGE = ".jpg";
        String VIDEO = ".mp4";
    }
}
