/*
 * Shows a full-screen sleep clock with today's date at a fixed low brightness, even over the lock
 * screen, and closes itself when the user touches it, a call starts, or certain broadcasts arrive.
 * onCreate fills the date, then registers the screen, dismiss and date receivers and the
 * call-state listener. onDestroy takes them all down again. On a screen on/off broadcast, the
 * clock closes only when both missed-event system properties read "yes". The dismiss broadcast
 * closes it with no such check.
 */
package cn.dradaria.deskclock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

public class SleepClockActivity extends Activity {

	public static final String ACTION_DISMISS_SCREENSAVER = "com.android.deskclock.DISMISS_SCREENSAVER";

	public static final String SLEEPCLOCK_ENABLED_PROPERTY = "persist.sys.sleepclock.enable";

	public static final String MISS_EVENT_ENABLE = "persist.sys.missevent.enable";

	public static final String MISS_EVENT_HAVE = "persist.sys.missevent.have";

	public static final String YES = "yes";

	public static final String NO = "no";

	private TextView mDateDisplay;

	private TelephonyManager mTelephonyManager;

	/**
	 * Handles screen on/off and the dismiss action. A screen change closes the clock only when
	 * both missed-event properties are "yes", with "no" as the default when a property is unset.
	 * The isFinishing check stops finish being called a second time.
	 */
	private BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)
					|| Intent.ACTION_SCREEN_OFF.equals(action)) {
				String missEventEnable = SystemProperties.get(
						MISS_EVENT_ENABLE, NO);
				String missEventHave = SystemProperties
						.get(MISS_EVENT_HAVE, NO);
				if (YES.equals(missEventEnable) && YES.equals(missEventHave)
						&& !isFinishing()) {
					finish();
				}

			} else if (ACTION_DISMISS_SCREENSAVER.equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Redraws the date when the system date rolls over, so the text stays right if the clock is
	 * left showing past midnight.
	 */
	private BroadcastReceiver mDateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateDate();
		}
	};

	/**
	 * Any state other than idle (ringing or off-hook) closes the clock, so an incoming or outgoing
	 * call is not hidden behind it.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String ignored) {
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				if (!isFinishing()) {
					finish();
				}
			}
		}
	};

	/**
	 * Sets mTelephonyManager, which unRegisterReceiver later uses. This must therefore run before
	 * that method, or the listen call there fails on a null field.
	 */
	private void registerReceiver() {
		IntentFilter screenIntentFilter = new IntentFilter();
		screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenIntentFilter.addAction(ACTION_DISMISS_SCREENSAVER);
		registerReceiver(mScreenOnOffReceiver, screenIntentFilter);
		IntentFilter dateIntentFilter = new IntentFilter();
		dateIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(mDateChangedReceiver, dateIntentFilter);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mScreenOnOffReceiver);
		unregisterReceiver(mDateChangedReceiver);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Formats the current time with the date pattern from resources. mDateDisplay must already be
	 * set, so onCreate finds the view before the first call.
	 */
	private void updateDate() {
		Calendar currentCalendar = Calendar.getInstance();
		CharSequence dateText = DateFormat.format(
				getString(R.string.sleepclock_date_format), currentCalendar);
		if (null != dateText) {
			mDateDisplay.setText(dateText);
		}
	}

	/**
	 * screenBrightness takes a fraction from 0 to 1. 40/255 is about 0.157, which overrides the
	 * system level for this window only.
	 */
	private void setBrightness() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 40.0F / 255;
		getWindow().setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_clock);
		mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
		// Fills the date once before the receivers are registered. The date-changed receiver only
		// fires at the next rollover.
		updateDate();
		registerReceiver();
		android.util.Log.e("riley", "SleepClockActivity --------------> onCreate()");
		// Lets the clock appear on top of the lock screen, and lets the device still lock while
		// the screen stays on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setBrightness();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes everything registerReceiver set up. Leaving the receivers registered after
		// destroy would leak them.
		unRegisterReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onUserInteraction() {
		finish();
	}

}
