/*
 * The stopwatch state is three preference values: a running flag, the elapsedRealtime of the last
 * start, and the milliseconds run before that start. getElapsed adds the accumulated time to now
 * minus the start while running, so no timer needs to survive while the fragment is away. The
 * buttons write only these values and then call updateViews, which redraws and, while running,
 * starts a 25 ms self-reposting tick. Laps are held twice: in mLaps with the newest first for the
 * list, and as a stored string with the oldest first. onCreateView rebuilds the list from that
 * string.
 */
package cn.dradaria.deskclock.stopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.deskclock.DeskClockFragment;
import cn.dradaria.deskclock.R;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * Stopwatch tab: the running time, start/stop, lap while running, reset while stopped, and the
 * laps with the newest first. The state and the laps are kept in the default preferences, where
 * StopwatchService reads whether the stopwatch runs.
 */
public class StopwatchFragment extends DeskClockFragment {
    /**
     * Package-visible so that StopwatchService can read the same flag and state.
     */
    static final String PREF_RUNNING = "sw_running";
    // elapsedRealtime of the last start, and the time run before it.
    static final String PREF_START_TIME = "sw_start_time";
    static final String PREF_ACCUM_TIME = "sw_accum_time";
    // Each lap as "lap total ", the oldest first.
    static final String PREF_LAPS = "sw_laps";

    private SharedPreferences mPrefs;
    private TextView mTimeText;
    private Button mStartStop;
    private Button mLapReset;
    // Each lap is {lap time, total time} in ms.
    private final ArrayList<long[]> mLaps = new ArrayList<long[]>();
    private LapsAdapter mLapsAdapter;

    /**
     * Reposts itself every 25 ms until removed. updateViews and onPause remove it first, so only
     * one chain of ticks runs.
     */
    private final Runnable mTimeUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeText.setText(formatTime(getElapsed(mPrefs)));
            mTimeText.postDelayed(this, 25);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.stopwatch_fragment, container, false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTimeText = (TextView) v.findViewById(R.id.stopwatch_time_text);
        mStartStop = (Button) v.findViewById(R.id.stopwatch_stop);
        mLapReset = (Button) v.findViewById(R.id.stopwatch_left_button);
        mLapsAdapter = new LapsAdapter(inflater);
        ((ListView) v.findViewById(R.id.laps_list)).setAdapter(mLapsAdapter);
        // Cleared first so that a recreated view does not add the stored laps on top of laps
        // already held by this fragment instance.
        mLaps.clear();
        // Reads the numbers in pairs and inserts each pair at index 0, which reverses the order.
        // For example, "500 500 800 1300 " becomes [{800,1300},{500,500}]. An empty or missing
        // string gives no laps.
        Scanner laps = new Scanner(mPrefs.getString(PREF_LAPS, ""));
        while (laps.hasNextLong()) {
            mLaps.add(0, new long[] {laps.nextLong(), laps.nextLong()});
        }

        mStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = SystemClock.elapsedRealtime();
                if (isRunning()) {
                    // Stop: getElapsed runs while the flag is still true, so the time of the
                    // current run is folded into the accumulated total. apply updates the
                    // in-memory preferences at once, so updateViews reads the new state.
                    mPrefs.edit().putBoolean(PREF_RUNNING, false)
                            .putLong(PREF_ACCUM_TIME, getElapsed(mPrefs)).apply();
                } else {
                    // Start: only the start time is written and the accumulated time is kept. For
                    // example, with 5000 ms accumulated and a start at 100000, getElapsed at
                    // 103000 gives 8000.
                    mPrefs.edit().putBoolean(PREF_RUNNING, true)
                            .putLong(PREF_START_TIME, now).apply();
                }
                updateViews();
            }
        });
        mLapReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunning()) {
                    long total = getElapsed(mPrefs);
                    // A lap is the total minus the total of the newest earlier lap; the first lap
                    // equals the total. For example, with totals of 500 and then 1300, the second
                    // lap is 800.
                    long lap = mLaps.isEmpty() ? total : total - mLaps.get(0)[1];
                    mLaps.add(0, new long[] {lap, total});
                    // Appends "lap total " with a trailing space, so the next appended pair stays
                    // separate for the Scanner.
                    mPrefs.edit().putString(PREF_LAPS,
                            mPrefs.getString(PREF_LAPS, "") + lap + " " + total + " ").apply();
                } else {
                    // Reset is only reached while stopped, so clearing the accumulated time brings
                    // getElapsed to 0. The stale start time does not matter because it is read
                    // only while running.
                    mPrefs.edit().putLong(PREF_ACCUM_TIME, 0).remove(PREF_LAPS).apply();
                    mLaps.clear();
                }
                mLapsAdapter.notifyDataSetChanged();
                updateViews();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes everything from the preferences, so time that passed while the fragment was
        // away is shown and the tick restarts if the stopwatch is running.
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick while the fragment is not visible; the elapsed time still counts because
        // it comes from the stored start time.
        mTimeText.removeCallbacks(mTimeUpdater);
    }

    private boolean isRunning() {
        return mPrefs.getBoolean(PREF_RUNNING, false);
    }

    /**
     * The time the stopwatch has run, from the state in prefs; StopwatchService reads it too.
     */
    static long getElapsed(SharedPreferences prefs) {
        long elapsed = prefs.getLong(PREF_ACCUM_TIME, 0);
        if (prefs.getBoolean(PREF_RUNNING, false)) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // the start time and now stay comparable.
            elapsed += SystemClock.elapsedRealtime() - prefs.getLong(PREF_START_TIME, 0);
        }
        return elapsed;
    }

    /**
     * Shows the time, ticking while running, and names the buttons for the current state.
     */
    private void updateViews() {
        boolean running = isRunning();
        // Removing the pending tick first keeps repeated calls from stacking several 25 ms chains.
        mTimeText.removeCallbacks(mTimeUpdater);
        mTimeText.setText(formatTime(getElapsed(mPrefs)));
        if (running) {
            mTimeText.postDelayed(mTimeUpdater, 25);
        }
        mStartStop.setText(running ? R.string.stop : R.string.start);
        mLapReset.setText(running ? R.string.lap : R.string.reset);
        // While stopped, reset is enabled only when there is time to clear; after a reset the
        // elapsed time is 0, so the button is disabled.
        mLapReset.setEnabled(running || getElapsed(mPrefs) > 0);
    }

    private String formatTime(long ms) {
        // Format 1 is used from one hour up, format 0 below. Arguments are hours, minutes, seconds
        // and hundredths. For example, 3723450 ms gives 1, 2, 3 and 45.
        long hours = ms / 3600000;
        String[] formats = getResources().getStringArray(R.array.stopwatch_format_set);
        return String.format(formats[hours > 0 ? 1 : 0], hours, ms / 60000 % 60,
                ms / 1000 % 60, ms / 10 % 100);
    }

    private class LapsAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        LapsAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mLaps.size();
        }

        @Override
        public Object getItem(int position) {
            return mLaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mInflater.inflate(R.layout.lap_list_item, parent, false);
            }
            // The top row is the newest lap, so its number is size minus position. With 12 laps,
            // position 0 shows 12 and the last row shows 1. Number format 1 is used once there are
            // 10 or more laps.
            String[] numberFormats = getResources().getStringArray(R.array.sw_lap_number_set);
            ((TextView) view.findViewById(R.id.lap_number)).setText(String.format(
                    numberFormats[mLaps.size() < 10 ? 0 : 1], mLaps.size() - position));
            ((TextView) view.findViewById(R.id.lap_time)).setText(
                    formatTime(mLaps.get(position)[0]));
            ((TextView) view.findViewById(R.id.lap_total)).setText(
                    formatTime(mLaps.get(position)[1]));
            return view;
        }
    }
}
