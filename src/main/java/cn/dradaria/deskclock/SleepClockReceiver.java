/*
 * Handles the sleep-mode broadcasts on a background handler while holding a partial wake lock.
 * goAsync keeps the broadcast open until the posted task calls finish and releases the lock. The
 * sleep on/off state lives in default shared preferences, under one key. The profile-change
 * broadcast writes it. Boot and the sleep-clock broadcast read it to decide whether to start the
 * pick-up service, show the clock, or dismiss it.
 */
package cn.dradaria.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.preference.PreferenceManager;

public class SleepClockReceiver extends BroadcastReceiver {

	/**
	 * Working copy of the sleep state for the branch being handled. The value that lasts is the
	 * one in shared preferences.
	 */
	private int sleep_state = 0;

	private static final String SLEEP_STATE_ACTION = "ztemt.Profile.ACTION_PROFILE_SLEEP_CHANGED";
	private static final String SLEEP_STATE_EXTRA = "ztemt.Profile.EXTRA_PROFILE_SLEEP_STATE";
	private static final String SLEEP_STATE = "sleep_state";

	private static final int SLEEP_DEACTIVE = 0;
	private static final int SLEEP_ACTIVE = 1;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		// goAsync and the wake lock keep the receiver and the CPU alive until the posted task
		// runs. Every branch falls through to the finish and release at the end.
		final PendingResult result = goAsync();
		final PowerManager.WakeLock wl = AlarmAlertWakeLock.createPartialWakeLock(context);
		wl.acquire();
		if (action != null) {
			android.util.Log.e("AlarmClock", "SleepClockReceiver.onReceive() ---> action = " + action);
		} else {
			android.util.Log.e("AlarmClock", "SleepClockReceiver.onReceive() ---> action = null");
		}

		AsyncHandler.post(new Runnable() {
			@Override
			public void run() {
				// After boot, the pick-up service is restarted only if the saved state is active
				// and the sleep-clock property reads "yes" (default "no").
				if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
					sleep_state = getSleepState(context);
					if (sleep_state == SLEEP_ACTIVE
							&& SleepClockActivity.YES.equals(SystemProperties
									.get(SleepClockActivity.SLEEPCLOCK_ENABLED_PROPERTY, SleepClockActivity.NO))) {
						Intent i = new Intent(context, PickUpAwakeService.class);
						i.putExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, true);
						context.startService(i);
					}
				} else if (action.equals("android.intent.action.SLEEP_CLOCK")) {
					sleep_state = getSleepState(context);
					if (sleep_state == SLEEP_ACTIVE) {
						String missEventEnable = SystemProperties.get(
								SleepClockActivity.MISS_EVENT_ENABLE,
								SleepClockActivity.NO);
						String missEventHave = SystemProperties
								.get(SleepClockActivity.MISS_EVENT_HAVE,
										SleepClockActivity.NO);
						// When both missed-event properties are "yes", the clock is told to close.
						// Otherwise a new clock activity is started. FLAG_ACTIVITY_NEW_TASK is
						// needed because the context here is not an activity.
						if (SleepClockActivity.YES.equals(missEventEnable)
								&& SleepClockActivity.YES.equals(missEventHave)) {
							Intent intentDismiss = new Intent(
									SleepClockActivity.ACTION_DISMISS_SCREENSAVER);
							context.sendBroadcast(intentDismiss);
						} else {
							Intent i = new Intent(context,
									SleepClockActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						android.util.Log.e("AlarmCloc", "sleep mode open");
					} else if (sleep_state == SLEEP_DEACTIVE) {
						android.util.Log.e("AlarmClock", "sleep mode not open");
					}
				} else if (action.equals(SLEEP_STATE_ACTION)) {
					// A missing extra counts as deactive. A value other than 0 or 1 is still
					// saved, but the service is then started with no open/closed extra.
					sleep_state  = intent.getIntExtra(SLEEP_STATE_EXTRA, SLEEP_DEACTIVE);
					Intent i = new Intent(context, PickUpAwakeService.class);
					if (sleep_state == SLEEP_ACTIVE) {
						i.putExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, true);
					} else if (sleep_state == SLEEP_DEACTIVE) {
						i.putExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, false);
					}

					saveSleepState(context, sleep_state);
					context.startService(i);
				} else if (action.equals("com.dradaria.deskclock.REFRESH_ALARM")) {
				    // Passes -1 and -1L to the snooze store.
				    Alarms.saveSnoozeAlert(context, -1, -1L);
				}
				result.finish();
				wl.release();
			}
		});
	}

	/**
	 * Returns SLEEP_DEACTIVE when no state has ever been saved, so sleep mode starts off.
	 */
	private int getSleepState(Context context) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPref.getInt(SLEEP_STATE, SLEEP_DEACTIVE);
	}

	private void saveSleepState(Context context, int state) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, which is fine here because the caller already runs off the
		// main thread.
		sharedPref.edit().putInt(SLEEP_STATE, state).commit();
	}

}
