/*
 * App-wide Glide configuration. It sizes the in-memory resource cache and the bitmap pool from
 * Glide's device-based defaults times a multiplier, and sets a disk cache in the app's internal
 * cache directory. registerComponents adds nothing beyond the base behavior.
 */
package com.norrador.ggtalk.glideutils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class GlideExtendedApp extends AppGlideModule {

    /**
     * 125 * 1024 * 1000 evaluates to 128,000,000 bytes, well within int range.
     */
    private static final int diskCacheSize = 125 * 1024 * 1000; //125 MB

    private static final float memoryCacheMultiplier = 1; // modify this multiplier to cache more/lesser times in ram. if in doubt then keep 1.0f
    private static final float bitmapPoolMultiplier = 1; // modify this multiplier to cache more/lesser times in ram. if in doubt then keep 1.0f

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        Log.d("GLIDE_Extended", "default memory cache size: " + calculator.getMemoryCacheSize());
        Log.d("GLIDE_Extended", "default bitmap pool size: " + calculator.getBitmapPoolSize());
        // With multipliers of 1, the sizes equal the logged defaults. The float product is
        // truncated to int, so a multiplier of 1.5 on 20,000,000 would give 30,000,000.
        int customMemoryCacheSize = (int) (calculator.getMemoryCacheSize() * memoryCacheMultiplier);
        int customBitmapPoolSize = (int) (calculator.getBitmapPoolSize() * bitmapPoolMultiplier);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        // The disk cache limit is given in bytes and applies only to the internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
    }
}
