/*
 * Static helpers for time, permissions, trial state and component lookup. Times are whole Unix
 * seconds held in an int. The trial checks and the trial text all measure a one-week trial from a
 * start time in those seconds. Trial text is built from string resources and uses Russian plural
 * forms when the default locale's language is Russian.
 */
package com.mw.applockerblocker.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.mw.applockerblocker.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    private static String Tag = "LockNBlock_MainUtils";

    public static int GetUnixTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Checks every permission without stopping early. An empty list returns true.
     */
    public static Boolean IsPermissionsGranted(Context context, List<String> permissions) {
        Boolean out = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                out = false;
            }
        }
        return out;
    }

    public static String UnixTimeToDate(int unixSeconds) {
        Date date = new Date(unixSeconds * 1000L);
        DateFormat formatter = DateFormat.getDateTimeInstance();
        return formatter.format(date);
    }

    /**
     * Minutes since local midnight, so 13:45 gives 13 × 60 + 45 = 825.
     */
    public static int getMinutesAfter00() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static String getShortDayOfWeek() {
        // Locale.US keeps the abbreviation in English, such as "Mon", whatever the device
        // language.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE", Locale.US);
        Date date = new Date();
        return simpledateformat.format(date);
    }

    public static String getTrialText(int starttime, Context context) {
        // trial lasts one week (604800 seconds)
        int daysleft = (int) Math.ceil(((starttime + 604800) - GetUnixTime()) / 60d / 60 / 24);

        // Remaining days round up, so 1.2 days left shows 2, and once the week has passed the
        // count is zero or negative. getISO3Language can throw when no three-letter code exists,
        // and then the English text is used.
        try {
            return Locale.getDefault().getISO3Language().equals("rus") ? getTrialTextRU(context, daysleft) : getTrialTextEN(context, daysleft);
        } catch (Exception e) {
            return getTrialTextEN(context, daysleft);
        }
    }

    public static String getTrialTextEN(Context context, int days) {
        // Only counts above 1 take the plural, so 1, 0 and negative counts use the singular
        // resource.
        final String day1 = days > 1 ? context.getString(R.string.trial_days) : context.getString(R.string.trial_day);
        return context.getString(R.string.free_trial) + " - " + days + " " + day1 + " " + context.getString(R.string.trial_left);
    }

    public static String getTrialTextRU(Context context, int days) {
        String day2;
        String day3 = context.getString(R.string.trial_left);
        // Exactly 1 takes the singular and a different "left" word. Counts 2 to 4 use trial_days,
        // and every other count, including 0 and 5 or more, uses trial_days2. Here the "left" word
        // comes before the number, while the English text puts it after.
        if (days == 1) {
            day2 = context.getString(R.string.trial_day);
            day3 = context.getString(R.string.trial_left2);
        } else if (days > 1 && days < 5) {
            day2 = context.getString(R.string.trial_days);
        } else {
            day2 = context.getString(R.string.trial_days2);
        }
        return context.getString(R.string.free_trial) + " - " + day3 + " " +  days + " " + day2;
    }

    @SuppressLint("HardwareIds")
    public static String getUID(Context context) {
        // A fresh random UUID is made on every call, so the fallback differs between calls.
        // ANDROID_ID is returned whenever it is non-null.
        String generated = UUID.randomUUID().toString();
        try {
            String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (device_id == null) return generated;
            else return device_id;
        } catch (Exception e) {
            return generated;
        }
    }

    public static boolean isActiveTrial (int starttime) {
        // Active strictly before start + one week; at exactly that second the trial is over.
        return (starttime + 604800) > Utils.GetUnixTime();
    }

    // 1814400 seconds = three weeks
    public static boolean isExpiredLessThreeWeeks (int starttime) {
        // Measures from the trial's end, so while the trial is still active the difference is
        // negative and the result is true. Three weeks and one day after the end, the result is
        // false.
        return (Utils.GetUnixTime() - (starttime + 604800) < 1814400);
    }

    /**
     * Returns null instead of throwing when the component cannot be found.
     */
    public static ActivityInfo tryGetActivity(Context context, ComponentName componentName) {
        try {
            return context.getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
