/*
 * reloadData re-reads the city file into a fixed array and captures the hour mode and the date
 * format. It then notifies the list and reports whether the list is empty. getView binds rows only
 * from that snapshot, so changes to the file or the hour mode appear only after the next
 * reloadData. The constructor calls reloadData itself, so the listener is called once during
 * construction.
 */
package cn.dradaria.deskclock.worldclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.deskclock.Alarms;
import cn.dradaria.deskclock.DigitalClock;
import cn.dradaria.deskclock.R;

import java.util.TimeZone;

/**
 * Lists the cities saved by NewCitiesActivity with their local time and date, and tells the
 * listener whether the list is empty each time it loads.
 */
public class WorldTimeAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Must be non-null and ready before construction: reloadData calls it every time, including
     * from the constructor.
     */
    private final WorldTimeEmptyListener mEmptyListener;
    private Object[] mCities;
    private boolean mIs24HoursMode;
    private String mDateFormat;

    /**
     * deleteMode is false for the world time tab, the only caller; the list has no delete mode.
     */
    public WorldTimeAdapter(Context context, boolean deleteMode, WorldTimeEmptyListener listener) {
        mInflater = LayoutInflater.from(context);
        mEmptyListener = listener;
        reloadData(context);
    }

    public void reloadData(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                NewCitiesActivity.CITY_LIST_FILE,
                Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        // values() follows the saved order, so rows appear in the order the cities were chosen.
        mCities = Cities.readCitiesFromSharedPrefs(sharedPref).values().toArray();
        mIs24HoursMode = Alarms.get24HourMode(context);
        mDateFormat = context.getString(R.string.worldtime_date_format);
        notifyDataSetChanged();
        mEmptyListener.worldTimeEmpty(mCities.length == 0);
    }

    @Override
    public int getCount() {
        return mCities.length;
    }

    @Override
    public Object getItem(int position) {
        return mCities[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; every field is set below, so nothing from its old city
        // remains.
        if (view == null) {
            view = mInflater.inflate(R.layout.worldtime_list_item, parent, false);
        }
        CityObj c = (CityObj) mCities[position];
        // An unknown time zone ID gives GMT rather than failing.
        TimeZone zone = TimeZone.getTimeZone(c.mTimeZone);
        ((TextView) view.findViewById(R.id.worldtime_cityname)).setText(c.mCityName);
        ((DigitalClock) view.findViewById(R.id.worldtime_digital_clock)).setTimeZone(
                zone, mIs24HoursMode ? "k:mm" : "h:mmaa");
        ((DigitalClock) view.findViewById(R.id.worldtime_date)).setTimeZone(zone, mDateFormat);
        return view;
    }
}
