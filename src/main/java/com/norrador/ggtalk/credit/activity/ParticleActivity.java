/*
 * Plays a short falling-coin animation over a full-screen activity and then closes itself.
 * onCreate reads sizes and speeds, scales the coin bitmap, and after 500 ms posts startConfetti.
 * That runnable builds a ConfettiManager with this activity as both the confetto generator and the
 * animation listener. When the manager reports the end, onAnimationEnd calls finish, which sets
 * result code 102 for the caller. Back presses are ignored, so the animation's end is the normal
 * way out.
 */
package com.norrador.ggtalk.credit.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.norrador.ggtalk.R;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.Random;

/**
 * Shows dismissing particle effect
 */

public class ParticleActivity extends BaseParticleActivity implements ConfettoGenerator, ConfettiManager.ConfettiAnimationListener {
    private int size, velocityNormal, velocitySlow;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Resources res = getResources();
        size = res.getDimensionPixelSize(R.dimen.big_confetti_size);
        velocitySlow = res.getDimensionPixelOffset(R.dimen.default_velocity_normal);
        // Both speeds are read as pixel offsets from dimension resources, so they scale with
        // screen density.
        velocityNormal = res.getDimensionPixelOffset(R.dimen.default_velocity_fast);
        Bitmap bitmap1 = BitmapFactory.decodeResource(res, R.drawable.coin);
        // The coin is scaled once here to a size-by-size square, and every confetto reuses this
        // one bitmap.
        bitmap = Bitmap.createScaledBitmap(bitmap1, size, size, false);
        new Handler().postDelayed(startConfetti, 500);
    }

    private Runnable startConfetti = new Runnable() {
        @Override
        public void run() {
            // Twenty coins are spawned up front, and an emission duration of 0 adds no more, so
            // only this first batch falls.
            getConfettiManager().setNumInitialCount(20)
                    .setEmissionDuration(0)
                    .setConfettiAnimationListener(ParticleActivity.this)
                    .animate();
        }
    };

    private ConfettiManager getConfettiManager() {
        // The source is a line at y = -size spanning the container's width, so each coin starts
        // just above the visible top edge; the width is read only when the delayed runnable runs,
        // not in onCreate.
        ConfettiSource confettiSource = new ConfettiSource(0, -size, container.getWidth(), -size);
        return new ConfettiManager(this, this, confettiSource, container)
                .setVelocityX(0, velocitySlow)
                .setVelocityY(velocityNormal, velocitySlow)
                .setRotationalVelocity(180, 90)
                .setTouchEnabled(true);
    }

    @Override
    public void onAnimationStart(ConfettiManager confettiManager) {

    }

    @Override
    public void onAnimationEnd(ConfettiManager confettiManager) {
        finish();
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // The random argument is unused, so every coin is identical apart from the motion the
        // manager gives it.
        return new BitmapConfetto(bitmap);
    }

    @Override
    public void onConfettoEnter(Confetto confetto) {

    }

    @Override
    public void onConfettoExit(Confetto confetto) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back does nothing here, so the activity closes only through finish, normally called from
     * onAnimationEnd.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        setResult(102);
        super.finish();
    }
}
