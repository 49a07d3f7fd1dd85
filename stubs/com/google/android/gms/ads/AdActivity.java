// Stand-in for AdMob's AdActivity: the full-screen ad. It shows "Ad", plays for a second and closes; the ad
// that started it is told when it opens, when it has played to the end and when it closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdActivity extends Activity {
    private static Runnable nextOpened, nextCompleted, nextClosed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable completed, closed;
    private final Runnable end = () -> {
        if (completed != null) completed.run();
        finish();
    };

    public static void show(Context context, Runnable opened, Runnable completed, Runnable closed) {
        nextOpened = opened;
        nextCompleted = completed;
        nextClosed = closed;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.BLACK);
        ad.setTextColor(Color.WHITE);
        setContentView(ad);
        Runnable opened = nextOpened;
        completed = nextCompleted;
        closed = nextClosed;
        nextOpened = nextCompleted = nextClosed = null;
        if (opened != null) opened.run();
        handler.postDelayed(end, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) return;
        handler.removeCallbacks(end);
        if (closed != null) closed.run();
        closed = null;
    }
}
