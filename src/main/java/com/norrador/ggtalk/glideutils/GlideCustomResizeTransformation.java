/*
 * Glide transformation that scales a bitmap to a target height given in dp, keeping its aspect
 * ratio and capping the height at 512 pixels. The context is held weakly and is used only to
 * convert dp to pixels; once it is gone, the transformation returns null. When the computed width
 * or height is zero, a fallback limits the longer side to 512 pixels instead.
 */
package com.norrador.ggtalk.glideutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norrador.ggtalk.utility.Utils;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

public class GlideCustomResizeTransformation extends BitmapTransformation {
    private WeakReference<Context> contextWeakReference;
    private float targetHeightInDP = 0f;

    public GlideCustomResizeTransformation(Context ctx, float targetHeightInDP) {
        contextWeakReference = new WeakReference<>(ctx);
        this.targetHeightInDP = targetHeightInDP;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return null;
        }

        // Works on a mutable ARGB_8888 copy, so only the copy is scaled and recycled here.
        Bitmap source = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        int targetDHeightinPx = (int) Utils.dp2px(contextWeakReference.get().getResources(), targetHeightInDP);

        double aspectRatio = (double) source.getWidth() / (double) source.getHeight();
        int targetHeight = targetDHeightinPx;
        // Example: a 400x200 image with a 100 px target gives an aspect ratio of 2.0 and a width
        // of 200. The int cast drops any fraction.
        int targetWidth = (int) (targetHeight * aspectRatio);

        int width = source.getWidth();
        int height = source.getHeight();
        int MAX_VALUE = 512;
        // Reached when the dp height converts to 0 pixels or the width truncates to 0. Example:
        // 1024x512 becomes 512x256 and 600x900 becomes 341x512, while images no larger than 512 on
        // either side keep their size.
        if (targetWidth == 0 || targetHeight == 0) {
            if (width > height) {
                if (width > MAX_VALUE) {
                    aspectRatio = (double) width / (double) height;
                    targetWidth = MAX_VALUE;
                    targetHeight = (int) (targetWidth / aspectRatio);
                } else {
                    targetWidth = width;
                    targetHeight = height;
                }
            } else {
                if (height > MAX_VALUE) {
                    aspectRatio = (double) width / (double) height;
                    targetWidth = (int) (aspectRatio * MAX_VALUE);
                    targetHeight = MAX_VALUE;
                } else {
                    targetWidth = width;
                    targetHeight = height;
                }
            }
        }

        // Caps any height above 512 and rescales the width from the source ratio. For example, a
        // 1000 px target on a 300x600 image ends at 256x512.
        if (targetHeight > MAX_VALUE) {
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetHeight = MAX_VALUE;
            targetWidth = (int) (targetHeight * aspectRatio);
        }
        Bitmap bitmap;
        try {
            // Any exception while scaling leaves bitmap null, and that null is what gets returned.
            bitmap = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        // The copy is recycled unless scaling handed back that same object, which
        // createScaledBitmap can do when the size is unchanged.
        if (bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The target height is part of the key, so each height is cached separately.
        messageDigest.update(("glide custom resize transformations" + targetHeightInDP).getBytes());
    }
}
