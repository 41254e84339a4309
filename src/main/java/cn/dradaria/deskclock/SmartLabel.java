/*
 * A dialog-style activity that lets the user set a delay, either as a countdown length or as a
 * clock time, and then broadcasts that choice. The spinner position decides which picker is shown
 * and which one sendBroadcast reads. Any delayed-task bundle that came with the launching intent
 * is passed back unchanged in the result broadcast, together with the timing type. OK sends the
 * broadcast and closes. Cancel just closes.
 */
package cn.dradaria.deskclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import cn.dradaria.deskclock.countdown.Z7CustomTimePicker;
import cn.dradaria.deskclock.countdown.Z7TimePicker;

import java.util.Calendar;

public class SmartLabel extends Activity implements View.OnClickListener {

	private Button mOKBtn;
	private Button mCancelBtn;
	private Z7CustomTimePicker mTimePicker;
	private Z7TimePicker mCountdownPicker;
	private Spinner mTimeType;
	/**
	 * Bundle taken from the launching intent. It may be null, and it is echoed back as-is in the
	 * result broadcast.
	 */
	private Bundle mDalayedTaskInfo;

	private static final String DELAYED_TASK_INFO = "delayedtaskinfo";
	private static final String SMART_LABEL = "com.android.timemanager.COUNTDOWN_TIME";
	private static final String COUNTDOWN_TIME = "countdown_time";
	private static final String TIMING_TYPE = "timing_type";
	private static final int COUNT_DOWN_TIMING = 0;
	private static final int TIME_TIMING = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		if (intent != null) {
			mDalayedTaskInfo = intent.getBundleExtra(DELAYED_TASK_INFO);
		}
		DeskClock.initScreenType(this);
		setContentView(R.layout.smart_label);
		initView();
	}

	private void initView() {
		mOKBtn = (Button) findViewById(R.id.btn_ok);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mTimePicker = (Z7CustomTimePicker) findViewById(R.id.time_picker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// In 12-hour mode the picker takes the hour of the half day and its am/pm index.
		boolean is24Hour = DateFormat.is24HourFormat(this);
		mTimePicker.setTime(calendar.get(is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR),
				calendar.get(Calendar.MINUTE), is24Hour ? -1 : calendar.get(Calendar.AM_PM));

		// The countdown picker starts at 0:00:00 in 24-hour form, since it measures a length of
		// time, not a time of day.
		mCountdownPicker = (Z7TimePicker) findViewById(R.id.count_down_picker);
		mCountdownPicker.setIs24HourView(true);
		mCountdownPicker.setStatus(-1);
		mCountdownPicker.setTimeSelected(false);
		mCountdownPicker.setCurrentHour(0);
		mCountdownPicker.setCurrentMinute(0);
		mCountdownPicker.setCurrentSecond(0);

		mTimeType = (Spinner) findViewById(R.id.time_type);
		// Countdown is the default, so position 0 must match COUNT_DOWN_TIMING in the spinner's
		// entries.
		mTimeType.setSelection(COUNT_DOWN_TIMING);
		mTimeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case COUNT_DOWN_TIMING:
					mCountdownPicker.setVisibility(View.VISIBLE);
					mTimePicker.setVisibility(View.GONE);
					break;
				case TIME_TIMING:
					mCountdownPicker.setVisibility(View.GONE);
					mTimePicker.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mOKBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			sendBroadcast();
			break;
		case R.id.btn_cancel:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * For a countdown the extra is a length in seconds: for example, 1 h 2 min 3 s gives 3600 +
	 * 120 + 3 = 3723. For a clock time it is an absolute epoch time in milliseconds. Receivers
	 * must use the timing-type extra to tell the two apart.
	 */
	private void sendBroadcast() {
		int hour = 0;
		int minites = 0;
		int seconds = 0;
		long countdownTime = 0;
		if (mTimeType.getSelectedItemPosition() == COUNT_DOWN_TIMING) {
			hour = mCountdownPicker.getCurrentHour();
			minites = mCountdownPicker.getCurrentMinute();
			seconds = mCountdownPicker.getCurrentSecond();
			countdownTime = (hour * 3600 + minites * 60 + seconds);
		} else {
			// Rebuilds a 24-hour value. An am/pm value of 1 adds 12, so 7 with afternoon gives 19.
			// Any other value leaves the picked hour as it is.
			int am = mTimePicker.getAmPm();
			// 1 marks the afternoon half of the day
			if (am != 1) {
				hour = mTimePicker.getHour();
			} else {
				hour = mTimePicker.getHour() + 12;
			}
			minites = mTimePicker.getMinute();

			Calendar calendar = Calendar.getInstance();
			int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			int nowMinites = calendar.get(Calendar.MINUTE);

			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minites);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// A time earlier than now is moved to tomorrow. For example, picking 07:00 at 20:30
			// gives 07:00 on the next day. A time in the current minute stays on today.
			if (hour < nowHour || hour == nowHour && minites < nowMinites) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			countdownTime = calendar.getTimeInMillis();

		}
		Intent intent = new Intent(SMART_LABEL);
		intent.putExtra(COUNTDOWN_TIME, countdownTime);
		intent.putExtra(DELAYED_TASK_INFO, mDalayedTaskInfo);
		intent.putExtra(TIMING_TYPE, mTimeType.getSelectedItemPosition());
		sendBroadcast(intent);
		finish();

	}
}
