/*
 * Shows the alarm list under a header with today's date, weekday and lunar date. Taps open the
 * editor, long presses open the delete screen, and each row's switch turns its alarm on or off.
 * onAttach stores the context and inflater that every later callback uses, so they only work after
 * attach. initView opens the alarms cursor once and hands it to AlarmAdapter, whose bindView fills
 * each row from the cursor's current position. The cursor is closed in onDestroyView. While the
 * fragment is resumed, a receiver refreshes the header on alarm-done, snooze-cancelled, time,
 * timezone and locale broadcasts.
 */
package cn.dradaria.deskclock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaria.nubiaswitch.NubiaSwitch;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmClockFragment extends DeskClockFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {

	private ListView mAlarmList;
    private Context mContext;
	private TextView mWeek;
	private TextView mLunar;
	private TextView mSolar;
	private Button mAddAlarm;
	/**
	 * Owned by this fragment: opened in initView and closed and nulled in onDestroyView. The
	 * adapter reads every row from it.
	 */
	private Cursor  mCursor;
	private LinearLayout mEmptyView;
	/**
	 * Taken from the attached activity in onAttach and used by AlarmAdapter.newView to inflate
	 * each row.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Registered only between onResume and onPause. Each action it hears just redraws the date
	 * header; the alarm list itself comes from the cursor.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 updateDay();
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that views, intents, the cursor query and receiver registration can all use the
		// activity context.
		mContext = activity;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the options-menu flag is set before the menu is first built.
		displayOptionsMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.alarm_clock_fragment, container, false);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		mAlarmList = (ListView) v.findViewById(R.id.alarms);
		mAddAlarm  = (Button) v.findViewById(R.id.addNewAlarm);
		mWeek = (TextView) v.findViewById(R.id.week);
		mLunar = (TextView) v.findViewById(R.id.lunar);
		mSolar= (TextView) v.findViewById(R.id.solar);
		
		mEmptyView = (LinearLayout) v.findViewById(R.id.empty_alarm_list);
		// The empty-state layout starts hidden. setEmptyView then lets the ListView show it only
		// while the adapter has no rows.
		mEmptyView.setVisibility(View.GONE);
		mAlarmList.setEmptyView(mEmptyView);
		
		// Fills the header at once, since the receiver only reacts to later broadcasts.
		updateDay();
		mCursor = Alarms.getAlarmsCursor(mContext.getContentResolver());
		AlarmAdapter adapter = new AlarmAdapter(mContext, mCursor);
		mAlarmList.setAdapter(adapter);
		mAlarmList.setVerticalScrollBarEnabled(true);
		mAlarmList.setOnItemClickListener(this);
		
		mAlarmList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int pos, long id) {
                        // On a CursorAdapter, getItem moves the shared cursor to pos and returns
                        // that cursor. The Alarm must therefore be built right away, before
                        // anything else moves it.
                        Cursor cursor = (Cursor) mAlarmList.getAdapter().getItem(pos);
                        final Alarm alarm = new Alarm(cursor);
                        Intent intent = new Intent(mContext, AlarmClockDelete.class);
                        intent.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
                        startActivity(intent);
                        getActivity().overridePendingTransition(-1, -1);
						// Returning true consumes the long press, so onItemClick does not also
						// fire for the same touch.
						return true;
					}
				});
		
		mAddAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started with no alarm extra, unlike onItemClick, which passes the tapped alarm.
				Intent intent = new Intent(mContext, AddAlarmActivity.class);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
        filter.addAction(AlarmAlert.ALARM_DONE_ACTION);
        filter.addAction(AlarmAlert.ALARM_SNOOZE_CANCELLED_ACTION);
        filter.addAction(android.content.Intent.ACTION_TIME_CHANGED);
        filter.addAction(android.content.Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(android.content.Intent.ACTION_LOCALE_CHANGED);
        // Paired with unregisterReceiver in onPause, so the receiver is live only while the
        // fragment is resumed.
        mContext.registerReceiver(mIntentReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(mIntentReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check keeps a repeated onDestroyView from closing the cursor again; nulling
		// marks it released.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.alarm_clock_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu exists only when displayOptionsMenu enabled it. Every item, matched or not, is
		// reported as handled because true is returned.
		if (item.getItemId() == R.id.add_clock) {
			Intent intent = new Intent(mContext, AddAlarmActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // As in the long-press handler, getItem positions the cursor on the tapped row before the
        // Alarm is read from it.
        Cursor cursor = (Cursor) mAlarmList.getAdapter().getItem(pos);
        final Alarm alarm = new Alarm(cursor);
        Intent intent = new Intent(mContext, AddAlarmActivity.class);
        intent.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
        startActivity(intent);
	}
	
	private void updateDay() {
	    // This calendar feeds only the weekday text. The date text comes from a separate Date
	    // taken a moment later.
	    final Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    final DateFormat dateFormat =
	    android.text.format.DateFormat.getDateFormat(mContext);
	    final Date now = new Date();
	    String date = dateFormat.format(now);
	    mSolar.setText(date == null ? "" : date);
	    // The pattern " E" gives a leading space and then the short weekday name, for example "
	    // Mon".
	    CharSequence weekday= android.text.format.DateFormat.format(" E",calendar);
	    mWeek.setText(weekday == null ? "" : weekday);
        Time t = new Time();
        t.set(System.currentTimeMillis());
        // The lunar line is the R.string.lunar prefix, a space, and then the text ChineseCalendar
        // builds for t.
        ChineseCalendar cc=new ChineseCalendar(mContext,t);
        mLunar.setText(new StringBuilder().append(getString(R.string.lunar)).append(" ")
        		.append(cc.getChineseDisplay()).toString());
	}
	
    /**
     * Called by each row's switch listener. It saves the enabled flag through Alarms and, only
     * when the alarm is turned on, shows the alarm-set toast for its time and repeat days.
     */
    private void updateAlarm(boolean enabled, Alarm alarm) {
        Alarms.enableAlarm(mContext, alarm.id, enabled);
        if (enabled) {
    		AlarmUtils.popAlarmSetToast(mContext, alarm.hour, alarm.minutes,
    								alarm.daysOfWeek, alarm.id);
        }
    }

    // Shows the options menu only in landscape orientation
    private void displayOptionsMenu() {
        // Orientations other than landscape or portrait leave the menu flag unchanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	setHasOptionsMenu(true);
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setHasOptionsMenu(false);
        }
    }
    
	/**
	 * Row views are recycled, so bindView resets every field of the row, both the visible and the
	 * hidden ones. Otherwise a reused view would keep the previous alarm's state.
	 */
	private class AlarmAdapter extends CursorAdapter {
		public AlarmAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Built from the cursor at this row's position. The final copy is captured by the
			// switch listener below.
			final Alarm alarm = new Alarm(cursor);

            Calendar calendar = Calendar.getInstance();
            
			final DigitalClock digital = (DigitalClock)view.findViewById(R.id.digitalClock);
            digital.setLive(false);
			// Only hour and minute are overwritten; the other calendar fields stay at the current
			// moment.
			calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
			calendar.set(Calendar.MINUTE, alarm.minutes);
            digital.updateTime(calendar);

            AlarmLeftTime leftTime = (AlarmLeftTime) view.findViewById(R.id.leftTime);
            leftTime.setVisibility(alarm.enabled ? View.VISIBLE : View.GONE);
            leftTime.setAlarmEnable(alarm.enabled);
            if (alarm.enabled) {
            	// Skipped occurrences push the next ring forward by whole days. For example, with
            	// cancelDays = 2 the code adds 2 * 86,400,000 = 172,800,000 ms to the time from
            	// calculateAlarm. The L suffixes make the product a long.
            	int cancelDays = Alarms.calculateCancelAlarmDays(context, alarm.id);
            	long alarmTime = Alarms.calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
            	if (cancelDays > 0) {
            		alarmTime += cancelDays * 24L * 60L * 60L * 1000L;
            	}
            	
                leftTime.setAlarmTime(alarmTime);
            }

            AlarmRepeatLabel repeatLabel = (AlarmRepeatLabel) view.findViewById(R.id.alarmRepeate);
            if (alarm.daysOfWeek.isRepeatSet()) {
            	repeatLabel.setRepeat(alarm.daysOfWeek);
            	repeatLabel.setVisibility(View.VISIBLE);
            } else {
            	repeatLabel.setVisibility(View.GONE);
            }

			final NubiaSwitch onOff = ((NubiaSwitch) view.findViewById(R.id.alarmSwitch));
			// The old listener is removed before setChecked. Otherwise rebinding a recycled row
			// would fire it and toggle the alarm that row showed before.
			onOff.setOnCheckedChangeListener(null);
			onOff.setChecked(alarm.enabled);
			onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton,
						boolean isCheck) {
					// Each bind creates a new listener, which captures this row's alarm.
					updateAlarm(isCheck, alarm);
				}
			});
			
			TextView alarmLabel = (TextView) view.findViewById(R.id.alarmLabel);
			// A null or empty label hides the view so that it takes no space.
			if (alarm.label != null && alarm.label.length() > 0) {
				alarmLabel.setText(alarm.label);
				alarmLabel.setVisibility(View.VISIBLE);
			} else {
			    alarmLabel.setVisibility(View.GONE);
			}
		}

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false; the ListView attaches the row itself.
            return mInflater.inflate(R.layout.alarm_clock_item, parent, false);
        }
    };
}
