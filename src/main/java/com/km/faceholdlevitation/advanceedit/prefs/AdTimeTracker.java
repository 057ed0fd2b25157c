/*
 * Wraps one private SharedPreferences file with static getters and setters, each reading or
 * writing a single key. Every write uses apply, which updates the in-memory values at once and
 * writes to disk in the background. Missing keys fall back to defaults: 3 for the free limit, 0
 * for the counts, and -1 for the versions.
 */
package com.km.faceholdlevitation.advanceedit.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's small settings store: usage and launch counts, versions asked for, times and cached content. */
public class AdTimeTracker {
    private static final String PREFS = "ad_time_tracker";
    private static final int DEFAULT_FREE_LIMIT = 3;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** How many cuts an unpurchased user may make. */
    public static int getFreeLimit(Context context) {
        return prefs(context).getInt("freeLimit", DEFAULT_FREE_LIMIT);
    }

    public static int getSavedUsageCount(Context context) {
        return prefs(context).getInt("usageCount", 0);
    }

    public static void saveUsageCount(Context context, int count) {
        prefs(context).edit().putInt("usageCount", count).apply();
    }

    public static int getSuggestedVersion(Context context) {
        return prefs(context).getInt("suggestedVersion", -1);
    }

    public static int getRequiredVersion(Context context) {
        return prefs(context).getInt("requiredVersion", -1);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launchCount", 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launchCount", count).apply();
    }

    public static void saveLastShownTime(Context context, long time) {
        prefs(context).edit().putLong("lastShownTime", time).apply();
    }

    public static void saveTime(Context context, long time, String key) {
        // Keys are prefixed, so saveTime(c, t, "x") writes time_x and cannot collide with the
        // content_x written by saveContent.
        prefs(context).edit().putLong("time_" + key, time).apply();
    }

    public static void saveContent(Context context, String json, String key) {
        prefs(context).edit().putString("content_" + key, json).apply();
    }
}
