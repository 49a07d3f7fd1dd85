/*
 * Keeps a bounded, most-recent-first list of profiles for credit transfers, shared as one lazily
 * created instance and mirrored to preferences. The class extends ArrayList and overrides add and
 * remove(Object), so each change through them trims to maximumSize and writes the whole list back.
 * The saved list is loaded on construction. push moves a profile to the front by dropping entries
 * with the same profile id and inserting at index 0.
 */
package com.norrador.ggtalk.creditdetails.utils;

import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;

public class RecentlyTransferredContactManager extends ArrayList<Profile> {

    private static final String KEY_RECENT_TRANSFERRED = "recent_transferred";

    private static RecentlyTransferredContactManager sInstance;

    private static final Object LOCK = new Object();

    /**
     * At most 10 entries are kept.
     */
    private static int maximumSize = 10;

    public static RecentlyTransferredContactManager getInstance() {
        // The null check is repeated inside the lock so a thread that waited there does not build
        // a second instance.
        if (sInstance == null)
            synchronized (LOCK) {
                if (sInstance == null) sInstance = new RecentlyTransferredContactManager();
            }
        return sInstance;
    }


    private RecentlyTransferredContactManager() {
        loadRecent();
    }


    public void push(Profile profile) {
        if (profile == null) return;
        // Removals go through super, which does not save; the add at index 0 below saves the final
        // list once.
        for (int i = 0; i < size(); i++) {
            if (get(i).getProfileId().equals(profile.getProfileId())) {
                super.remove(i);
            }
        }
        add(0, profile);
    }

    @Override
    public boolean add(Profile profile) {
        boolean b = super.add(profile);
        // Appending puts the entry at the end, so trimming drops from the front.
        while (size() > maximumSize) {
            super.remove(0);
        }
        saveRecent();
        return b;

    }

    @Override
    public void add(int index, Profile element) {
        super.add(index, element);
        // Inserting at 0 means newest-first, so trimming drops from the tail: with 10 entries,
        // inserting at 0 makes 11 and removes index 10, the oldest.
        if (index == 0) {
            while (size() > maximumSize) {
                super.remove(maximumSize);
            }
        } else {
            while (size() > maximumSize) {
                super.remove(0);
            }
        }
        saveRecent();
    }

    @Override
    public boolean remove(Object o) {
        boolean b = super.remove(o);
        saveRecent();
        return b;
    }


    private void loadRecent() {
        ArrayList<Profile> profiles = PrefManager.getSharePref().getRecentlyTransferredList(KEY_RECENT_TRANSFERRED);
        // A null or empty saved value leaves the list empty.
        if (profiles == null || profiles.isEmpty()) return;
        addAll(profiles);
    }

    public void removeRecent() {
        // clear is not overridden, so nothing is written back before the key is deleted.
        clear();
        PrefManager.getSharePref().removeAKey(KEY_RECENT_TRANSFERRED);
    }


    private void saveRecent() {
        PrefManager.getSharePref().saveRecentlyTransferredList(KEY_RECENT_TRANSFERRED, this);
    }
}
