/*
 * Lazily parses the bundled chat_bg.json asset into a ChatBackground and returns the list that
 * matches the device's screen density. getInstance hands out one shared loader. The first
 * getChatBackground call runs loadChatBackgrounds, which reads the asset through loadJSONFromAsset
 * and parses it with Gson. Later calls reuse the cached model and only re-read the density.
 */
package com.norrador.ggtalk.chat.utility;

import android.util.DisplayMetrics;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.model.ChatBackground;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;

public class ChatBackgroundJsonLoader {

    private static ChatBackgroundJsonLoader instance;

    /**
     * Null until the first getChatBackground call, and then the parsed asset, kept for every later
     * call.
     */
    private ChatBackground chatBackground;

    public static synchronized ChatBackgroundJsonLoader getInstance() {
        if (instance == null) {
            instance = new ChatBackgroundJsonLoader();
        }
        return instance;
    }

    private ChatBackgroundJsonLoader() {

    }

    /**
     * T is inferred at the call site. The cast through raw List reinterprets the bucket list
     * without checking its elements, so callers should ask for Background or the bucket's own
     * type. For example, 480 (XXHIGH) gets the xxhdpi list and 213 (TV) gets hdpi. A density named
     * in no case, such as 180, falls to the default and gets xhdpi.
     */
    public <T extends ChatBackground.Background> List<T> getChatBackground() {
        if (chatBackground == null) {
            loadChatBackgrounds();
        }
        // The density is read from the application resources on every call, so a changed density
        // picks a different bucket without reparsing the JSON.
        int densityDpi = App.getInstance().getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM: {
                return (List<T>) (List) chatBackground.getMdpi();
            }
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH: {
                return (List<T>) (List) chatBackground.getHdpi();
            }
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_300:
            case DisplayMetrics.DENSITY_260: {
                return (List<T>) (List) chatBackground.getXhdpi();
            }
            case DisplayMetrics.DENSITY_340:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_440:
            case DisplayMetrics.DENSITY_XXHIGH: {
                return (List<T>) (List) chatBackground.getXxhdpi();
            }
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH: {
                return (List<T>) (List) chatBackground.getXxxhdpi();
            }
            default: {
                return (List<T>) (List) chatBackground.getXhdpi();
            }
        }
    }

    private void loadChatBackgrounds() {
        Gson gson = new Gson();
        chatBackground = gson.fromJson(loadJSONFromAsset(), ChatBackground.class);
    }

    /**
     * The buffer is sized from available(), filled by a single read call and decoded as UTF-8. Any
     * exception while opening or reading is printed, and the method returns null.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = App.getInstance().getBaseContext().getResources().getAssets().open("chat_bg.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
