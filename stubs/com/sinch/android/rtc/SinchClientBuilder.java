// Stand-in for the Sinch SDK's SinchClientBuilder.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {
    private Context context;
    private String userId;

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Key, secret and host are ignored here; only context and user id are used.
     */
    public SinchClientBuilder applicationKey(String key) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String secret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String host) {
        return this;
    }

    public SinchClient build() {
        return new SinchClient(context, userId);
    }
}
