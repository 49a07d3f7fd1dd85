/*
 * Builds a Context whose configuration uses a chosen locale, and keeps that choice in shared
 * preferences under the keys "language" and "country". wrap asks getDefaultLocale for the locale
 * and sets it as the JVM default and on the configuration. It then applies the configuration and
 * saves the locale back before wrapping the result. getDefaultLocale prefers saved values and
 * falls back to the system locale, or to en_US when the system locale is not listed in the
 * resource arrays. saveLocality stores a choice that the next wrap call applies.
 */
package com.norrador.ggtalk.more.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.store.PrefManager;

import java.util.Arrays;
import java.util.Locale;

public class LocalityContextWrapper extends ContextWrapper {

    public LocalityContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {

        Configuration config = context.getResources().getConfiguration();

        Locale localeToSwitchTo = getDefaultLocale(context);
        // Locale.setDefault is process-wide, so date and number formatting everywhere in the app
        // follows this locale afterwards.
        Locale.setDefault(localeToSwitchTo);
        setSystemLocale(config, localeToSwitchTo);

        // From API 17 the configuration goes into a new context. Older releases update the
        // existing Resources in place instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
        }
        // Writing back also persists the en/US fallback. The next call then finds saved values and
        // skips the system-locale check.
        PrefManager.getSharePref().saveAString("language", localeToSwitchTo.getLanguage());
        PrefManager.getSharePref().saveAString("country", localeToSwitchTo.getCountry());
        return new LocalityContextWrapper(context);
    }

    private static Locale getDefaultLocale(Context context) {
        Locale systemLocale = getSystemLocale(context.getResources().getConfiguration());
        String[] localities = context.getResources().getStringArray(R.array.locality);
        String[] countries = context.getResources().getStringArray(R.array.country_array);


        String language = PrefManager.getSharePref().getAString("language", "");
        String country = PrefManager.getSharePref().getAString("country", "");

        // The system locale is consulted only when both values are empty. If only one is saved,
        // for example language "fr" with country "", Locale("fr", "") is returned without checking
        // either array.
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            language = systemLocale.getLanguage();
            country = systemLocale.getCountry();
            // Both parts must be listed. For example, system de_AT is kept only if "de" is in
            // locality and "AT" is in country_array; otherwise en_US is used.
            if (!(Arrays.asList(localities).contains(language) && Arrays.asList(countries).contains(country))) {
                language = "en";
                country = "US";
            }
        }
        return new Locale(language, country);
    }

    public static void saveLocality(String language, String country) {
        PrefManager.getSharePref().saveAString("language", language);
        PrefManager.getSharePref().saveAString("country", country);
    }

    public static Locale getSystemLocale(Configuration config){
        Locale system;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the configuration holds a priority list, and its first entry is
            // treated as the system locale.
            system =  config.getLocales().get(0);
        } else {
            system = config.locale;
        }
        return system;
    }

    public static void setSystemLocale(Configuration config, Locale locale){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }
}
