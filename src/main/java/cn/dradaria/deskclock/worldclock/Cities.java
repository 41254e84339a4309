/*
 * Stores a city list as a count plus three keys per city, suffixed with an index from 0 to count -
 * 1. The save writes cities in the map's iteration order, and the read rebuilds a LinkedHashMap in
 * index order, so the order survives a round trip.
 */
package cn.dradaria.deskclock.worldclock;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;

/**
 * Reads and writes the chosen cities, keyed by city ID in the order they were chosen.
 */
public class Cities {
    private static final String NUMBER_OF_CITIES = "number_of_cities";
    private static final String CITY_NAME = "city_name_";
    private static final String CITY_TIME_ZONE = "city_tz_";
    private static final String CITY_ID = "city_id_";

    public static void saveCitiesToSharedPrefs(SharedPreferences prefs,
            LinkedHashMap<String, CityObj> cities) {
        SharedPreferences.Editor editor = prefs.edit();
        // The read loop stops at this count, so indexed keys left above it by a longer earlier
        // list are ignored.
        editor.putInt(NUMBER_OF_CITIES, cities.size());
        int i = 0;
        for (CityObj c : cities.values()) {
            editor.putString(CITY_NAME + i, c.mCityName);
            editor.putString(CITY_TIME_ZONE + i, c.mTimeZone);
            editor.putString(CITY_ID + i, c.mCityId);
            i++;
        }
        editor.apply();
    }

    public static LinkedHashMap<String, CityObj> readCitiesFromSharedPrefs(SharedPreferences prefs) {
        LinkedHashMap<String, CityObj> cities = new LinkedHashMap<String, CityObj>();
        int count = prefs.getInt(NUMBER_OF_CITIES, 0);
        for (int i = 0; i < count; i++) {
            CityObj c = new CityObj(prefs.getString(CITY_NAME + i, null),
                    prefs.getString(CITY_TIME_ZONE + i, null), prefs.getString(CITY_ID + i, null));
            // Keyed by city ID: a repeated ID replaces the earlier value but keeps its first
            // position. A missing ID key reads as a null key.
            cities.put(c.mCityId, c);
        }
        return cities;
    }
}
