package com.norrador.ggtalk.asynctasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.utility.AuthConstants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks in the background whether the internet is really reachable (an active network and a
 * socket that opens to the check address) and reports CONNECTED or NOT_CONNECTED on the main thread.
 */
public class InternetCheckerTask extends AsyncTask<Void, Void, Integer> {

    private final OnInternetCheckListener listener;

    public InternetCheckerTask(OnInternetCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(System.getProperty("internet.check.host", "8.8.8.8"), Integer.getInteger("internet.check.port", 53)), 1500);
                socket.close();
                return AuthConstants.CONNECTED;
            } catch (IOException e) {
                return AuthConstants.NOT_CONNECTED;
            }
        }
        return AuthConstants.NOT_CONNECTED;
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (listener != null) {
            listener.onResponse(status);
        }
    }

    public interface OnInternetCheckListener {
        void onResponse(int status);
    }
}
