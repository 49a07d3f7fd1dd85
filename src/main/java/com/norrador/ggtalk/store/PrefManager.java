/*
 * Wraps the app's default SharedPreferences in one lazily created instance and offers typed save
 * and read helpers keyed by PrefKey strings. Primitives go straight into the store; single objects
 * are stored as Gson JSON, while the list helpers store ObjectSerializer text, so a key must be
 * read back by the method pair that wrote it. Every write uses apply, so the in-memory store
 * changes at once and the disk write happens in the background. Deserialization failures in the
 * object and list readers are printed and returned as null.
 */
package com.norrador.ggtalk.store;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.creditdetails.models.PendingPurchaseModel;
import com.norrador.ggtalk.creditdetails.models.PurchasableItemModel;
import com.norrador.ggtalk.utility.ObjectSerializer;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class PrefManager {

    private static PrefManager mPrefManager;
    private SharedPreferences mSharedPreferences;

    private PrefManager() {
        // App.getInstance() must be set up before the first getSharePref call, because the store
        // is opened from its application context here.
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PrefManager getSharePref() {
        if (mPrefManager == null) {
            mPrefManager = new PrefManager();
        }
        return mPrefManager;
    }

    public void saveAString(String strKey, String strObj) {
        mSharedPreferences
                .edit()
                .putString(strKey, strObj)
                .apply();
    }

    /**
     * The default comes back only when the key is absent; reading a key saved as another type
     * throws ClassCastException from SharedPreferences, for this and every other typed getter.
     */
    public String getAString(String strKey, String strDefaultValue) {
        synchronized (this) {
            return mSharedPreferences
                    .getString(strKey, strDefaultValue);
        }
    }

    public void saveAInt(String strKey, int intVal) {
        mSharedPreferences
                .edit()
                .putInt(strKey, intVal)
                .apply();
    }

    public int getAInt(String strKey, int intDefaultValue) {
        return mSharedPreferences.getInt(strKey, intDefaultValue);
    }

    public void saveABoolean(String strKey, boolean booleanVal) {
        mSharedPreferences
                .edit()
                .putBoolean(strKey, booleanVal)
                .apply();
    }

    public boolean getABoolean(String strKey, boolean booleanDefaultValue) {
        return mSharedPreferences.getBoolean(strKey, booleanDefaultValue);
    }


    public void saveAFloat(String strKey, float floatVal) {
        mSharedPreferences
                .edit()
                .putFloat(strKey, floatVal)
                .apply();

    }

    public float getAFloat(String strKey, float floatDefaultValue) {
        return mSharedPreferences.getFloat(strKey, floatDefaultValue);
    }


    /**
     * Gson writes the object's fields as JSON; a null obj becomes the text null, which getAnObject
     * parses back to null.
     */
    public void saveAnObject(String strKey, Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        mSharedPreferences.edit().putString(strKey, json).apply();
    }

    /**
     * Returns null both when the key is absent and when the text cannot be parsed into clazz,
     * printing the parse error. The getString call sits outside the try, so a key holding a
     * non-string value still throws.
     */
    public <T> T getAnObject(String strKey, Class<T> clazz) {
        String json = mSharedPreferences.getString(strKey, null);

        if (json == null) return null;

        Gson gson = new Gson();
        T obj = null;

        try {
            obj = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }


    public void saveALong(String strKey, long longVal) {
        mSharedPreferences
                .edit()
                .putLong(strKey, longVal)
                .apply();
    }

    public long getALong(String strKey, long longDefaultValue) {
        return mSharedPreferences.getLong(strKey, longDefaultValue);
    }

    /**
     * If serializing fails, the old value stays and the error is only printed.
     */
    public void saveAIntList(String strKey, ArrayList<Integer> intArrayList) {
        try {
            mSharedPreferences.edit().putString(strKey, ObjectSerializer.serialize(intArrayList)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Integer> getAIntList(String strKey) {
        ArrayList<Integer> intArrayList = null;
        try {
            // The default is a serialized empty list, so an absent key yields an empty list, while
            // an ObjectSerializer error yields null; callers must handle both. The default is
            // serialized on every call, even when the key exists.
            intArrayList = (ArrayList<Integer>) ObjectSerializer.deserialize(mSharedPreferences.getString(strKey, ObjectSerializer.serialize(new ArrayList<Integer>())));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return intArrayList;
    }

    public void saveRecentlyTransferredList(String strKey, ArrayList<Profile> arrayList) {
        try {
            mSharedPreferences.edit().putString(strKey, ObjectSerializer.serialize(arrayList)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Profile> getRecentlyTransferredList(String strKey) {
        ArrayList<Profile> arrayList = null;
        try {
            arrayList = (ArrayList<Profile>) ObjectSerializer.deserialize(mSharedPreferences.getString(strKey, ObjectSerializer.serialize(new ArrayList<Profile>())));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Returns true once serialization succeeded and the write was queued; apply reports no disk
     * result, so true does not mean the data reached storage.
     */
    public boolean savePurchasableItemList(String strKey, ArrayList<PurchasableItemModel> arrayList) {
        boolean isSuccess = false;
        try {
            mSharedPreferences.edit().putString(strKey, ObjectSerializer.serialize(arrayList)).apply();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Catches every exception, unlike the two list getters above, so any failing call inside the
     * try also yields null.
     */
    public ArrayList<PurchasableItemModel> getPurchasableItemList(String strKey) {
        ArrayList<PurchasableItemModel> arrayList = null;
        try {
            arrayList = (ArrayList<PurchasableItemModel>) ObjectSerializer.deserialize(mSharedPreferences.getString(strKey, ObjectSerializer.serialize(new ArrayList<PurchasableItemModel>())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    public boolean savePendingPurchaseModels(String strKey, ArrayList<PendingPurchaseModel> arrayList) {
        boolean isSuccess = false;
        try {
            mSharedPreferences.edit().putString(strKey, ObjectSerializer.serialize(arrayList)).apply();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public ArrayList<PendingPurchaseModel> getPendingPurchaseModels(String strKey) {
        ArrayList<PendingPurchaseModel> arrayList = null;
        try {
            arrayList = (ArrayList<PendingPurchaseModel>) ObjectSerializer.deserialize(mSharedPreferences.getString(strKey, ObjectSerializer.serialize(new ArrayList<PendingPurchaseModel>())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }


    /**
     * Afterwards hasThisKey is false for the key; removing ACCESS_TOKEN this way makes
     * LoginActivity treat the user as logged out.
     */
    public void removeAKey(String strKey) {
        mSharedPreferences.edit().remove(strKey).apply();
    }

    /**
     * Clears every key at once, ACCESS_TOKEN included.
     */
    public void removeAllPrefData() {
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * True for any stored value of any type, including false or zero; only the key's presence
     * counts.
     */
    public boolean hasThisKey(String strKey) {
        return mSharedPreferences.contains(strKey);
    }
}
