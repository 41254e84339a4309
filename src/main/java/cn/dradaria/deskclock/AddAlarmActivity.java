/*
 * Edits one alarm on a preference screen. onCreate takes the alarm from the launching intent, or
 * makes a fresh one that starts at the current alarm-stream volume. It loads the alarm's fields
 * into the time, repeat, snooze, type, ringtone and name preferences, then places each
 * preference's view into a scroll container by hand. Save builds a new Alarm from the preference
 * values, adds or updates it, and shows a toast with the time left until it rings; revert and the
 * up button write the original alarm back or delete a new one. The ringtone and alarm-type
 * preferences are kept in step through onPreferenceChange and the music-pick result, while
 * mIsNewAlarm and mHasSaved decide in onDestroy whether an unsaved new alarm is deleted.
 */
package cn.dradaria.deskclock;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class AddAlarmActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, View.OnClickListener{
	private static final int REQUEST_CODE_MUSIC_PICK = 1;
	/**
	 * Sent to the music picker as URL_VALUE when no ringtone URI is left to send, which is the
	 * silent case.
	 */
	private static final String SILENT_ITEM = "content://media/internal/audio/media/10000";
	/**
	 * Projection used only to check that a media alert URI resolves to exactly one row.
	 */
	private static final String[] MEDIA_COLUMNS = new String[] { MediaColumns._ID, MediaColumns.DATA, MediaColumns.TITLE };

	/**
	 * Id of the alarm being edited: taken from the alarm in updatePrefs and read back from the
	 * alarm after Alarms.addAlarm in saveAlarm; revert, onDestroy and the built alarm all use it.
	 */
	private int mId;
	/**
	 * While true, onBackPressed reverts instead of saving.
	 */
	private boolean mTimePickerCancelled = true;
	/**
	 * Set only by the save button; with mIsNewAlarm it decides in onDestroy whether the alarm is
	 * deleted, and both are kept across instance-state recreation.
	 */
	private boolean mHasSaved = false;
	private boolean mIsNewAlarm = false;

	/**
	 * The alarm as received; revert writes it back, and its volumeValue is copied into every alarm
	 * built from the UI because no preference here edits the volume.
	 */
	private Alarm mOriginalAlarm;
	/**
	 * onPreferenceChange posts its syncing work here, so it runs on a later pass of the message
	 * loop, after the callback has returned true.
	 */
	private static final Handler sHandler = new Handler();
	private ActionBar mActionBar;
	private ZRepeatPreference mRepeatPref;
	private TimePickerPreference mSetTimePref;
	private SnoozePreference mSnoozePref;
	private AlarmTypePreference mAlarmTypePref;
	private ZAlarmPreference mAlarmPref;
	private AlarmNamePreference mAlarmNamePref;
	private LinearLayout mScrollList;
	private LinearLayout mLeftList;
	/**
	 * Remembers the ringtone that was cleared when the alarm became silent, so switching the type
	 * back can restore it instead of the system default.
	 */
	private Uri mOriginUri;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initActionBar();
		ScreenOrientationUtil.setOnlyPortraitOrientation(this);
		setContentView(R.layout.set_alarm);
		addPreferencesFromResource(R.xml.addalarm_prefs);

		mSetTimePref = (TimePickerPreference) findPreference("setTime");
		mRepeatPref = (ZRepeatPreference) findPreference("setRepeat");
		mSnoozePref = (SnoozePreference) findPreference("setSnooze");
		mAlarmTypePref = (AlarmTypePreference) findPreference("alarmType");
		mAlarmTypePref.setOnPreferenceChangeListener(this);
		mAlarmPref = (ZAlarmPreference) findPreference("alarm");
		mAlarmPref.setOnPreferenceChangeListener(this);
		mAlarmNamePref = (AlarmNamePreference) findPreference("setName");

		final Intent intent = getIntent();
		// With no alarm extra a new Alarm is made; saveAlarm and revert later recognise an alarm
		// that is not yet stored by its id being -1.
		Alarm alarm = intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
		if (alarm == null) {
			alarm = new Alarm();
			mIsNewAlarm = true;
				AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
				alarm.volumeValue = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		}
		mOriginalAlarm = alarm;

		// The preferences must hold the alarm's values before initScrollView asks them for their
		// views.
		updatePrefs(mOriginalAlarm);
		initScrollView();

		getListView().setItemsCanFocus(true);
		Button save = (Button) findViewById(R.id.alarm_save);
		save.setOnClickListener(this);
		Button revert = (Button) findViewById(R.id.alarm_revert);
		revert.setOnClickListener(this);
		if (mId == -1) {
			mTimePickerCancelled = true;
		}
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.add_alarm_actionbar, null);
		mActionBar.setCustomView(actionBarView);
		mActionBar.show();
		LinearLayout actionBarBtns = (LinearLayout) actionBarView.findViewById(R.id.actionbar_buttons);
		Button saveBtn = (Button) actionBarView.findViewById(R.id.actionbar_alarm_save);
		Button revertBtn = (Button) actionBarView.findViewById(R.id.actionbar_alarm_revert);
		ImageView actionBarUp = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
		saveBtn.setOnClickListener(this);
		revertBtn.setOnClickListener(this);
		actionBarUp.setOnClickListener(this);
		// The action-bar copy of save and revert is shown only in landscape and hidden in
		// portrait; both copies of each button go to onClick.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
			actionBarBtns.setVisibility(View.VISIBLE);
		} else if (Configuration.ORIENTATION_PORTRAIT == getScreenOrientation()) {
			actionBarBtns.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both save ids share one case and both revert ids share another; the up arrow behaves
		// exactly like revert.
		int id = v.getId();
		switch (id) {
		case R.id.alarm_revert:
		case R.id.actionbar_alarm_revert:
			revert();
			finish();
			break;

		case R.id.alarm_save:
		case R.id.actionbar_alarm_save:
			long time = saveAlarm(null);
			// Set before finish so onDestroy keeps a newly added alarm instead of deleting it.
			mHasSaved = true;
			popAlarmSetToast(this, time, mId);
			finish();
			break;
		case R.id.actionbar_up:
			revert();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is read from the preferences rather than mOriginalAlarm so unsaved edits survive
		// recreation; onRestoreInstanceState must read the same keys, spelling included.
		if (outState != null) {

			outState.putBoolean("is_new_alarm", mIsNewAlarm);
			outState.putBoolean("has_saved", mHasSaved);
			
			outState.putInt("hour", mSetTimePref.getHour());
			outState.putInt("minute", mSetTimePref.getMinute());
			outState.putInt("isAm", mSetTimePref.getAmPm());
			outState.putInt("daysOfWeek", mRepeatPref.getDaysOfWeek().getCoded());

			outState.putBoolean("isSnooze", mSnoozePref.getSnooze());
			outState.putInt("snoozeTime", mSnoozePref.getSnoozeTime());
			outState.putInt("snoozeMaxCount", mSnoozePref.getSnoozeMaxCount());
			
			outState.putBoolean("isSlient", mAlarmTypePref.isSlient());
			outState.putBoolean("isVibrate", mAlarmTypePref.isVibrate());
			
			// A null ringtone is stored as a null string, which makes the restore leave the
			// preference's ringtone as it is.
			Uri alert = mAlarmPref.getAlert();
			if (alert != null) {
				outState.putString("alert", alert.toString());
			} else {
				outState.putString("alert", null);
			}

			outState.putString("label", mAlarmNamePref.getAlarmName());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		// Runs after onCreate, so these values replace what updatePrefs loaded from the intent's
		// alarm; the am/pm default of -1 matches what updatePrefs passes.
		if (savedState != null) {
			mIsNewAlarm = savedState.getBoolean("is_new_alarm", false);
			mHasSaved = savedState.getBoolean("has_saved", false);

			int hour = savedState.getInt("hour", 0);
			int minute = savedState.getInt("minute", 0);
			mSetTimePref.setTime(hour, minute, savedState.getInt("isAm", -1));
			int repeatCode = savedState.getInt("daysOfWeek", 0);
			// Repeat days travel as the single int from getCoded and are rebuilt into a DaysOfWeek
			// here.
			Alarm.DaysOfWeek repeat = new Alarm.DaysOfWeek(repeatCode);
			mRepeatPref.setDaysOfWeek(repeat);
			
			boolean isSnooze = savedState.getBoolean("isSnooze", false);
			mSnoozePref.setSnooze(isSnooze);
			int snoozeTime = savedState.getInt("snoozeTime", 0);
			mSnoozePref.setSnoozeTime(snoozeTime);
			int snoozeMaxCount = savedState.getInt("snoozeMaxCount", 0);
			mSnoozePref.setSnoozeMaxCount(snoozeMaxCount);
			
			boolean isSlient = savedState.getBoolean("isSlient", false);
			mAlarmTypePref.setSilent(isSlient);
			boolean isVibrate = savedState.getBoolean("isVibrate", false);
			mAlarmTypePref.setVibrate(isVibrate);

			String uriStr = savedState.getString("alert", null);
			if (uriStr != null) {
				Uri alert = Uri.parse(uriStr);
				mAlarmPref.setAlert(alert);
			}
			savedState.getInt("volume", 0);
			String label = savedState.getString("label", null);

			mAlarmNamePref.setAlarmName(label);
		}
		super.onRestoreInstanceState(savedState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A new alarm that was never confirmed with save is removed by its id when the activity
		// goes away.
		if (mIsNewAlarm && !mHasSaved) {
			Alarms.deleteAlarm(this, mId);
		}
	}
	
	/**
	 * Called after every row except the last, so dividers fall only between rows.
	 */
	private void addLineHorizontal() {
		ImageView lineH = new ImageView(this.getApplicationContext());
		lineH.setBackgroundResource(R.drawable.alarm_list_item_divider);
		ViewGroup.LayoutParams layoutP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mScrollList.addView(lineH, layoutP);
	}
	
	/**
	 * In landscape the time picker goes into a separate left column; every other row goes into
	 * mScrollList in a fixed order, separated by dividers. Click listeners are attached to the
	 * snooze, type and ringtone rows only.
	 */
	private void initScrollView() {
		mScrollList = (LinearLayout) this.findViewById(R.id.scrollList);
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			mLeftList = (LinearLayout)this.findViewById(R.id.leftList);
			mLeftList.addView(mSetTimePref.getView(null, mLeftList));
		} else {
			View view = mSetTimePref.getView(null, mScrollList);
			mScrollList.addView(view);
			addLineHorizontal();
		}
		
		View view = mRepeatPref.getView(null, mScrollList);
		setLayoutParams(view);
		mScrollList.addView(view);
		addLineHorizontal();
		view = mSnoozePref.getView(null, mScrollList);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSnoozePref.OnItemClick();
			}
		});
		setLayoutParams(view);
		mScrollList.addView(view);
		addLineHorizontal();
		view = mAlarmTypePref.getView(null, mScrollList);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarmTypePref.OnItemClick();
			}
		});
		setLayoutParams(view);
		mScrollList.addView(view);
		addLineHorizontal();
		view = mAlarmPref.getView(null, mScrollList);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens an external music picker seeded with the current ringtone; if no activity
				// handles the action, the preference's own item click is used instead.
				Intent intent = new Intent();
				try {
					intent.setAction("android.intent.action.MUSIC_PICK");
					Uri ringtoneUri = mAlarmPref.getAlert();
					// A non-silent alarm with no ringtone is shown to the picker as having the
					// default alarm sound.
					if (ringtoneUri == null && !mAlarmTypePref.isSlient()) {
						ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					}
					// The settings alias for the default alarm sound is swapped for the ringtone
					// it currently points to, so the picker receives a concrete media URI.
					if (Settings.System.DEFAULT_ALARM_ALERT_URI.equals(ringtoneUri)) {
						ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(AddAlarmActivity.this,
								RingtoneManager.TYPE_ALARM);
					}
					intent.putExtra("URL_VALUE", ringtoneUri == null ? SILENT_ITEM : ringtoneUri.toString());
					intent.putExtra("music_type", RingtoneManager.TYPE_ALARM);
					startActivityForResult(intent, REQUEST_CODE_MUSIC_PICK);
				} catch (ActivityNotFoundException e) {
					mAlarmPref.OnItemClick();
				}
			}
		});
		setLayoutParams(view);
		mScrollList.addView(view);
		addLineHorizontal();
		view = mAlarmNamePref.getView(null, mScrollList);
		setLayoutParams(view);
		mScrollList.addView(view);
	}

	private void setLayoutParams(View view) {
		// Landscape rows get two thirds of the screen width, a fixed height of 180 px and 15 px
		// side padding (a 1080 px wide screen gives 720 px rows); portrait rows get the full width
		// and dimension-resource height and padding, truncated to int.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int minHeight = (int) getResources().getDimension(R.dimen.add_alarm_min_height);
		int padding = (int) getResources().getDimension(R.dimen.add_alarm_padding);
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth * 2 / 3, 180);
			view.setPadding(15, 0, 15, 0);
			view.setLayoutParams(params);
		} else if (Configuration.ORIENTATION_PORTRAIT == getScreenOrientation()) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, minHeight);
			view.setPadding(padding, 0, padding, 0);
			view.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancelled pick or missing data fall straight through to super.
		if (requestCode != REQUEST_CODE_MUSIC_PICK || resultCode != RESULT_OK || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// A null URI means the silent choice: the previous ringtone is kept in mOriginUri and the
		// alarm becomes silent with vibration; any URI clears silent and leaves vibration as it
		// was.
		Uri uri = data.getData();
		if (null == uri) {
			mOriginUri = mAlarmPref.getAlert();
		}		
    	mAlarmPref.setAlert(uri);
    	if (null == uri) {
			mAlarmTypePref.setSilent(true);
			mAlarmTypePref.setVibrate(true);
		} else {
			mAlarmTypePref.setSilent(false);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void stopVolumeSample() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopVolumeSample();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopVolumeSample();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Called only from onCreate with mOriginalAlarm, so alarm and mOriginalAlarm are the same
	 * object. The ringtone is validated last because validateAlert may call saveAlarm, which reads
	 * every preference through buildAlarmFromUi; the other fields must already hold this alarm's
	 * values by then.
	 */
	private void updatePrefs(Alarm alarm) {
		mId = alarm.id;
		mSetTimePref.setTime(alarm.hour, alarm.minutes, -1);
		mRepeatPref.setDaysOfWeek(alarm.daysOfWeek);
		mSnoozePref.setSnooze(alarm.isSnooze);
		mSnoozePref.setSnoozeTime(alarm.snoozeTime);
		mSnoozePref.setSnoozeMaxCount(alarm.snoozeMaxCount);
		mAlarmTypePref.setSilent(alarm.silent);
		mAlarmTypePref.setVibrate(alarm.vibrate);
		mAlarmNamePref.setAlarmName(alarm.label);

		Uri uri = validateAlert(this, mOriginalAlarm.alert, true);
		mOriginalAlarm.alert = uri;
		alarm.alert = uri;
		mAlarmPref.setAlert(alarm.alert);
	}

	/**
	 * A null alert stays null. A URI with the settings authority is accepted without a query. Any
	 * other URI is accepted only when querying it returns exactly one row; otherwise it is
	 * replaced by the default alarm alert, the preference is updated and the alarm is saved at
	 * once.
	 */
	private Uri validateAlert(Context context, Uri alert, boolean followSettingsUri) {
		Uri result = null;
		Uri validUri = result;
		ContentResolver res = context.getContentResolver();

		if (alert != null) {
			String authority = alert.getAuthority();
			if (!"settings".equals(authority)) {
				// The cursor is closed in finally whether or not the count check passes.
				Cursor cursor = res.query(alert, MEDIA_COLUMNS, null, null, null);
				try {
					if ((cursor != null) && (cursor.getCount() == 1)) {
						validUri = alert;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				validUri = alert;
			}

			if (validUri == null) {
				validUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
				mAlarmPref.setAlert(Settings.System.DEFAULT_ALARM_ALERT_URI);
				saveAlarm(null);
			}
			result = validUri;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back saves only when the time picker was not cancelled; otherwise it reverts, and it
		// finishes in both cases.
		if (!mTimePickerCancelled) {
			saveAlarm(null);
		} else {
			revert();
		}
		finish();
	}

	/**
	 * A null argument means the alarm is built from the current preferences. An id of -1 adds a
	 * new alarm, and any other id updates the stored one. The returned time is what
	 * popAlarmSetToast counts down to.
	 */
	private long saveAlarm(Alarm alarm) {
		long time;
		if (alarm == null) {
			alarm = buildAlarmFromUi();
		}
		if (alarm.id == -1) {
			time = Alarms.addAlarm(this, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(this, alarm);
		}
		return time;
	}

	private Alarm buildAlarmFromUi() {
		// The built alarm is always enabled and starts with zero snooze and cancel counts,
		// whatever the original held.
		Alarm alarm = new Alarm();
		
		alarm.id = mId;
		alarm.enabled = true;
        // getAmPm() equal to 1 shifts the picker hour into the afternoon: 7 becomes 19. Any other
        // value keeps the hour as picked.
        if (mSetTimePref.getAmPm() != 1) {
        	alarm.hour = mSetTimePref.getHour();
        } else {
        	alarm.hour = mSetTimePref.getHour() + 12;
        }
		alarm.minutes = mSetTimePref.getMinute();
		alarm.daysOfWeek = mRepeatPref.getDaysOfWeek();
		
		alarm.isSnooze = mSnoozePref.getSnooze();
		alarm.snoozeTime = mSnoozePref.getSnoozeTime();
		alarm.snoozeMaxCount = mSnoozePref.getSnoozeMaxCount();
		
		alarm.silent = mAlarmTypePref.isSlient();
		alarm.vibrate = mAlarmTypePref.isVibrate();
		
		alarm.alert = mAlarmPref.getAlert();
		
		alarm.label = mAlarmNamePref.getAlarmName();
		alarm.volumeValue = mOriginalAlarm.volumeValue;
		alarm.snoozeCount = 0;
		alarm.cancelCount = 0;
		return alarm;
	}

	private void popAlarmSetToast(Context context, long timeInMillis, int id) {
		String toastText = formatToast(context, timeInMillis);
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		ToastMaster.setToast(toast);
		toast.show();
	}

	static String formatToast(Context context, long timeInMillis) {
		// Each unit is truncated, so seconds are dropped. For example, a delta of 93,900,000 ms
		// gives 26 whole hours and 1565 whole minutes, so 5 minutes; that is 1 day, which takes
		// the singular day string, and 2 hours.
		long delta = timeInMillis - System.currentTimeMillis();
		long hours = delta / (1000 * 60 * 60);
		long minutes = delta / (1000 * 60) % 60;
		long days = hours / 24;
		hours = hours % 24;

		String daySeq = (days == 0) ? "" : (days == 1) ? context.getString(R.string.day) : context.getString(
				R.string.days, Long.toString(days));

		String minSeq = (minutes == 0) ? "" : (minutes == 1) ? context.getString(R.string.minute) : context
				.getString(R.string.minutes, Long.toString(minutes));

		String hourSeq = (hours == 0) ? "" : (hours == 1) ? context.getString(R.string.hour) : context.getString(
				R.string.hours, Long.toString(hours));

		boolean dispDays = days > 0;
		boolean dispHour = hours > 0;
		boolean dispMinute = minutes > 0;

		// Bitmask of the non-empty parts: days 1, hours 2, minutes 4. The example above gives 7,
		// and a delta under one minute or a negative one gives 0, so the alarm_set array needs
		// eight formats in this order.
		int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0) | (dispMinute ? 4 : 0);

		String[] formats = context.getResources().getStringArray(R.array.alarm_set);
		return String.format(formats[index], daySeq, hourSeq, minSeq);
	}

	/**
	 * An original id of -1 means the alarm did not exist before this screen, so whatever mId now
	 * names is deleted. Otherwise the original alarm is written back through saveAlarm, undoing
	 * any save made during this session.
	 */
	private void revert() {
		int newId = mId;
		if (mOriginalAlarm.id == -1) {
			Alarms.deleteAlarm(this, newId);
		} else {
			saveAlarm(mOriginalAlarm);
		}
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (preference == mAlarmPref) {
					if (TextUtils.isEmpty((String) newValue)) {
						mAlarmTypePref.setSilent(true);
						mAlarmTypePref.setVibrate(true);
					} else {
						mAlarmTypePref.setSilent(false);
					}
				} else if (preference == mAlarmTypePref) {
					if ("1".equals(newValue)) {
						mOriginUri = mAlarmPref.getAlert();
						mAlarmPref.setAlert(null);
					} else {
						if (mAlarmPref.getAlert() == null) {
							if (null != mOriginUri) {
								mAlarmPref.setAlert(mOriginUri);
							} else {
								mAlarmPref.setAlert(Settings.System.DEFAULT_ALARM_ALERT_URI);
							}
						}
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Returns the Configuration orientation constant; a value that is neither landscape nor
	 * portrait leaves setLayoutParams and the action-bar buttons untouched.
	 */
	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

}
