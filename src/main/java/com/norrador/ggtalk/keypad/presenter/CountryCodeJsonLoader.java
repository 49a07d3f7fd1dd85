/*
 * Loads the country list from the bundled "countrylist.json" asset into one shared in-memory list
 * and answers lookups against it. getCountries parses the asset on the calling thread the first
 * time it is needed, and loadAsync parses it inside a Runnable handed to Async.go. Both paths
 * replace the same countryModels field, and isLoaded, getCountryFromISO and getCountryFromCode all
 * read that field. getCountryFromCode does not load anything, so it returns null until one of the
 * loading paths has filled the list.
 */
package com.norrador.ggtalk.keypad.presenter;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.utility.Async;
import com.google.gson.Gson;
import com.sinch.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CountryCodeJsonLoader {

    private static CountryCodeJsonLoader instance;
    /**
     * Starts empty, so the first getCountries call loads it; it becomes null if the asset cannot
     * be read or parsed.
     */
    private ArrayList<Country> countryModels = new ArrayList<>();

    private CountryCodeJsonLoader() {
    }

    /**
     * Synchronized so that two threads asking at once share a single instance.
     */
    public synchronized static CountryCodeJsonLoader getInstance() {
        if (instance == null) {
            instance = new CountryCodeJsonLoader();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so callers such as the search adapter see whatever list
     * this field holds. A null or empty list triggers another parse attempt on each call.
     */
    public ArrayList<Country> getCountries() {
        if (countryModels == null || countryModels.isEmpty())
            loadSync();
        return countryModels;
    }

    /**
     * Compares ignoring case, so "us" and "US" match the same entry. iso must not be null because
     * equalsIgnoreCase is called on it. The first match in list order wins.
     */
    public Country getCountryFromISO(String iso) {
        for (Country countryModel : getCountries()) {
            if (iso.equalsIgnoreCase(countryModel.getIso()))
                return countryModel;
        }

        return null;
    }

    public Country getCountryFromCode(int code) {
        if (!isLoaded())
            return null;

        // Scans from the front and from the middle at the same time. With 5 entries middle is 2,
        // so x=0 checks indices 0 and 2, x=1 checks 1 and 3, and x=2 checks 2 and 4. Every index
        // is covered. If two countries share a code, the one visited first in this order is
        // returned.
        int middle = countryModels.size() / 2;

        int listSize = countryModels.size();
        for (int x = 0; x <= middle; x++) {
            if (code == countryModels.get(x).getPhonecode())
                return countryModels.get(x);

            int rev = middle + x;

            // The bound check matters only for even sizes: with 4 entries, x=2 gives rev=4, which
            // is skipped.
            if (rev < listSize && code == countryModels.get(rev).getPhonecode())
                return countryModels.get(rev);
        }

        return null;
    }

    public interface CountryFoundListener {
        void onCountryFound(Country countryModel);
    }

    public void getCountryFromCodeAsync(final int code, final CountryFoundListener listener) {
        Async.go(new Runnable() {
            @Override
            public void run() {
                // The listener is called from inside the Runnable passed to Async.go, so it runs
                // wherever Async runs that Runnable.
                if (listener != null)
                    listener.onCountryFound(getCountryFromCode(code));
            }
        });
    }

    private void loadSync() {
        Type listType = new TypeToken<ArrayList<Country>>() {
        }.getType();
        // If loadJSONFromAsset returns null, Gson yields null here and isLoaded stays false.
        countryModels = new Gson().fromJson(loadJSONFromAsset(), listType);
    }

    public boolean isLoaded() {
        return countryModels != null && !countryModels.isEmpty();
    }

    public interface CountryLoadFinishListener {
        void onLoadFinished(ArrayList<Country> countryModels);
    }

    public void loadAsync(final CountryLoadFinishListener listener) {
        Async.go(new Runnable() {
            @Override
            public void run() {
                Type listType = new TypeToken<ArrayList<Country>>() {
                }.getType();
                // This overwrites the shared field from the Async task, while other threads may be
                // reading it.
                countryModels = new Gson().fromJson(loadJSONFromAsset(), listType);

                if (listener != null)
                    listener.onLoadFinished(countryModels);
            }
        });
    }

    private String loadJSONFromAsset() {
        String json;
        try {
            InputStream is = App.getInstance().getBaseContext().getResources().getAssets().open("countrylist.json");
            // The whole asset is read in one read() call sized by available(), and the bytes are
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any I/O failure is printed and turned into a null result instead of being thrown.
            return null;
        }
        return json;
    }
}
