/*
 * Static helpers that read the stored lottery end time and ticket count from PrefManager and
 * compare them with Utils.getSntpTime(). hasLotteryExpired is the shared test behind
 * canParticipate and getLotteryState. The remaining-time helpers subtract the same network time
 * from the stored end time. calculateExpireTime turns a server end-time string into an end
 * timestamp on that network clock.
 */
package com.norrador.ggtalk.lottery;

import android.text.TextUtils;

import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LotteryUtils {

    /**
     * True only when all five stored lottery keys are empty or missing.
     */
    public static boolean isPreviousLotteryEmpty() {
        final PrefManager prefManager = PrefManager.getSharePref();
        return TextUtils.isEmpty(prefManager.getAString("current_lottery_id", ""))
                && TextUtils.isEmpty(prefManager.getAString("previous_lottery_id", ""))
                && TextUtils.isEmpty(prefManager.getAString("current_lottery_title", ""))
                && TextUtils.isEmpty(prefManager.getAString("current_lottery_images", ""))
                && TextUtils.isEmpty(prefManager.getAString("lottery_prev_winners", ""));
    }

    /**
     * The user can take part while the lottery runs, or after it ends if they still hold tickets.
     */
    public static boolean canParticipate() {
        final boolean hasLotteryExpired = hasLotteryExpired(PrefManager.getSharePref().getALong("current_lottery_end_time", 0));
        final int ticketCount = PrefManager.getSharePref().getAInt("lottery_ticket_count", 0);
        return !hasLotteryExpired || ticketCount > 0;
    }

    /**
     * Maps the two flags to one of four states, e.g. expired with 3 tickets gives
     * Ended_And_Had_Tickets, not expired with 0 gives Running_But_No_Tickets.
     */
    public static LotteryState getLotteryState() {
        final boolean hasLotteryExpired = hasLotteryExpired(PrefManager.getSharePref().getALong("current_lottery_end_time", 0));
        final int ticketCount = PrefManager.getSharePref().getAInt("lottery_ticket_count", 0);

        if (hasLotteryExpired && ticketCount > 0)
            return LotteryState.Ended_And_Had_Tickets;
        else if (!hasLotteryExpired && ticketCount > 0)
            return LotteryState.Running_And_Have_Tickets;
        else if (!hasLotteryExpired)
            return LotteryState.Running_But_No_Tickets;
        else
            return LotteryState.Ended_And_No_Tickets;
    }

    /**
     * Expiry is inclusive: a network time equal to the end time counts as expired, so with the
     * default end time 0 any non-negative network time is expired.
     */
    public static boolean hasLotteryExpired(long lotteryEndTime) {
        final long sntpTime = Utils.getSntpTime();
        if (sntpTime < lotteryEndTime) {
            return false;
        }
        return true;
    }

    /**
     * Formats the remaining millis as HH:MM:SS, e.g. 3,723,000 ms gives 01:02:03. Hours are not
     * wrapped at 24, so 100 hours gives "100". Zero or negative time returns just "00".
     */
    public static String getCurrentLotteryExpireTime() {
        long currentLotteryExpireTime = getCurrentLotteryExpireTimeInLong();
        if (currentLotteryExpireTime > 0) {
            long hours = currentLotteryExpireTime / (60 * 60 * 1000);
            long mins = currentLotteryExpireTime % (60 * 60 * 1000) / (60 * 1000);
            long secs = (currentLotteryExpireTime % (60 * 1000)) / 1000;
            String hourStr, minStr, secStr;
            hourStr = hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
            minStr = mins < 10 ? "0" + String.valueOf(mins) : String.valueOf(mins);
            secStr = secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs);
            return hourStr + ":" + minStr + ":" + secStr;
        } else {
            return "00";
        }
    }

    /**
     * Negative once the end time has passed; with no stored end time it is minus the network time.
     */
    public static long getCurrentLotteryExpireTimeInLong() {
        return PrefManager.getSharePref().getALong("current_lottery_end_time", 0) - Utils.getSntpTime();
    }

    /**
     * Returns an absolute end timestamp, not a duration. Example: an end time two hours ahead of
     * GMT now gives sntpTime + 7,200,000. A parse failure returns 0, which hasLotteryExpired
     * treats as expired.
     */
    public static long calculateExpireTime(String endTime, String format) {
        long remainingMillis;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            // Formatting now and parsing it back truncates the current time to the precision of
            // the format. Both sides of the difference then share that precision and the GMT zone.
            String gmtDateString = simpleDateFormat.format(new Date());
            Date gmtDate = simpleDateFormat.parse(gmtDateString);
            Date expireDate = simpleDateFormat.parse(endTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(expireDate);
            long expireTimeInMillis = calendar1.getTimeInMillis();
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(gmtDate);
            long gmtDateInMillis = calendar2.getTimeInMillis();
            long timeDifference = expireTimeInMillis - gmtDateInMillis; // Time difference in milliseconds
            long sntpTime = Utils.getSntpTime();
            // Adding the difference to the network time moves the deadline onto the clock that
            // hasLotteryExpired compares against, rather than the device clock.
            remainingMillis = sntpTime + timeDifference;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        return remainingMillis;
    }
}
