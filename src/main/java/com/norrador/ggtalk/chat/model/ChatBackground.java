/*
 * Gson model of a JSON document listing chat background images per screen-density bucket, one list
 * per bucket key. Each list element carries a name, an image URL and a thumbnail URL.
 * ChatBackgroundJsonLoader fills this from an asset and returns one bucket's list. The per-density
 * subclasses add nothing to Background, so every list holds entries with the same three fields.
 */
package com.norrador.ggtalk.chat.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatBackground {

    /**
     * A bucket key missing from the JSON leaves its list null.
     */
    @SerializedName("hdpi")
    private List<Hdpi> mHdpi;
    @SerializedName("mdpi")
    private List<Mdpi> mMdpi;
    @SerializedName("xhdpi")
    private List<Xhdpi> mXhdpi;
    @SerializedName("xxhdpi")
    private List<Xxhdpi> mXxhdpi;
    @SerializedName("xxxhdpi")
    private List<Xxxhdpi> mXxxhdpi;

    public List<Hdpi> getHdpi() {
        return mHdpi;
    }

    public void setHdpi(List<Hdpi> mHdpi) {
        this.mHdpi = mHdpi;
    }

    public List<Mdpi> getMdpi() {
        return mMdpi;
    }

    public void setMdpi(List<Mdpi> mMdpi) {
        this.mMdpi = mMdpi;
    }

    public List<Xhdpi> getXhdpi() {
        return mXhdpi;
    }

    public void setXhdpi(List<Xhdpi> mXhdpi) {
        this.mXhdpi = mXhdpi;
    }

    public List<Xxhdpi> getXxhdpi() {
        return mXxhdpi;
    }

    public void setXxhdpi(List<Xxhdpi> mXxhdpi) {
        this.mXxhdpi = mXxhdpi;
    }

    public List<Xxxhdpi> getXxxhdpi() {
        return mXxxhdpi;
    }

    public void setXxxhdpi(List<Xxxhdpi> mXxxhdpi) {
        this.mXxxhdpi = mXxxhdpi;
    }

    /**
     * Gson builds list elements from each field's generic type, so these give every list its own
     * element type. Because they are private, outside code can reach the elements only as
     * Background, which is the type the loader's cast serves.
     */
    private static class Hdpi extends Background {
    }

    private static class Mdpi extends Background {
    }

    private static class Xhdpi extends Background {
    }

    private static class Xxhdpi extends Background {
    }

    private static class Xxxhdpi extends Background {
    }

    /**
     * One background entry. Any of the three keys absent from the JSON leaves its field null.
     */
    public static class Background {
        @SerializedName("chatbg_name")
        private String mChatbgName;

        @SerializedName("chatbg_url")
        private String mChatbgUrl;

        @SerializedName("thumb")
        private String mThumb;

        public String getChatbgName() {
            return mChatbgName;
        }

        public void setChatbgName(String mChatbgName) {
            this.mChatbgName = mChatbgName;
        }

        public String getChatbgUrl() {
            return mChatbgUrl;
        }

        public void setChatbgUrl(String mChatbgUrl) {
            this.mChatbgUrl = mChatbgUrl;
        }

        public String getThumb() {
            return mThumb;
        }

        public void setThumb(String mThumb) {
            this.mThumb = mThumb;
        }
    }

}
