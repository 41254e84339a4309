/*
 * Stores the countdown's hours, minutes and seconds as three ints under fixed keys in a private
 * preferences file. readTimeFromPref packs them into a Times.
 */
package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the countdown length in the "time_pref" preferences, beside the countdown's status.
 */
public class Utils {

    private static final String TIME_PREF = "time_pref";
    private static final String HOUR = "countdown_hour";
    private static final String MINUTE = "countdown_minute";
    private static final String SECOND = "countdown_second";

    /**
     * Nothing stored yet reads as 0:01:00.
     */
    public static Times readTimeFromPref(Context context) {
        SharedPreferences pre = context.getSharedPreferences(TIME_PREF, Context.MODE_PRIVATE);
        // Each key falls back on its own default, so a partly stored time mixes stored and default
        // values.
        return new Times(pre.getInt(HOUR, 0), pre.getInt(MINUTE, 1), pre.getInt(SECOND, 0));
    }

    public static void writeTimeToPref(Context context, int hour, int minute, int second) {
        SharedPreferences pre = context.getSharedPreferences(TIME_PREF, Context.MODE_PRIVATE);
        // commit writes synchronously, so a read right after sees the new time.
        pre.edit().putInt(HOUR, hour).putInt(MINUTE, minute).putInt(SECOND, second).commit();
    }
}
