/*
 * Static helpers shared across the app: phone-number parsing with libphonenumber, Glide image
 * loading through GlideUtils, soft-keyboard control, alert dialogs, date and duration text, and
 * checks against values kept in PrefManager. Six of the phone helpers follow one path: parse with
 * the given region, accept the result if it is valid, otherwise retry with a leading "+", then
 * derive an E.164 string, a country code, a national number or a boolean, or else return a
 * fallback. Every Glide loader builds a fresh GlideConfigurations, fills it in and passes it to
 * GlideUtils.loadImage with the application context. The one field written at runtime is
 * playServicesResultCode: isPlayServiceUpdated writes it and getPlayServicesResultCode reads it,
 * so the reader is only meaningful after a check has run.
 */
package com.norrador.ggtalk.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.common.util.UriUtil;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.utils.RecentlyTransferredContactManager;
import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.fcm.util.NotificationUtils;
import com.norrador.ggtalk.glideutils.GlideCircleTransformation;
import com.norrador.ggtalk.glideutils.GlideUtils;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.store.PrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.instacart.library.truetime.TrueTime;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

    private static String TAG = "Utils";

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void launchClass(Context context, Class<?> calledClass) {
        Intent intent = new Intent(context, calledClass);
        context.startActivity(intent);
    }

    /**
     * Starts calledClass as the only activity of a fresh task. FLAG_ACTIVITY_CLEAR_TASK takes
     * effect only together with FLAG_ACTIVITY_NEW_TASK, so the back stack is dropped and Back
     * cannot return to earlier screens. The task is also kept out of the recents list.
     */
    public static void launchClassAndClearBackActivities(Context context, Class<?> calledClass) {
        Intent intent = new Intent(context, calledClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument overload, but copies mBundle into the intent's extras before the
     * flags are added, so the launched activity can read them from getIntent().
     */
    public static void launchClassAndClearBackActivities(Context context, Class<?> calledClass,Bundle mBundle) {
        Intent intent = new Intent(context, calledClass);
        intent.putExtras(mBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Null or empty input returns false before the pattern runs. matches() requires the whole
     * string to fit the platform EMAIL_ADDRESS pattern, not just a substring.
     */
    public static boolean isValidEmail(String email) {
        return !(TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns true only when libphonenumber judges the number valid for isoCode. Unlike
     * validateMobile, there is no retry with a leading "+". A null number fails on length() inside
     * the try, and like any parse error it ends in false.
     */
    public static boolean isValidMobile(String number, String isoCode) {
        try {
            // Strings shorter than four characters are rejected without parsing.
            if (number.length() < 4) {
                return false;
            }
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(number, isoCode);
            if (phoneNumberUtil.isValidNumber(numberProto)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the number in E.164 form ("+" followed by the country code and national digits), or
     * null when neither attempt yields a valid number. If the first parse throws, the catch
     * returns null at once, so the "+" retry below never runs.
     */
    public static String validateMobile(String number, String isoCode) {
        try {
            Log.d(TAG, "validateMobile: number=" + number + ", iso=" + isoCode);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) return phoneUtil.format(numberProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
            // Second attempt for digits that already start with a calling code but lack the "+".
            // For example, 44 followed by a UK number fails as a national number of isoCode and
            // then parses as a UK number.
            numberProto = phoneUtil.parse("+" + number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) return phoneUtil.format(numberProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    /**
     * Follows the same two attempts as validateMobile, but falls back to the original number
     * instead of null. Callers therefore always get a string back, either E.164 or unchanged
     * input.
     */
    public static String validateMobileIfPossible(String number, String isoCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) return phoneUtil.format(numberProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
            numberProto = phoneUtil.parse("+" + number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) return phoneUtil.format(numberProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Like validateMobileIfPossible, except the "+" retry is skipped when the number already
     * starts with "+". A number that is already "+"-prefixed and invalid comes back unchanged
     * after one parse.
     */
    public static String validateMobileIfImpossibleAddCountryCode(String number, String isoCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) return phoneUtil.format(numberProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
            // Prepending another "+" to a number that already has one would only produce another
            // failed parse.
            if (!number.startsWith("+")) {
                numberProto = phoneUtil.parse("+" + number, isoCode);
                if (phoneUtil.isValidNumber(numberProto)) return phoneUtil.format(numberProto,
                        PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Returns the numeric calling code of the number, without "+", or -1 when neither the direct
     * parse nor the "+" retry gives a valid number. A parse exception also ends in -1.
     */
    public static int getCountryCode(String number, String isoCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) {
                // The valid number is formatted as E.164 and parsed again, so the code is read
                // from that "+"-prefixed form and not from the first parse.
                numberProto = phoneUtil.parse(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164),
                        isoCode);
                return numberProto.getCountryCode();
            }
            if (!number.startsWith("+")) {
                numberProto = phoneUtil.parse("+" + number, isoCode);
                if (phoneUtil.isValidNumber(numberProto)) {
                    numberProto = phoneUtil.parse(
                            phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164), isoCode);
                    return numberProto.getCountryCode();
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Returns only the national digits, as String.valueOf of the parsed long, and follows the same
     * attempts as getCountryCode. When no attempt gives a valid number, the input is returned as
     * given, so a caller cannot tell success from fallback by type.
     */
    public static String getPhoneWithoutCountryCode(String number, String isoCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) {
                numberProto = phoneUtil.parse(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164),
                        isoCode);
                return String.valueOf(numberProto.getNationalNumber());
            }
            if (!number.startsWith("+")) {
                numberProto = phoneUtil.parse("+" + number, isoCode);
                if (phoneUtil.isValidNumber(numberProto)) {
                    numberProto = phoneUtil.parse(
                            phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164), isoCode);
                    return String.valueOf(numberProto.getNationalNumber());
                }
            }
        } catch (Exception ignored) {
        }
        return number;
    }

    /**
     * True when the number's calling code differs from myCC. myCC must carry its "+" (for example
     * "+1"), because it is compared against "+" plus the parsed code. Invalid or unparseable
     * numbers count as not international.
     */
    public static boolean isInternationalNumber(String number, String isoCode, String myCC) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            if (phoneUtil.isValidNumber(numberProto)) {
                numberProto = phoneUtil.parse(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164),
                        isoCode);
                return !TextUtils.equals(myCC, "+" + numberProto.getCountryCode());
            }
            if (!number.startsWith("+")) {
                numberProto = phoneUtil.parse("+" + number, isoCode);
                if (phoneUtil.isValidNumber(numberProto)) {
                    numberProto = phoneUtil.parse(
                            phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164), isoCode);
                    return !TextUtils.equals(myCC, "+" + numberProto.getCountryCode());
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Parses with countryCode as the default region and asks libphonenumber which region the
     * number belongs to. Despite its name, the second argument is a region code such as "US", and
     * it is returned unchanged when parsing throws.
     */
    public static String getCountryIso(String number, String countryCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, countryCode);
            return phoneUtil.getRegionCodeForNumber(numberProto);
        } catch (Exception e) {
            Log.e("LOG", "_log : Exception : " + e.getMessage());
            return countryCode;
        }
    }

    /**
     * Only null and "" are rejected. A string of spaces counts as valid.
     */
    public static boolean isValidString(String msg) {
        return msg != null && !msg.equals("");
    }

    /**
     * Reports whether the active network is both available and connected or connecting. A null
     * context is replaced by the application context from App, and a missing ConnectivityManager
     * or a missing active network gives false.
     */
    public static boolean isConnectionAvailable(Context mContext) {
        mContext = (mContext == null) ? App.getInstance().getApplicationContext() : mContext;
        if (mContext == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Reads Settings.Secure.ANDROID_ID through the application context, so it can be called
     * without any activity.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        return Settings.Secure.getString(App.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Multiplies by the screen density and adds 0.5, so a caller that casts the float to int gets
     * the nearest whole pixel. For example, 3dp at density 2.625 is 7.875, plus 0.5 gives 8.375,
     * and the cast gives 8.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Loads url as a web image cropped to a circle with GlideCircleTransformation, showing
     * placeHolder as a resource while loading. Unlike setImage, it does not clear an earlier
     * request on the view first.
     */
    public static void setImageCircular(ImageView imageView, String url, int placeHolder) {
        imageView.setVisibility(View.VISIBLE);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance()
                .newGlideConfigurations(url, GlideUtils.WEB_IMAGE);
        glideConfigurations.setScaleType(GlideUtils.CENTER_CROP);
        glideConfigurations.setTransformation(new GlideCircleTransformation());
        glideConfigurations.setPlaceholder(placeHolder);
        glideConfigurations.setPlaceholderType(GlideUtils.RESOURCE);
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Variant with a caller-supplied transformation. It sets url and type separately and never
     * calls setPlaceholderType, so the placeholder type stays at whatever newGlideConfigurations()
     * starts with.
     */
    public static void setImageCircular(ImageView imageView, String url, BitmapTransformation transformation,
            int placeHolder) {
        imageView.setVisibility(View.VISIBLE);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance().newGlideConfigurations();
        glideConfigurations.setUrl(url);
        glideConfigurations.setType(GlideUtils.WEB_IMAGE);
        glideConfigurations.setTransformation(transformation);
        glideConfigurations.setScaleType(GlideUtils.CENTER_CROP);
        glideConfigurations.setPlaceholder(placeHolder);
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Clears any earlier Glide request on the view, then picks the source. A null url loads
     * placeHolder itself as the main image; otherwise url is loaded with placeHolder shown while
     * it loads.
     */
    public static void setImageUsingPlaceholder(ImageView imageView, String url, int placeHolder) {
        imageView.setVisibility(View.VISIBLE);
        GlideUtils.clearView(App.getInstance().getApplicationContext(), imageView);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance().newGlideConfigurations();
        // In this branch none of the placeholder, cross-fade or scale settings are made, so the
        // drawable is shown with the configuration's starting values.
        if (url == null) {
            glideConfigurations.setResourceIdAsMain(placeHolder);
            glideConfigurations.setType(GlideUtils.RESOURCE_DRAWABLE);
        } else {
            glideConfigurations.setUrl(url);
            if (url.contains("http://") || url.contains("https://")) {
                glideConfigurations.setType(GlideUtils.WEB_IMAGE);
            } else {
                glideConfigurations.setType(GlideUtils.LOCAL_IMAGE);
            }
            glideConfigurations.setPlaceholder(placeHolder);
            glideConfigurations.setPlaceholderType(GlideUtils.RESOURCE);
            glideConfigurations.setCrossFade(false);
            glideConfigurations.setScaleType(GlideUtils.CENTER_CROP);
        }
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Picks the first non-empty source in this order: thumbnail, full image URL, then local image
     * URI. The first two load as web images cropped to fill, and the URI loads as a local image
     * with CENTER_INSIDE. With none of them, the placeholder drawable is set directly without
     * Glide.
     */
    public static void setContactImage(ImageView imageView, Contact contact) {
        if (!TextUtils.isEmpty(contact.getProfileImageThumb())) {
            setImage(imageView, contact.getProfileImageThumb(), R.drawable.ic_avatar_placeholder_icon);
        } else if (!TextUtils.isEmpty(contact.getProfileImageUrl())) {
            setImage(imageView, contact.getProfileImageUrl(), R.drawable.ic_avatar_placeholder_icon);
        } else if (!TextUtils.isEmpty(contact.getProfileImageUri())) {
            setImageFromUri(imageView, contact.getProfileImageUri(), R.drawable.ic_avatar_placeholder_icon, false);
        } else {
            imageView.setImageResource(R.drawable.ic_avatar_placeholder_icon);
        }
    }

    /**
     * Builds a Uri with the same priority as setContactImage. A field that is non-empty but fails
     * UriUtil.parseUriOrNull does not stop the search; the next field is tried.
     */
    public static Uri getContactImageUri(Contact contact) {
        Uri profileImageUri = null;
        if (!TextUtils.isEmpty(contact.getProfileImageThumb())) {
            profileImageUri = UriUtil.parseUriOrNull(contact.getProfileImageThumb());
        }

        if (profileImageUri == null && !TextUtils.isEmpty(contact.getProfileImageUrl())) {
            profileImageUri = UriUtil.parseUriOrNull(contact.getProfileImageUrl());
        }

        if (profileImageUri == null && !TextUtils.isEmpty(contact.getProfileImageUri())) {
            profileImageUri = UriUtil.parseUriOrNull(contact.getProfileImageUri());
        }

        // Reached when every field was empty or unparseable, so the method never returns null and
        // always falls back to the placeholder resource's Uri.
        if (profileImageUri == null) {
            profileImageUri = UriUtil.getUriForResourceId(R.drawable.ic_avatar_placeholder_icon);
        }
        return profileImageUri;
    }

    /**
     * Standard web-image load: placeholder while loading, no cross-fade, CENTER_CROP.
     */
    public static void setImage(ImageView imageView, String url, int placeHolder) {
        imageView.setVisibility(View.VISIBLE);
        // Clearing first means a reused ImageView drops its previous request before the new one
        // starts, so an older load cannot land on it afterwards.
        GlideUtils.clearView(App.getInstance().getApplicationContext(), imageView);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance().newGlideConfigurations();
        glideConfigurations.setUrl(url);
        glideConfigurations.setType(GlideUtils.WEB_IMAGE);
        glideConfigurations.setPlaceholder(placeHolder);
        glideConfigurations.setPlaceholderType(GlideUtils.RESOURCE);
        glideConfigurations.setCrossFade(false);
        glideConfigurations.setScaleType(GlideUtils.CENTER_CROP);
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Loads a local path. isProfile chooses CENTER_CROP, which fills the view and may cut edges,
     * over CENTER_INSIDE, which fits the whole image. This method and setImageFromUrl differ only
     * in LOCAL_IMAGE versus WEB_IMAGE.
     */
    public static void setImageFromUri(ImageView imageView, String path, int placeHolder, boolean isProfile) {
        GlideUtils.clearView(App.getInstance().getApplicationContext(), imageView);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance().newGlideConfigurations();
        glideConfigurations.setUrl(path);
        glideConfigurations.setType(GlideUtils.LOCAL_IMAGE);
        glideConfigurations.setPlaceholder(placeHolder);
        glideConfigurations.setPlaceholderType(GlideUtils.RESOURCE);
        glideConfigurations.setCrossFade(false);
        if (isProfile) {
            glideConfigurations.setScaleType(GlideUtils.CENTER_CROP);
        } else {
            glideConfigurations.setScaleType(GlideUtils.CENTER_INSIDE);
        }
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Web counterpart of setImageFromUri, with the same isProfile choice of scale type.
     */
    public static void setImageFromUrl(ImageView imageView, String url, int placeHolder, boolean isProfile) {
        GlideUtils.clearView(App.getInstance().getApplicationContext(), imageView);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance().newGlideConfigurations();
        glideConfigurations.setUrl(url);
        glideConfigurations.setType(GlideUtils.WEB_IMAGE);
        glideConfigurations.setPlaceholder(placeHolder);
        glideConfigurations.setPlaceholderType(GlideUtils.RESOURCE);
        glideConfigurations.setCrossFade(false);
        if (isProfile) {
            glideConfigurations.setScaleType(GlideUtils.CENTER_CROP);
        } else {
            glideConfigurations.setScaleType(GlideUtils.CENTER_INSIDE);
        }
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Like setImage, but the caller passes one of GlideUtils' scale-type constants directly.
     * Unlike setImage, it does not force the view to VISIBLE.
     */
    public static void setProfileImage(ImageView imageView, String url, int placeHolder, int scaleType) {
        GlideUtils.clearView(App.getInstance().getApplicationContext(), imageView);
        GlideUtils.GlideConfigurations glideConfigurations = GlideUtils.getInstance().newGlideConfigurations();
        glideConfigurations.setUrl(url);
        glideConfigurations.setType(GlideUtils.WEB_IMAGE);
        glideConfigurations.setPlaceholder(placeHolder);
        glideConfigurations.setPlaceholderType(GlideUtils.RESOURCE);
        glideConfigurations.setCrossFade(false);
        glideConfigurations.setScaleType(scaleType);
        GlideUtils.getInstance()
                .loadImage(App.getInstance().getApplicationContext(), glideConfigurations, imageView, null);
    }

    /**
     * Maps the stored gender code to its localized label. Any other code gives "". A null gender
     * throws NullPointerException, because switching on a null String does.
     */
    public static String getGender(Context mContext, String gender) {
        switch (gender) {
            case "M":
                return mContext.getString(R.string.msg_male);
            case "F":
                return mContext.getString(R.string.msg_female);
            case "O":
                return mContext.getString(R.string.msg_other);
            default:
                return "";
        }
    }

    /**
     * Maps a selection index to the stored code. Any index other than 1 or 2, negatives included,
     * gives "M".
     */
    public static String getGenderValue(int genderIndex) {
        switch (genderIndex) {
            case 0:
                return "M";
            case 1:
                return "F";
            case 2:
                return "O";
            default:
                return "M";
        }
    }

    /**
     * Inverse of getGenderValue; unknown codes map to index 0, and a null gender throws from the
     * switch.
     */
    public static int getGenderIndex(String gender) {
        switch (gender) {
            case "M":
                return 0;
            case "F":
                return 1;
            case "O":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Needs mContext to be an Activity with a focused view. Otherwise the cast throws
     * ClassCastException, or getCurrentFocus() returns null and getWindowToken() throws. A missing
     * InputMethodManager is reported as true.
     */
    public static boolean hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm == null || imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the keyboard using the window token of the given view. True is returned when the
     * manager is missing or reports that it hid the input.
     */
    public static boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm == null || imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Tolerates a null activity, which returns false, and an activity with nothing focused.
     */
    public static boolean hideKeyboard(Activity activity) {
        if (activity == null)
            return false;
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new View is made so there is still a view to read a window token
        // from. It is never attached to the window.
        if (view == null) {
            view = new View(activity);
        }
        return imm == null || imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard for view with SHOW_IMPLICIT. The manager is used without a null check,
     * unlike the hideKeyboard overloads.
     */
    public static void showKeyboard(Activity mActivity, View view) {
        InputMethodManager mgr = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Same request through the view's own context, and returns whether the manager accepted it.
     */
    public static boolean showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Pads single digits with one leading zero, for example 7 gives "07" while 12 stays "12".
     */
    public static String addPrefix(int mData) {

        if (mData < 10)
            return "0" + String.valueOf(mData);
        else
            return String.valueOf(mData);
    }

    /**
     * Expects dob in "yyyy-MM-dd" form, because getDate returns null for anything else. The result
     * uses the pattern "MMM d, yyyy" in the default locale, so month names follow the device
     * language.
     */
    public static String generatedDate(Context mContext, String dob) {

        Log.e(TAG, "_log : generatedDate : dob : "+dob);

        Date date = getDate(dob);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds and appends "s". For example, 3725
     * gives second 5, remainder 62, minute 2 and hour 1, so the result is "1:02:05s". 125 has no
     * hours and gives "02:05s".
     */
    public static String secToDuration(int i) {
        String toBeReturned;
        int second, minute, hour, remainder;
        second = i % 60;
        remainder = i / 60;
        minute = remainder % 60;
        hour = remainder / 60;
        // The hour is shown only when non-zero, and it is not padded; minutes and seconds are
        // always two digits.
        if (hour > 0)
            toBeReturned = String.format(Locale.getDefault(), "%d:%02d:%02ds", hour, minute, second);
        else
            toBeReturned = String.format(Locale.getDefault(), "%02d:%02ds", minute, second);
        return toBeReturned;
    }

    public static String getDeviceIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Reads serverDate's fields as UTC and shifts them to the device zone. At UTC+6, a date
     * holding 10:00 comes back holding 16:00.
     */
    public static Date getLocalDateFromServerDate(Date serverDate) {
        TimeZone zone = TimeZone.getDefault();
        // The zone's full offset at that instant is used, in milliseconds, so half-hour offsets
        // such as 5:30 and daylight saving are both included.
        long offsetMillis = zone.getOffset(serverDate.getTime());
        return new Date(serverDate.getTime() + offsetMillis);
    }

    /**
     * Shows the current time as seen in a fixed GMT offset. offset is appended to "GMT+" or
     * "GMT-", so "5:30" with "+" makes "GMT+5:30". Any prefix other than "+" gives the minus sign.
     */
    public static String getCalculatedGmtTime(String offset, String prefix) {
        TimeZone timeZone;
        if (prefix.equalsIgnoreCase("+")) {
            timeZone = TimeZone.getTimeZone("GMT+" + offset);
        } else {
            timeZone = TimeZone.getTimeZone("GMT-" + offset);
        }
        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();
        // "hh:mm a" gives 12-hour time with AM/PM. It uses the default locale because none is
        // passed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(currentLocalTime);
    }

    public static String getGmtTimeFormat(double timeOffset) {
        // The offset is turned into whole minutes: 5.5 gives 5:30, 5.75 gives 5:45 and -3.5
        // gives -3:30.
        int totalMinutes = (int) Math.round(Math.abs(timeOffset) * 60);
        int wholeNumber = totalMinutes / 60;
        // The totalMinutes > 0 test stops a tiny negative offset such as -0.001, which rounds to
        // zero minutes, from printing "-0:00". Locale.US keeps the digits ASCII.
        return (timeOffset < 0 && totalMinutes > 0 ? "-" : "") + String.valueOf(wholeNumber)
                + String.format(Locale.US, ":%02d", totalMinutes % 60);
    }

    /**
     * Ends the session by logging out of Sinch, resetting the credit presenter, clearing
     * notifications, removing every preference, clearing recent transfers, then deleting all Realm
     * data and all stored contacts. Steps run in this order on the calling thread.
     */
    public static void clearDataOnLogout() {
        App.getInstance().logOutFromSinch();
        CreditPresenter.getInstance().resetData();
        NotificationUtils.clearNotifications(App.getInstance().getBaseContext());
        PrefManager.getSharePref().removeAllPrefData();
        RecentlyTransferredContactManager.getInstance().removeRecent();
        RealmDBHandler.deleteAllData();
        ContactsTableHandler.getInstance().deleteAllContacts();
    }

    /**
     * Overwrites each lottery key with an empty string or zero instead of removing it, so later
     * reads find these values rather than a caller's default.
     */
    public static void resetLotteryData() {
        PrefManager.getSharePref().saveAString("current_lottery_id", "");
        PrefManager.getSharePref().saveAString("current_lottery_title", "");
        PrefManager.getSharePref().saveAString("current_lottery_images", "");
        PrefManager.getSharePref().saveAString("lottery_prev_winners", "");
        PrefManager.getSharePref().saveAInt("lottery_ticket_count", 0);
        PrefManager.getSharePref().saveAFloat("lottery_ticket_price", 0);
        PrefManager.getSharePref().saveALong("current_lottery_end_time", 0);
    }

    public static String getTimeAgo(Context mContext, String pastDateStr) {

        // "Now" is built by subtracting the zone's current offset, daylight saving included, and
        // then formatting in the default zone, so it reads as the current UTC wall-clock time.
        // pastDateStr is compared as if it uses that same wall clock. At UTC+6, local 12:00
        // becomes "06:00".
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        String currDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                .format(new Date(nowMillis - TimeZone.getDefault().getOffset(nowMillis)));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String timeAgo;
        try {
            Date d1 = dateFormat.parse(pastDateStr);

            Date d2 = dateFormat.parse(currDateStr);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // The difference is split the same way secToDuration splits seconds: seconds, minutes
            // and hours each wrap at their unit, while days keep the full count.
            long diffSec = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            // The largest non-zero unit wins, so 2 days and 5 hours reads only as days.
            if (diffDays > 0) {
                // Months are counted as 30 days and years as 12 such months. 45 days gives month 1
                // and "1 month ago"; 400 days gives month 13 and year 1, so "1 year ago"; 800 days
                // gives month 26 and year 2.
                int month = (int) (diffDays / 30);
                if (month == 0) {
                    if (diffDays == 1)
                        timeAgo = mContext.getString(R.string.msg_1_day_ago);
                    else
                        timeAgo = mContext.getString(R.string.msg_n_days_ago, diffDays);
                } else if (month == 1) {
                    timeAgo = mContext.getString(R.string.msg_1_month_ago);
                } else {
                    int year = month / 12;
                    if (year == 0) {
                        if (month == 1)
                            timeAgo = mContext.getString(R.string.msg_1_month_ago);
                        else
                            timeAgo = mContext.getString(R.string.msg_n_months_ago, month);
                    } else if (year == 1)
                        timeAgo = mContext.getString(R.string.msg_1_year_ago);
                    else {
                        timeAgo = mContext.getString(R.string.msg_n_years_ago, year);
                    }
                }
            } else if (diffHours > 0) {
                if (diffHours == 1)
                    timeAgo = mContext.getString(R.string.msg_1_hour_ago);
                else
                    timeAgo = mContext.getString(R.string.msg_n_hours_ago, diffHours);
            } else if (diffMinutes > 0) {
                if (diffMinutes == 1)
                    timeAgo = mContext.getString(R.string.msg_1_minute_ago);
                else
                    timeAgo = mContext.getString(R.string.msg_n_minutes_ago, diffMinutes);
            } else if (diffSec > 0) {
                if (diffSec == 1)
                    timeAgo = mContext.getString(R.string.msg_1_second_ago);
                else
                    timeAgo = mContext.getString(R.string.msg_n_seconds_ago, diffSec);
            } else
                timeAgo = mContext.getString(R.string.msg_just_now);
        } catch (Exception e) {
            e.printStackTrace();
            // A pastDateStr that is null or not in "yyyy-MM-dd HH:mm:ss.SSS" form ends here with
            // the localized invalid label.
            timeAgo = mContext.getString(R.string.msg_invalid);
        }
        return timeAgo;
    }

    /**
     * Converts hours, minutes and seconds to a total, for example 1, 2, 5 gives 3725, which
     * secToDuration turns back into "1:02:05s".
     */
    public static int getTimeToSecond(int hour, int minute, int second) {
        return hour * 60 * 60 + minute * 60 + second;
    }

    // get current date time with Calendar()
    public static String getCurrentDate() {
        Date currentTime = Calendar.getInstance().getTime();
        // Uses the device's default zone and locale, so the day can differ from the UTC day near
        // midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(currentTime);
    }

    /**
     * Parses "yyyy-MM-dd" in the default zone and returns null when parsing fails, after printing
     * the stack trace.
     */
    public static Date getDate(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. For example, a month of 13 becomes January of the next year.
            d = df.parse(dateString);
            Log.e(TAG, "_log : getDate : date : "+d.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Counts whole years from date to now, as for an age. The year difference is reduced by one
     * when date's month and day have not yet come round in now's year.
     */
    public static int diffYears(Date date, Date now) {
        Log.e(TAG, "_log : diffYears : first : "+date.toString());
        Log.e(TAG, "_log : diffYears : last : "+now.toString());
        Calendar cDate = getCalendar(date);
        Calendar cNow = getCalendar(now);
        int diff = cNow.get(Calendar.YEAR) - cDate.get(Calendar.YEAR);
        // If date's month is later than now's, or the month matches and the day is later, the last
        // year is not yet complete. For example, a date one day later in the year than now
        // subtracts one.
        if (cDate.get(Calendar.MONTH) > cNow.get(Calendar.MONTH) ||
                (cDate.get(Calendar.MONTH) == cNow.get(Calendar.MONTH) &&
                        cDate.get(Calendar.DATE) > cNow.get(Calendar.DATE))) {
            diff--;
        }
        Log.e(TAG, "_log : diffYears : "+diff);
        return diff;
    }

    /**
     * Returns a Calendar for date in the default zone, using Locale.US for the calendar rules.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }


    /**
     * Clears the "pk19" flag, then shows a cancelable one-button message that another registered
     * device caused the logout.
     */
    public static void showNotificationLogoutAlert(final Activity activity) {
        PrefManager.getSharePref().saveABoolean("pk19",false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.dialog_msg_logout_for_another_registered_device));
        builder.setCancelable(true);
        builder.setPositiveButton(activity.getString(R.string.msg_ok).toUpperCase(), null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The button listener is attached after show(), because AlertDialog.getButton returns null
        // until the dialog has been shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



    /**
     * Detects the country from the SIM first, then from the network, and falls back to "BD". A
     * value is accepted only when it is exactly two letters, and accepted values are lower-cased
     * while the fallback stays upper-case.
     */
    public static String getUserCountryISO(Context context) {
        String iso = "BD";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                // Query first getSimCountryIso()
                String simCountryIso = telephonyManager.getSimCountryIso();
                // The network country is read only when the SIM gave nothing usable and the phone
                // is not CDMA; on CDMA phones the fallback stays.
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    iso = simCountryIso.toLowerCase(Locale.US);
                } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    //Else see if we can get the <country>.iso from getNetworkCountryIso()
                    String networkCountryIso = telephonyManager.getNetworkCountryIso();
                    if (networkCountryIso != null && networkCountryIso.length() == 2) {
                        iso = networkCountryIso.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iso;
    }

    /**
     * Looks up the Country for the detected ISO code, stores it under "key_user_country" and
     * returns it. Whatever getCountryFromISO returns for an unknown code is saved and returned as
     * is.
     */
    public static Country getDefaultCountryBySaving() {
        String locale = getUserCountryISO(App.getInstance().getBaseContext());
        Country country = CountryCodeJsonLoader.getInstance().getCountryFromISO(locale);
        PrefManager.getSharePref().saveAnObject("key_user_country", country);
        return country;
    }

    /**
     * Shown when the device clock is judged wrong. The Settings button opens the system date and
     * time screen; the other button only closes the dialog.
     */
    public static void showDateTimeSettingsAlert(final Activity activity) {
        // A null or finishing activity has no window to show a dialog in, so the method returns
        // without building one.
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_auth_failed);
        builder.setMessage(R.string.dialog_msg_device_time_not_correct);
        builder.setCancelable(true);

        //Opens the system date settings
        builder.setPositiveButton(R.string.msg_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_DATE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK opens Settings in its own task. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list
                // once the user leaves it.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
            }
        });
        //Dismisses the dialog
        builder.setNegativeButton(R.string.dialog_negative_btn_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. An address with no ':' counts as IPv4. IPv6 results lose their zone suffix and are
     * upper-cased, so "fe80::1%wlan0" becomes "FE80::1".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no address matched or enumeration threw, so callers get "" and never null.
        return "";
    }

    /**
     * Only parses, without checking validity. It returns null when libphonenumber cannot parse,
     * and isNumberValidByRegion accepts that null and returns false.
     */
    public static Phonenumber.PhoneNumber formatPhoneNumber(String mobile, String countryIso) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            phoneNumberProto = phoneNumberUtil.parse(mobile, countryIso);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumberProto;
    }

    /**
     * Stricter than isValidNumber: the number must be valid and belong to countryIso itself. A
     * null number or an empty region gives false without calling the library.
     */
    public static boolean isNumberValidByRegion(Phonenumber.PhoneNumber phoneNumberProto, String countryIso) {
        if (phoneNumberProto == null || TextUtils.isEmpty(countryIso)) {
            return false;
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil.isValidNumberForRegion(phoneNumberProto, countryIso);
    }

    /**
     * Returns the calling code as digits without "+", for example "US" gives "1". For a region
     * libphonenumber does not know, it returns 0, which becomes "0".
     */
    public static String getCountryCallingCode(String countryIso) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return String.valueOf(phoneNumberUtil.getCountryCodeForRegion(countryIso));
    }

    /**
     * Milliseconds since the epoch from getSntpDate, so it falls back to the device clock in the
     * same way.
     */
    public static long getSntpTime() {
        return getSntpDate().getTime();
    }

    /**
     * Uses TrueTime's network-synced time once the library has been initialized. Before that, or
     * if it throws, the device clock is used, so the result is never null.
     */
    public static Date getSntpDate() {
        try {
            if (TrueTime.isInitialized()) {
                return TrueTime.now();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Calendar.getInstance().getTime();
    }

    /**
     * True when more than two minutes (120000 ms) have passed since the time stored under
     * "last_Time". With nothing stored, the default 0 makes the difference huge, so the first
     * check passes.
     */
    public static boolean isAdAvailable() {
        long lastAddShowTime = PrefManager.getSharePref().getALong("last_Time", 0);
        long diff = System.currentTimeMillis() - lastAddShowTime;
        Log.e(TAG, "Time Diff : "+diff);
        return (diff > 2*60*1000);
    }

    /**
     * True once more than 172800000 ms have passed since "last_ref_req_time". A missing value
     * defaults to 0, so it is true until a time is stored.
     */
    public static boolean isRequestForReferral() {
        long lastRefRequestTime = PrefManager.getSharePref().getALong("last_ref_req_time", 0);
        long diff = System.currentTimeMillis() - lastRefRequestTime;
        return (diff > 2*24*60*60*1000); // 48 hours
    }

    /**
     * Accepts an optional minus sign followed by digits, with or without a decimal part. "-3",
     * "12", ".5" and "-0.25" match, while "1.", "+3" and "1e5" do not. Null or empty input is
     * rejected first.
     */
    public static boolean isValidNumber(String string) {
        if (TextUtils.isEmpty(string))
            return false;
        String decimal = "^-?\\d*\\.\\d+$";
        String integer = "^-?\\d+$";
        // Both alternatives are anchored with ^ and $, so find() here tests the whole string, not
        // a substring.
        return Pattern.compile(decimal + "|" + integer).matcher(string).find();
    }

    /**
     * Last code from GoogleApiAvailabilityLight. It holds 0 until isPlayServiceUpdated has run.
     */
    private static int playServicesResultCode;

    /**
     * Checks Play services against the base context, stores the code for
     * getPlayServicesResultCode, and returns true only for ConnectionResult.SUCCESS.
     */
    public static boolean isPlayServiceUpdated() {
        playServicesResultCode = GoogleApiAvailabilityLight.getInstance()
                .isGooglePlayServicesAvailable(App.getInstance().getBaseContext());
        return playServicesResultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Returns the code saved by the most recent isPlayServiceUpdated call, for example to choose
     * an error message after that check returned false.
     */
    public static int getPlayServicesResultCode() {
        return playServicesResultCode;
    }

    /**
     * Shows a cancelable dialog with the launcher icon, the given title and message, and an OK
     * button that cancels it.
     */
    public static void showCreditEarnedDialog(Context mContext, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(mContext.getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = dialog.create();
        alert11.show();

    }


    /**
     * Checks READ_CONTACTS against the application context, so it needs no activity and only
     * reports the current grant without requesting it.
     */
    public static boolean hasContactPermission() {
        int hasContactPermit = ContextCompat.checkSelfPermission(App.getInstance().getApplicationContext(),
                Manifest.permission.READ_CONTACTS);

        return hasContactPermit == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when there is at least one result and every one of them is PERMISSION_GRANTED.
     */
    public static boolean areAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Same check as hasContactPermission, for CAMERA.
     */
    public static boolean hasCameraPermission() {
        int hasCameraPermit = ContextCompat.checkSelfPermission(App.getInstance().getApplicationContext(),
                Manifest.permission.CAMERA);

        return hasCameraPermit == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Window.setStatusBarColor exists from Lollipop on, so on older versions the call does
     * nothing. colorResId is a color resource ID, resolved through ContextCompat.getColor.
     */
    public static void setStatusBarColor(Activity activity, int colorResId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }

}
