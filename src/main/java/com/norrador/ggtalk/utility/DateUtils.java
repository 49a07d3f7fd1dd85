/*
 * Turns timestamps into the labels shown in chat and thread lists. Four private checks compare a
 * date with midnight boundaries built from Utils.getSntpDate: today, the day before, the latest
 * Sunday, and January 1. The formatters test them in that order, so the first match wins and each
 * later check only has to separate older dates. The span builders use Truss to mix a smaller text
 * style, a tinted dot drawable and plain text into one CharSequence.
 */
package com.norrador.ggtalk.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.customview.utils.CenterImageSpan;
import com.norrador.ggtalk.store.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * One day in milliseconds, 86,400,000, which fits in an int.
     */
    private static final int TIME_HOURS_24 = 24 * 60 * 60 * 1000;

    /**
     * True for any instant after today's midnight by the SNTP clock, so future timestamps also
     * count as today.
     */
    private static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        today.setTime(Utils.getSntpDate());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        long todayTimeInMillis = today.getTimeInMillis();
        return (date.getTime() > todayTimeInMillis);
    }

    /**
     * Absolute distance from the SNTP time in whole minutes, truncated; a timestamp 90 seconds
     * ahead gives 1.
     */
    private static long getMinutes(Date date) {
        return Math.abs(Utils.getSntpTime() - date.getTime()) / 1000 / 60;
    }

    private static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(Utils.getSntpDate());
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        // Midnight minus 24 hours; this also accepts today, so it only means "yesterday" after
        // isToday has returned false.
        long yesterdayInMillis = yesterday.getTimeInMillis() - TIME_HOURS_24;
        return (date.getTime() > yesterdayInMillis);
    }

    private static boolean isDayOfThisWeek(Date date) {
        Calendar thisWeek = Calendar.getInstance();
        thisWeek.setTime(Utils.getSntpDate());
        thisWeek.set(Calendar.HOUR_OF_DAY, 0);
        thisWeek.set(Calendar.MINUTE, 0);
        thisWeek.set(Calendar.SECOND, 0);
        // SUNDAY is 1, so on a Wednesday (4) this adds -3 days and lands on Sunday; weeks start on
        // Sunday whatever the locale.
        thisWeek.add(Calendar.DATE, Calendar.SUNDAY - thisWeek.get(Calendar.DAY_OF_WEEK));
        long thisWeekInMillis = thisWeek.getTimeInMillis();
        return (date.getTime() > thisWeekInMillis);
    }

    private static boolean isDayOfThisYear(Date date) {
        Calendar thisYear = Calendar.getInstance();
        thisYear.setTime(Utils.getSntpDate());
        thisYear.set(Calendar.HOUR_OF_DAY, 0);
        thisYear.set(Calendar.MINUTE, 0);
        thisYear.set(Calendar.SECOND, 0);
        thisYear.set(Calendar.MONTH, Calendar.JANUARY);
        thisYear.set(Calendar.DATE, 1);
        long thisYearInMillis = thisYear.getTimeInMillis();
        return (date.getTime() > thisYearInMillis);
    }

    /**
     * Reads the day number in the default time zone, with 1 for January 1, from the given date
     * rather than the SNTP time.
     */
    public static int getDayOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Builds for example "TODAY  • 3:45 PM": the day label and " PM" get CellTimeBarSpanStyle, and
     * the digits stay unstyled. Older dates fall through to the weekday name, then "MMM d", then
     * "MMM d, yyyy".
     */
    public static CharSequence getCellTimeBarSpan(Context context, Date date) {

        Truss truss = new Truss();
        truss.pushSpan(new TextAppearanceSpan(context, R.style.CellTimeBarSpanStyle));
        String day;
        if (isToday(date))
            day = context.getString(R.string.text_today);
        else if (isYesterday(date))
            day = context.getString(R.string.text_yesterday);
        else if (isDayOfThisWeek(date))
            day = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        else if (isDayOfThisYear(date))
            day = new SimpleDateFormat("MMM d", Locale.getDefault()).format(date);
        else
            day = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);

        // Uppercased with the default locale, so the yesterday string is shown in capitals.
        truss.append(day.toUpperCase());
        truss.popSpan();
        truss.append("  ");

        Drawable imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_dot_black_70);
        if (imageDrawable != null) {
            // mutate gives this wrapper its own state, so the tint does not spread to other users
            // of the same drawable.
            Drawable wrappedDrawable = DrawableCompat.wrap(imageDrawable).mutate();
            // The tint comes from the saved chat complement colour and falls back to the 70% black
            // colour resource.
            DrawableCompat.setTint(wrappedDrawable,
                    PrefManager.getSharePref()
                            .getAInt("chat_bg_compliment_color",
                                    ContextCompat.getColor(App.getInstance().getBaseContext(),
                                            R.color.black_70_opacity)
                            )
            );
            // An image span draws with the drawable's bounds, so they are set to its intrinsic
            // size first.
            wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
            truss.pushSpan(new CenterImageSpan(wrappedDrawable));
            // The "." only carries the image span, which draws the dot in its place. When the
            // drawable cannot be loaded, the dot and its two trailing spaces are left out.
            truss.append(".");
            truss.popSpan();
            truss.append("  ");
        }

        String time = new SimpleDateFormat("h:mm", Locale.getDefault()).format(date);
        truss.append(time);

        truss.pushSpan(new TextAppearanceSpan(context, R.style.CellTimeBarSpanStyle));
        // The space inside the pattern separates the marker from the digits: "3:45" then " PM".
        String timeAnnotation = new SimpleDateFormat(" a", Locale.getDefault()).format(date);

        truss.append(timeAnnotation);
        truss.popSpan();

        return truss.build();
    }

    /**
     * Plain-text form with the same day rules but no uppercasing and no dot, for example "Monday
     * 9:05 AM".
     */
    public static String getTimeBarFormatString(Context context, Date date) {

        StringBuilder sb = new StringBuilder();

        if (isToday(date))
            sb.append(context.getString(R.string.text_today));
        else if (isYesterday(date))
            sb.append(context.getString(R.string.text_yesterday));
        else if (isDayOfThisWeek(date))
            sb.append(new SimpleDateFormat("EEEE", Locale.getDefault()).format(date));
        else if (isDayOfThisYear(date))
            sb.append(new SimpleDateFormat("MMM d", Locale.getDefault()).format(date));
        else
            sb.append(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date));

        String time = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
        sb.append(" ").append(time);
        return sb.toString();


    }

    /**
     * Time with a styled AM/PM marker. Only a non-empty status adds two spaces, the tinted dot and
     * the status text.
     */
    public static CharSequence getTimeAndStatusSpan(Context context, Date date, String statusText) {

        Truss truss = new Truss();

        String time = new SimpleDateFormat("h:mm", Locale.getDefault()).format(date);
        truss.append(time);

        truss.pushSpan(new TextAppearanceSpan(context, R.style.CellTimeBarSpanStyle));
        String timeAnnotation = new SimpleDateFormat(" a", Locale.getDefault()).format(date);

        truss.append(timeAnnotation);
        truss.popSpan();

        if (!TextUtils.isEmpty(statusText)) {
            truss.append("  ");
            Drawable imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_dot_black_70);
            if (imageDrawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(imageDrawable).mutate();
                DrawableCompat.setTint(wrappedDrawable,
                        PrefManager.getSharePref()
                                .getAInt("chat_bg_compliment_color",
                                        ContextCompat.getColor(App.getInstance().getBaseContext(),
                                                R.color.black_70_opacity)
                                )
                );
                wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
                truss.pushSpan(new CenterImageSpan(wrappedDrawable));
                truss.append(".");
                truss.popSpan();
                truss.append("  ");
            }

            truss.append(statusText);
        }
        return truss.build();

    }

    /**
     * Today's dates get a relative age: under one minute reads "just now", exactly one minute has
     * its own string, and 2 to 59 minutes show the count. Past that, hours come from integer
     * division, so 119 minutes reads as one hour and 125 as 2 hours. There is no weekday step:
     * anything older than yesterday shows a date.
     */
    public static String getThreadTime(Context context, Date date) {

        StringBuilder sb = new StringBuilder();
        if (isToday(date)) {
            long min = getMinutes(date);
            if (min < 1) {
                sb.append(context.getString(R.string.msg_just_now));
            } else if (min == 1) {
                sb.append(context.getString(R.string.msg_1_minute_ago));
            } else if (min < 60) {
                sb.append(context.getString(R.string.msg_n_minutes_ago, min));
            } else {
                min = min / 60;
                if (min <= 1) {
                    sb.append(context.getString(R.string.msg_1_hour_ago));
                } else {
                    sb.append(context.getString(R.string.msg_n_hours_ago, min));
                }
            }
        } else {
            if (isYesterday(date)) {
                sb.append(context.getString(R.string.msg_1_day_ago));
            } else if (isDayOfThisYear(date)) {
                sb.append(new SimpleDateFormat("MMM d", Locale.getDefault()).format(date));
            } else {
                sb.append(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date));
            }
        }
        return sb.toString();
    }

    /**
     * Zero-padded 12-hour time, for example "09:05 AM".
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and always appends "s". 3,725,000 ms
     * gives 1 h, 2 min, 5 s, shown as "1:02:05s"; 65,000 ms gives "01:05s".
     */
    public static String getFormattedDuration(long duration) {
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / 1000) / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02ds", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02ds", minutes, seconds);
        }

    }

}
