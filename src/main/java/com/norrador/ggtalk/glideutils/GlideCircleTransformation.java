/*
 * Glide transformation that center-crops a bitmap to a square and paints that square as a filled
 * circle on a new bitmap of the same size.
 */
package com.norrador.ggtalk.glideutils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideCircleTransformation extends BitmapTransformation {

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Example: a 200x300 source gives size 200 with x 0 and y 50, keeping the vertical middle.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap1 = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap1);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // The radius is half the side, so the circle touches all four edges and the corners
        // outside it stay unpainted.
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap1;

    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is a fixed string, so every instance shares one disk-cache identity; no setting
        // varies between instances.
        messageDigest.update("glide custom circle".getBytes());
    }
}
