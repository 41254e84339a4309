package cn.dradaria.deskclock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;

import cn.dradaria.deskclock.worldclock.CityObj;

/**
 * Helpers of the main screen and the world clock.
 */
public class Utils {

    /**
     * The city database from the arrays cities_names, cities_tz and cities_id, which list the same
     * cities in the same order.
     */
    public static CityObj[] loadCitiesDataBase(Context context) {
        Resources r = context.getResources();
        String[] names = r.getStringArray(R.array.cities_names);
        String[] timezones = r.getStringArray(R.array.cities_tz);
        String[] ids = r.getStringArray(R.array.cities_id);
        CityObj[] cities = new CityObj[names.length];
        for (int i = 0; i < names.length; i++) {
            cities[i] = new CityObj(names[i], timezones[i], ids[i]);
        }
        return cities;
    }

    public static int getPressedColorId() {
        return R.color.clock_blue;
    }

    public static int getGrayColorId() {
        return R.color.clock_gray;
    }

    public static long getTimeNow() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Asks for the in-use timer notifications again once the app leaves the foreground; the
     * counterpart of the "notif_in_use_cancel" broadcast DeskClock sends on resume.
     */
    public static void showInUseNotifications(Context context) {
        context.sendBroadcast(new Intent("notif_in_use_show"));
    }
}
