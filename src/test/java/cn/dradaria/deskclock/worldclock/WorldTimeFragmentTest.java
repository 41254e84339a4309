/*
 * Checks DeskClock's world-time tab. It shows the empty view until cities are saved, and after a
 * resume one row per saved city, in saved order, with the name, the time in the app's 12- or
 * 24-hour format and the date, each for that city's zone. A TIME_TICK broadcast brings the shown
 * rows up to date, and the add button opens the city picker. Cities are written straight to the
 * picker's shared preferences file, and expected texts are computed from a Calendar in the city's
 * zone at assert time.
 */
package cn.dradaria.deskclock.worldclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.deskclock.Alarms;
import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WorldTimeFragmentTest {

    /**
     * Same setup as a launch from the tab-selecting extra, pointed at the world-time tab.
     */
    private static ActivityController<DeskClock> startOnWorldTimeTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeskClock.class)
                .putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, DeskClock.WORLDTIME_TAB_INDEX);
        return Robolectric.buildActivity(DeskClock.class, intent).setup();
    }

    @Test
    public void showsTheEmptyViewThenTheSavedCitiesOnResume() {
        ActivityController<DeskClock> controller = startOnWorldTimeTab();
        DeskClock activity = controller.get();
        ListView list = activity.findViewById(R.id.worldtime);
        // With no saved cities the empty view shows and the list is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_worldtime).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        LinkedHashMap<String, CityObj> cities = new LinkedHashMap<String, CityObj>();
        cities.put("C32", new CityObj("Tokyo", "Asia/Tokyo", "C32"));
        cities.put("C12", new CityObj("Honolulu", "Pacific/Honolulu", "C12"));
        // Written to the same preferences file the picker uses; LinkedHashMap keeps insertion
        // order, and the rows are expected in that order.
        Cities.saveCitiesToSharedPrefs(activity.getSharedPreferences(
                NewCitiesActivity.CITY_LIST_FILE, Context.MODE_PRIVATE), cities);
        // A pause and resume is enough to reload the saved cities and swap the empty view for the
        // list.
        controller.pause().resume();

        assertEquals(View.GONE, activity.findViewById(R.id.empty_worldtime).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Follows the app's own 24-hour setting: "k:mm" gives hours 1 to 24, "h:mmaa" hours 1 to
        // 12 with an AM/PM marker.
        String format = Alarms.get24HourMode(activity) ? "k:mm" : "h:mmaa";
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Index i follows insertion order, so row 0 is Tokyo and row 1 is Honolulu.
            CityObj city = (CityObj) cities.values().toArray()[i];
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone(city.mTimeZone));
            assertEquals(city.mCityName, text(row, R.id.worldtime_cityname));
            assertEquals(DateFormat.format(format, now).toString(),
                    text(row, R.id.worldtime_digital_clock));
            assertEquals(DateFormat.format("EEE, MMM d", now).toString(),
                    text(row, R.id.worldtime_date));
        }
    }

    @Test
    public void rowsFollowTheMinuteWhileShown() {
        LinkedHashMap<String, CityObj> cities = new LinkedHashMap<String, CityObj>();
        cities.put("C12", new CityObj("Honolulu", "Pacific/Honolulu", "C12"));
        // Saved before the activity exists, so the city is there on the first load.
        Cities.saveCitiesToSharedPrefs(RuntimeEnvironment.getApplication().getSharedPreferences(
                NewCitiesActivity.CITY_LIST_FILE, Context.MODE_PRIVATE), cities);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dradaria.deskclock");
        DeskClock activity = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        // After a plain launch the world-time tab is picked through the action bar's button.
        activity.getActionBar().getCustomView().findViewById(R.id.world_time).performClick();
        ShadowLooper.idleMainLooper();
        // getChildAt takes the row actually laid out on screen, not a fresh one from getView, so
        // the tick must update the views that are shown.
        View row = ((ListView) activity.findViewById(R.id.worldtime)).getChildAt(0);
        // As if shown a minute ago: the next TIME_TICK must bring both texts up to date.
        ((TextView) row.findViewById(R.id.worldtime_digital_clock)).setText("");
        ((TextView) row.findViewById(R.id.worldtime_date)).setText("");
        // TIME_TICK is sent by hand in place of the system's minute broadcast, and idling the main
        // looper delivers it.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Honolulu"));
        assertEquals(DateFormat.format(Alarms.get24HourMode(activity) ? "k:mm" : "h:mmaa", now)
                .toString(), text(row, R.id.worldtime_digital_clock));
        assertEquals(DateFormat.format("EEE, MMM d", now).toString(),
                text(row, R.id.worldtime_date));
    }

    /**
     * Reads the shown text of the view with that id under v; it throws if the id is not found or
     * is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void addButtonOpensTheCityPicker() {
        DeskClock activity = startOnWorldTimeTab().get();
        // The add button on the world-time tab starts the picker.
        activity.findViewById(R.id.add_new_city).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCitiesActivity.class.getName(), next.getComponent().getClassName());
        // The picker gets tab index 1, the value it later passes back to DeskClock.
        assertEquals(1, next.getIntExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, -1));
    }
}
