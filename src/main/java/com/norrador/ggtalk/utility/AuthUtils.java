/*
 * Tracks auth-token expiry against the SNTP clock from Utils. updateExpireTime turns a server
 * expiry date into an SNTP-based timestamp saved under pk20, and isAuthTokenExpired compares such
 * a timestamp with the current SNTP time.
 */
package com.norrador.ggtalk.utility;

import com.norrador.ggtalk.store.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AuthUtils {

    public static boolean isAuthTokenExpired(long expire) {

        // A time equal to expire already counts as expired.
        return (Utils.getSntpTime() >= expire);
    }

    public static void updateExpireTime(String expireDate, String expireDateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(expireDateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
            // The current time is formatted and parsed back in the expiry's own format, so both
            // dates share its precision. For example, with second precision, a token one hour away
            // adds 3,600,000 ms to the SNTP time. A parse error is printed and nothing is saved.
            Date today = sdf.parse(sdf.format(new Date()));
            Date expDate = sdf.parse(expireDate);
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(expDate);
            long expTime = calDate.getTimeInMillis();
            Calendar today1 = Calendar.getInstance();
            today1.setTime(today);
            long value = expTime - today1.getTimeInMillis();
            // Expiry is stored relative to the SNTP clock
            long timeInMillis = Utils.getSntpTime() + value;
            PrefManager.getSharePref().saveALong("pk20", timeInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
