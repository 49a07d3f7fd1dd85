/*
 * Glide transformation that crops a bitmap to its centered square, paints that square as a circle,
 * then strokes a colored ring over the edge. The ring width comes from setStrokeWidth, with a zero
 * value falling back to DEFAULT_CIRCULAR_STROKE_WIDTH. setStrokeWidth has to be called before
 * Glide runs the transformation for the new width to reach both the drawing and the cache key.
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

public class GlideCircleBorderedTransformation extends BitmapTransformation {

    /**
     * Ring width in pixels, used while no width has been set.
     */
    public static final int DEFAULT_CIRCULAR_STROKE_WIDTH = 5;
    private int color;
    private int mStrokeWidth;

    public GlideCircleBorderedTransformation(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Example: a 300x200 bitmap gives size 200 and offsets x 50, y 0, so the middle 200x200
        // region is kept.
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

        // The shader fills only a circle of radius size/2 centred in the square, so the corners
        // outside it are left unpainted.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // A fresh Paint is needed so the ring is drawn in a solid color instead of with the image
        // shader.
        paint = new Paint();

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Zero counts as unset, so a width of 0 cannot be chosen. For a 200-pixel image the ring
        // is centred on radius 98, two pixels inside the edge.
        if (mStrokeWidth == 0) {
            paint.setStrokeWidth(DEFAULT_CIRCULAR_STROKE_WIDTH);
        } else {
            paint.setStrokeWidth(mStrokeWidth);
        }
        // Border is drawn around the same center as the cropped circle
        canvas.drawCircle(r, r, r - 2, paint);

        // The cropped square is only read through the shader, and drawing is finished, so it can
        // be released; only bitmap1 leaves this method.
        squaredBitmap.recycle();
        return bitmap1;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The color and stroke width are part of the cache key, so borders of different colors
        // or widths are cached as separate entries.
        messageDigest.update(("glide custom circle" + color + "_" + mStrokeWidth).getBytes());
    }
}
