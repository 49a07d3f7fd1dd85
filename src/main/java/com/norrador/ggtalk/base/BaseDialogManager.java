/*
 * Process-wide singleton mapping a dialog tag to the dialog fragment currently registered under
 * it. volatile plus the second null check inside the lock lets threads racing on first use end up
 * with a single instance.
 */
package com.norrador.ggtalk.base;

import java.util.WeakHashMap;

public class BaseDialogManager {
    private static volatile BaseDialogManager instance;
    /**
     * Keys are held weakly, values strongly, so an entry stays while its tag string is still
     * referenced.
     */
    WeakHashMap<String, BaseDialogFragment> weakHashMap = new WeakHashMap<>();

    public static BaseDialogManager getInstance() {
        if (instance == null) {
            synchronized (BaseDialogManager.class) {
                if (instance == null) {
                    instance = new BaseDialogManager();
                }
            }
        }
        return instance;
    }

    private BaseDialogManager() {
    }

    public void putFragment(String tag, BaseDialogFragment baseDialogFragment) {
        weakHashMap.put(tag, baseDialogFragment);
    }

    public BaseDialogFragment getFragment(String tag) {
        return weakHashMap.get(tag);
    }

    public void removeFragment(String tag) {
        weakHashMap.remove(tag);
    }
}
