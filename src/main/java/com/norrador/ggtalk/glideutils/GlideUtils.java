/*
 * Wraps Glide image loading behind a single lazily created helper. A caller gets a
 * GlideConfigurations from the helper, sets its fields, then passes it to one of the loadImage
 * overloads with an Activity, Fragment or Context and either an ImageView or a Target. Each
 * overload first skips work when the owning Activity is already destroyed, then gets a request
 * manager from GlideApp and hands off to processLoading, which asks setConfigurationsToGlide to
 * turn the configuration into a GlideRequest and starts it. The int constants at the bottom,
 * checked through IntDef annotations, select content type, disk cache strategy, scale type and
 * placeholder kind. Exceptions thrown while building or starting a request are printed and
 * swallowed, so callers never see them.
 */
package com.norrador.ggtalk.glideutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norrador.ggtalk.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GlideUtils {


    /**
     * Log tag for configuration errors reported by processLoading and setConfigurationsToGlide.
     */
    private final static String TAG = GlideUtils.class.getName();
    /**
     * Shared helper returned by getInstance; it holds no state of its own, since all settings live
     * in each GlideConfigurations.
     */
    private static GlideUtils instance;

    private GlideUtils() {

    }

    /**
     * Creates the helper on the first call and returns that same object afterwards.
     * GlideConfigurations is an inner class, so an instance from here is needed to create one.
     */
    public static GlideUtils getInstance() {
        if (instance == null) {
            instance = new GlideUtils();
        }
        return instance;
    }

    /**
     * Cancels any Glide request attached to the view. Activity.isDestroyed exists only from API
     * 17, so on older versions the check is skipped. On newer ones a destroyed Activity returns
     * early, because Glide rejects requests for a destroyed Activity.
     */
    public static void clearView(Context context, View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                context instanceof Activity && ((Activity) context).isDestroyed())return;
        GlideApp.with(context).clear(view);
    }

    public GlideConfigurations newGlideConfigurations() {
        return new GlideConfigurations();
    }

    /**
     * Shortcut for the common case of one url and a content type; every other field keeps its
     * default, for example CENTER_CROP, INTELLIGENT_CACHE and no resize.
     */
    public GlideConfigurations newGlideConfigurations(String url, @ContentType int contentType) {
        GlideConfigurations glideConfigurations = new GlideConfigurations();
        glideConfigurations.setUrl(url);
        glideConfigurations.setType(contentType);
        return glideConfigurations;
    }

    /**
     * Loads into an ImageView using the Context's lifecycle; when given an Activity that is
     * destroyed it returns without loading. Any exception from Glide is printed and not rethrown,
     * so a failed setup leaves the view unchanged.
     */
    public void loadImage(Context applicationContext, GlideConfigurations glideConfigurations, ImageView imageView, RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                applicationContext instanceof Activity && ((Activity) applicationContext).isDestroyed())return;
        try {
            processLoading(GlideApp.with(applicationContext), glideConfigurations, imageView,requestListener);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }


    /**
     * Same as the ImageView variant but delivers the result to a custom Target, so the caller
     * handles the loaded resource itself.
     */
    public void loadImage(Context applicationContext, GlideConfigurations glideConfigurations, Target target,RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                applicationContext instanceof Activity && ((Activity) applicationContext).isDestroyed())return;
        try{
            processLoading(GlideApp.with(applicationContext), glideConfigurations, target,requestListener);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Ties the request to a support Fragment, so Glide pauses and clears it with that Fragment.
     * The destroyed check only applies while the Fragment has an Activity; with none,
     * GlideApp.with may still throw, which the catch below absorbs.
     */
    public void loadImage(android.support.v4.app.Fragment fragment, GlideConfigurations glideConfigurations, ImageView imageView, @Nullable RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                fragment.getActivity() != null && fragment.getActivity().isDestroyed())return;
        try {
                processLoading(GlideApp.with(fragment), glideConfigurations, imageView, requestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadImage(android.support.v4.app.Fragment fragment, GlideConfigurations glideConfigurations, Target target, @Nullable RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                fragment.getActivity() != null && fragment.getActivity().isDestroyed())return;
        try {
            processLoading(GlideApp.with(fragment), glideConfigurations, target,requestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Platform Fragment counterpart of the support Fragment overloads, with the same
     * destroyed-Activity guard and exception handling.
     */
    public void loadImage(android.app.Fragment fragment, GlideConfigurations glideConfigurations, ImageView imageView, @Nullable RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                fragment.getActivity() != null && fragment.getActivity().isDestroyed())return;
        try {
                processLoading(GlideApp.with(fragment), glideConfigurations, imageView,requestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadImage(android.app.Fragment fragment, GlideConfigurations glideConfigurations, Target target, @Nullable RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                fragment.getActivity() != null && fragment.getActivity().isDestroyed())return;

        try {
            processLoading(GlideApp.with(fragment), glideConfigurations, target,requestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The Activity overloads check isDestroyed directly, since the Activity itself owns the
     * request lifecycle.
     */
    public void loadImage(Activity activity, GlideConfigurations glideConfigurations, ImageView imageView, RequestListener requestListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                activity.isDestroyed())return;

        try {
                processLoading(GlideApp.with(activity), glideConfigurations, imageView, requestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage(Activity activity, GlideConfigurations glideConfigurations, Target target, RequestListener requestListener) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                activity.isDestroyed())return;
        try{
            processLoading(GlideApp.with(activity), glideConfigurations, target,requestListener);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the request and starts it into the view. A null manager or configuration returns
     * silently. A null request, for example for WEB_VIDEO or an image with neither url nor
     * thumbnail, is logged and nothing is loaded.
     */
    private void processLoading(GlideRequests glideAppRequest, GlideConfigurations glideConfigurations, ImageView imageView,RequestListener requestListener) {
        if (glideAppRequest == null || glideConfigurations == null) return;
        GlideRequest glideRequest = setConfigurationsToGlide(glideAppRequest, glideConfigurations, requestListener);
        if (glideRequest != null) {
            glideRequest.into(imageView);
        } else {
            Log.e(TAG, "configurations not properly set in GLIDE");
        }
    }

    /**
     * Target version of the same flow; the listener passed in is attached inside
     * setConfigurationsToGlide before into(target) starts the load.
     */
    private void processLoading(GlideRequests glideAppRequest, GlideConfigurations glideConfigurations, Target target,RequestListener requestListener) {
        if (glideAppRequest == null || glideConfigurations == null) return;
        GlideRequest glideRequest = setConfigurationsToGlide(glideAppRequest, glideConfigurations, requestListener);

        if (glideRequest != null) {
            glideRequest.into(target);
        } else {
            Log.e(TAG, "configurations not properly set in GLIDE");
        }
    }

    /**
     * Turns a configuration into a GlideRequest in a fixed order: pick the source by content type,
     * then resize, scale, listener, disk cache, transformation, thumbnail, memory cache and
     * placeholder. Returns null when the type gives no source, and every step after source
     * selection is then skipped. Each builder call returns the request to keep, which is why the
     * result is reassigned at each step.
     */
    @SuppressLint("CheckResult")
    private GlideRequest setConfigurationsToGlide(GlideRequests requestManager, GlideConfigurations glideConfigurations,RequestListener requestListener) {
        GlideRequest glideRequest = null;

        // Local videos load as a bitmap from a file Uri. A non-empty thumbnailUrl wins over url,
        // so a saved preview file is loaded instead of the video path.
        if (glideConfigurations.type == LOCAL_VIDEO) {
            String url;
            if (!TextUtils.isEmpty(glideConfigurations.getThumbnailUrl())) {
                url = glideConfigurations.getThumbnailUrl();
            } else {
                if (!TextUtils.isEmpty(glideConfigurations.getUrl())) {
                    url = glideConfigurations.getUrl();
                } else {
                    Log.e(TAG, "No url/thumbnail found");
                    return null;
                }
            }
            glideRequest = requestManager.asBitmap().load(Uri.fromFile(new File(url)));
        } else if (glideConfigurations.type == GIF) {

            // GIFs use url directly, with no emptiness check, and ignore thumbnailUrl and
            // crossFade.
            glideRequest = requestManager.asGif().load(glideConfigurations.getUrl());

        } else if (glideConfigurations.type == LOCAL_IMAGE
                || glideConfigurations.type == WEB_IMAGE) {
            // As with video, a non-empty thumbnailUrl replaces url as the source here; it is not a
            // preview loaded first. For a preview shown while the main image loads, use
            // setThumbnailRequest.
            String url;
            if (!TextUtils.isEmpty(glideConfigurations.getThumbnailUrl())) {
                url = glideConfigurations.getThumbnailUrl();
            } else {
                if (!TextUtils.isEmpty(glideConfigurations.getUrl())) {
                    url = glideConfigurations.getUrl();
                } else {
                    Log.e(TAG, "No url/thumbnail found");
                    return null;
                }
            }

            glideRequest = requestManager.load(url);

            // Cross-fade is honoured only for LOCAL_IMAGE and WEB_IMAGE.
            if (glideConfigurations.isCrossFade()) {
                glideRequest = glideRequest.transition(DrawableTransitionOptions.withCrossFade());
            }

            if (glideConfigurations.type == LOCAL_IMAGE) {
                // A LOCAL_IMAGE path that holds an http or https address is treated like a web
                // image and gets no file signature.
                if (!url.contains("http://") && !url.contains("https://")) {
                    // Local files are keyed by modification time so a changed file is not served from cache
                    File file = new File(url);
                    glideRequest = glideRequest.signature(new GlideLongVersionSignature(file.lastModified()));
                }
            }
        } else {
            // Only RESOURCE_DRAWABLE is handled here; WEB_VIDEO or any unknown type leaves the
            // request null.
            if (glideConfigurations.getType() == RESOURCE_DRAWABLE) {
                glideRequest = requestManager.asDrawable().load(glideConfigurations.getResourceIdAsMain());
            }
        }

        // Both sizes must be zero or more; the default of -1 skips the override. Example:
        // setResize(200, 100) requests a 200 by 100 pixel load, while setResize(200, -1) applies
        // no override at all.
        if (glideConfigurations.getResizeX() >= 0 && glideConfigurations.getResizeY() >= 0
                && glideRequest != null) {
            glideRequest = glideRequest.override(glideConfigurations.getResizeX(), glideConfigurations.getResizeY());
        }


        if (glideRequest != null) {
            // DEFAULT_SCALE and any unknown value add no scale option to the request.
            switch (glideConfigurations.getScaleType()) {
                case CENTER_CROP:
                    glideRequest = glideRequest.centerCrop();
                    break;
                case CENTER_INSIDE:
                    glideRequest = glideRequest.centerInside();
                    break;
                case FIT_CENTER:
                    glideRequest = glideRequest.fitCenter();
                    break;
                case DEFAULT_SCALE:
                default:
                    break;
            }

            // The listener is optional; a null one adds nothing.
            if (requestListener != null) {
                glideRequest = glideRequest.listener(requestListener);
            }

            // Maps each CacheStrategy constant to Glide's DiskCacheStrategy; the default
            // INTELLIGENT_CACHE becomes AUTOMATIC. A value outside the five constants sets no
            // strategy, so Glide's own default applies.
            switch (glideConfigurations.getDiskcacheStrategy()) {
                case NO_CACHE:
                    glideRequest = glideRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
                case ONLY_FULL_SIZE_SOURCE:
                    glideRequest = glideRequest.diskCacheStrategy(DiskCacheStrategy.DATA);
                    break;
                case ONLY_TRANSFORMED_IMAGE:
                    glideRequest = glideRequest.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    break;
                case INTELLIGENT_CACHE:
                    glideRequest = glideRequest.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    break;
                case ALL:
                    glideRequest = glideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;
            }

            // An extra bitmap transformation, added after the scale option chosen above.
            if (glideConfigurations.getTransformation() != null) {
                glideRequest = glideRequest.transform(glideConfigurations.getTransformation());
            }

            // The thumbnail request was built earlier by setThumbnailRequest against the Context
            // given there, not the manager used here.
            if (glideConfigurations.getThumbnailRequest() != null) {
                glideRequest = glideRequest.thumbnail(glideConfigurations.getThumbnailRequest());
            }

            // The Drawable placeholder is used only when one is set and placeholderType is
            // DRAWABLE. Otherwise the resource id placeholder applies, which defaults to the
            // avatar placeholder icon. Both branches set skipMemoryCache.
            if (glideConfigurations.getDrawablePlaceholder() != null && glideConfigurations.getPlaceholderType() == DRAWABLE) {
                glideRequest.
                        skipMemoryCache(glideConfigurations.isSkipMemoryCache())
                        .placeholder(glideConfigurations.getDrawablePlaceholder());
            } else {
                glideRequest = glideRequest
                        .skipMemoryCache(glideConfigurations.isSkipMemoryCache())
                        .placeholder(glideConfigurations.getPlaceholder());
            }
        }
        return glideRequest;
    }


    /**
     * Mutable settings read by setConfigurationsToGlide. It is a non-static inner class with a
     * private constructor, so instances come only from newGlideConfigurations. Nothing is checked
     * when a value is set; bad combinations only show at load time, as a logged error or a null
     * request.
     */
    public class GlideConfigurations {
        private String url = null;
        /**
         * Source for RESOURCE_DRAWABLE only; other types ignore it.
         */
        private int resourceIdAsMain = R.drawable.ic_avatar_placeholder_icon;
        /**
         * When not empty, replaces url as the source for local video, local image and web image.
         */
        private String thumbnailUrl = null;
        /**
         * Zero equals RESOURCE, so the resource id placeholder is used unless DRAWABLE is set.
         */
        private int placeholderType = 0;
        private int placeholder = R.drawable.ic_avatar_placeholder_icon;
        private Drawable drawablePlaceholder;
        /**
         * Zero is LOCAL_IMAGE, the type used when setType is never called.
         */
        private
        @ContentType
        int type = 0;
        private boolean crossFade = false;
        private boolean skipMemoryCache = false;
        /**
         * -1 means no size override; both must be set to zero or more to take effect.
         */
        private int resizeX = -1, resizeY = -1;
        private
        @CacheStrategy
        int diskCacheStrategy = GlideUtils.INTELLIGENT_CACHE;
        private
        @GlideScaleType
        int scaleType = GlideUtils.CENTER_CROP;
        private BitmapTransformation transformation = null;
        private RequestBuilder<Drawable> thumbnailRequest = null;

        private GlideConfigurations() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getResourceIdAsMain() {
            return resourceIdAsMain;
        }

        public void setResourceIdAsMain(int resourceIdAsMain) {
            this.resourceIdAsMain = resourceIdAsMain;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public int getPlaceholderType() {
            return placeholderType;
        }

        public void setPlaceholderType(int placeholderType) {
            this.placeholderType = placeholderType;
        }

        public int getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
        }

        public Drawable getDrawablePlaceholder() {
            return drawablePlaceholder;
        }

        public void setDrawablePlaceholder(Drawable drawablePlaceholder) {
            this.drawablePlaceholder = drawablePlaceholder;
        }

        public
        @ContentType
        int getType() {
            return type;
        }

        public void setType(@ContentType int type) {
            this.type = type;
        }

        public boolean isCrossFade() {
            return crossFade;
        }

        public void setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
        }

        public boolean isSkipMemoryCache() {
            return skipMemoryCache;
        }

        public void setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
        }

        /**
         * Sets both dimensions together because the override is applied only when both are zero or
         * more.
         */
        public void setResize(int x, int y) {
            this.resizeX = x;
            this.resizeY = y;
        }

        public int getResizeX() {
            return resizeX;
        }

        public int getResizeY() {
            return resizeY;
        }

        public
        @CacheStrategy
        int getDiskcacheStrategy() {
            return diskCacheStrategy;
        }

        public void setDiskCacheStrategy(@CacheStrategy int diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
        }

        public
        @GlideScaleType
        int getScaleType() {
            return scaleType;
        }

        public void setScaleType(@GlideScaleType int scaleType) {
            this.scaleType = scaleType;
        }

        public BitmapTransformation getTransformation() {
            return transformation;
        }

        public void setTransformation(BitmapTransformation transformation) {
            this.transformation = transformation;
        }

        /**
         * Builds the preview request right away with GlideApp.with(context), so it follows that
         * context's lifecycle. With a destroyed Activity it returns early and keeps any earlier
         * request. The preview is passed to thumbnail() and shows while the main request loads.
         */
        public void setThumbnailRequest(String thumbnailUrl, Context context) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    context != null
                    && context instanceof Activity && ((Activity) context).isDestroyed())return;
            this.thumbnailRequest = GlideApp.with(context)
                    .load(thumbnailUrl);
        }

        public RequestBuilder<Drawable> getThumbnailRequest() {
            return thumbnailRequest;
        }
    }

    /**
     * SOURCE retention means these IntDef annotations only drive lint checks. At run time any int
     * is accepted, and unknown values fall through in setConfigurationsToGlide.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOCAL_IMAGE, LOCAL_VIDEO, WEB_IMAGE, WEB_VIDEO, GIF, RESOURCE_DRAWABLE})
    public @interface ContentType {
    }


    /**
     * WEB_VIDEO has no branch in setConfigurationsToGlide and yields no request.
     */
    public static final int LOCAL_IMAGE = 0;
    public static final int LOCAL_VIDEO = 1;
    public static final int WEB_IMAGE = 2;
    public static final int WEB_VIDEO = 3;
    public static final int GIF = 4;
    public static final int RESOURCE_DRAWABLE = 5;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NO_CACHE, ONLY_FULL_SIZE_SOURCE,
            ONLY_TRANSFORMED_IMAGE, INTELLIGENT_CACHE,
            ALL})
    public @interface CacheStrategy {
    }

    /**
     * INTELLIGENT_CACHE is the default for new configurations.
     */
    public static final int NO_CACHE = 0;
    public static final int ONLY_FULL_SIZE_SOURCE = 1;
    public static final int ONLY_TRANSFORMED_IMAGE = 2;
    public static final int INTELLIGENT_CACHE = 3;
    public static final int ALL = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEFAULT_SCALE, CENTER_CROP,
            CENTER_INSIDE, FIT_CENTER})
    public @interface GlideScaleType {
    }

    /**
     * CENTER_CROP is the default scale type.
     */
    public static final int DEFAULT_SCALE = 0;
    public static final int CENTER_CROP = 1;
    public static final int CENTER_INSIDE = 2;
    public static final int FIT_CENTER = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESOURCE, DRAWABLE})
    public @interface PlaceholderType {
    }

    /**
     * Compared against placeholderType to choose between the resource id placeholder and the
     * Drawable placeholder.
     */
    public static final int RESOURCE = 0;
    public static final int DRAWABLE = 1;
}
