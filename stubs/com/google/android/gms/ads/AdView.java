// Stand-in for AdMob's banner AdView: loading shows a plain "Ad" banner; without an ad unit id it fails to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Size is ignored and a missing ad unit id reports onAdFailedToLoad in this stub, unlike
     * AdMob, whose loadAd throws IllegalStateException when the ad size or ad unit id is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.LTGRAY);
            banner.setTextColor(Color.BLACK);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
