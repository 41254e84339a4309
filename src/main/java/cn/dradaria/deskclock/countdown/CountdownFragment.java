/*
 * Runs the countdown timer page. Start reads hours, minutes and seconds from the Z7TimePicker,
 * stores them with Utils.writeTimeToPref and computes a deadline on the elapsed-realtime clock. It
 * then starts two daemon Timers whose tasks only post messages, so mHandler does all counting and
 * display updates. When one second is left, the next tick shows zero, sets the complete status and
 * broadcasts COUNTDOWN_ACTION. mStatus selects the button layout in updateView and is saved to the
 * "time_pref" preferences in onPause; while running, onPause swaps the timers for an AlarmManager
 * alarm, and onResume cancels it and rebuilds the remaining time from the saved deadline.
 */
package cn.dradaria.deskclock.countdown;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import cn.dradaria.deskclock.DeskClockFragment;
import cn.dradaria.deskclock.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownFragment extends DeskClockFragment {

    /**
     * One action serves both the in-process completion broadcast and the alarm PendingIntent, so
     * stopAlarmManager finds the alarm set by startAlarmManager by building an equal intent.
     */
    private static final String COUNTDOWN_ACTION =
            "com.dradaria.deskclock.countdown.action.COUNTDOWN_ACTION";
    /**
     * Status codes, persisted under "countdown_status"; CountdownAlert writes -1 there, which is
     * STATUS_INIT.
     */
    private static final int STATUS_INIT = -1;
    private static final int STATUS_PLAY = 0;
    private static final int STATUS_PAUSE = 1;
    private static final int STATUS_COMPLETE = 2;
    /**
     * Message codes for mHandler: UPDATE_TIME comes from CountdownTimerTask, ANIMATION from
     * AnimTimeTask.
     */
    private static final int UPDATE_TIME = 66;
    private static final int ANIMATION = 3;

    private Context mContext;
    private Z7TimePicker mTimePicker;
    private Button mStartBtn;
    private Button mResetBtn;
    private Button mStopBtn;
    private View mSeparator;

    private AlarmManager mAlarmManager;
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds, so wall-clock changes do not move it;
     * startAlarmManager also saves it as "countdown_finaltime".
     */
    private long mFinalTime;

    /**
     * Remaining time; UPDATE_TIME ticks decrement it, and the button handlers reload it from the
     * picker or the preferences.
     */
    private int mHour;
    private int mMinute;
    private int mSecond;

    private int mStatus = STATUS_INIT;

    /**
     * Daemon timers whose tasks run on timer threads and only post messages, leaving every field
     * change to mHandler.
     */
    private Timer mTimer;
    private Timer mAnimTimer;
    private final Handler mHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    // With exactly one second left, this tick ends the countdown instead of
                    // decrementing, so the picker shows 0 at the same moment as the broadcast;
                    // break skips the picker updates below.
                    if (mHour == 0 && mMinute == 0 && 1 == mSecond) {
                        mSecond = 0;
                        mTimePicker.setCurrentSecond(mSecond);
                        mStatus = STATUS_COMPLETE;
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (mAnimTimer != null) {
                            mAnimTimer.cancel();
                        }
                        updateView();
                        Intent intent = new Intent(COUNTDOWN_ACTION);
                        mContext.sendBroadcast(intent);
                        break;
                    } else {
                        // Decrement with borrow: 0:05:00 becomes 0:04:59, and 1:00:00 becomes
                        // 0:59:59.
                        if (mSecond != 0) {
                            mSecond = mSecond - 1;
                        } else if (mMinute != 0) {
                            mSecond = 59;
                            mMinute = mMinute - 1;
                        } else {
                            mSecond = 59;
                            mMinute = 59;
                            mHour = mHour - 1;
                        }
                    }
                    mTimePicker.setCurrentHour(mHour);
                    mTimePicker.setCurrentMinute(mMinute);
                    mTimePicker.setCurrentSecond(mSecond);

                    break;
                case ANIMATION:
                    // Computes the value the next UPDATE_TIME tick will set, without touching the
                    // fields, and passes it to the picker's animation setters. AnimTimeTask fires
                    // at 0 s and the tick at 1 s, so each preview leads its tick by about a
                    // second; with 0:03:00 left it sends minute 2 and second 59.
                    Integer hour, min, sec;
                    if (mSecond != 0) {
                        sec = mSecond - 1;
                        mTimePicker.setAnimSecond(sec);
                    } else if (mMinute != 0) {
                        sec = 59;
                        min = mMinute - 1;
                        mTimePicker.setAnimMinute(min);
                        mTimePicker.setAnimSecond(sec);
                    } else {
                        sec = 59;
                        min = 59;
                        hour = mHour - 1;
                        mTimePicker.setAnimHour(hour);
                        mTimePicker.setAnimMinute(min);
                        mTimePicker.setAnimSecond(sec);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is kept from attach because onCreate reads preferences before any view
        // exists.
        mContext = activity;
        mAlarmManager = (AlarmManager) mContext.getSystemService(
                Context.ALARM_SERVICE); 
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pre = mContext.getSharedPreferences("time_pref",
                Context.MODE_PRIVATE);
        // Restoring the saved status lets a countdown left running or paused come back in that
        // status when the fragment is recreated.
        mStatus = pre.getInt("countdown_status", STATUS_INIT);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.countdown_main, container,
                false);
        // initView must run first, since updateView uses the buttons and picker it looks up.
        initView(view);
        updateView();
        return view;
    }

    private void initView(View view) {
        mStartBtn = (Button) view.findViewById(R.id.btn_start);
        mResetBtn = (Button) view.findViewById(R.id.btn_reset);
        mStopBtn = (Button) view.findViewById(R.id.btn_stop);
        mSeparator = (View) view.findViewById(R.id.btn_separator);
        mStartBtn.setOnClickListener(mStartBtnListener);
        mResetBtn.setOnClickListener(mResetBtnListener);
        mStopBtn.setOnClickListener(mStopBtnListener);
        mTimePicker = (Z7TimePicker) view.findViewById(R.id.timepicker);
        mTimePicker.setOnTimeChangedListener(mTimeChangedListener);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setTimeSelected(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit writes synchronously, so the status is stored before the fragment leaves the
        // foreground. A running countdown then hands over to the system alarm instead of the
        // in-process timers.
        SharedPreferences pre = mContext.getSharedPreferences("time_pref", Context.MODE_PRIVATE);
        pre.edit().putInt("countdown_status", mStatus).commit();
        if (mStatus == STATUS_PLAY) {
            startAlarmManager();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the background alarm and resumes counting from the saved deadline, or shows
        // completion if the deadline has passed.
        if (mStatus == STATUS_PLAY) {
            stopAlarmManager();
        }
    }

	@Override
	public void onPageChanged(int page) {
        // A running or paused countdown goes on; only the others show the completed state.
        if (mStatus == STATUS_PLAY || mStatus == STATUS_PAUSE) {
            return;
        }
        mStatus = STATUS_COMPLETE;
        completeStatus();
    }

    private void updateView() {
        // Each status helper sets the visibility, labels and enabled state of the buttons and
        // separator; the picker then gets the same status.
        switch (mStatus) {
            case STATUS_INIT:
                initStatus();
                break;
            case STATUS_PLAY:
                playStatus();
                break;
            case STATUS_PAUSE:
                pauseStatus();
                break;
            case STATUS_COMPLETE:
                completeStatus();
                break;
        }

        mTimePicker.setStatus(mStatus);
    }

    private void initStatus() {
        // Loads the last time written to preferences, which is the started value or the 0:01:00
        // default, not the remaining time. Start is disabled for 0:00:00 since there would be
        // nothing to count.
        Times times = Utils.readTimeFromPref(mContext);
        mHour = times.getH();
        mMinute = times.getM();
        mSecond = times.getS();
        mTimePicker.setTimeSelected(false);
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        mTimePicker.setCurrentSecond(mSecond);
        if (mHour == 0 && mMinute == 0 && mSecond == 0) {
            mStartBtn.setEnabled(false);
        } else {
            mStartBtn.setEnabled(true);
        }
        mStartBtn.setText(R.string.start);
        mStartBtn.setVisibility(View.VISIBLE);
        mResetBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.GONE);
        mSeparator.setVisibility(View.GONE);
    }

    private void playStatus() {
        // Running layout: start is hidden, and cancel and pause are shown; the fields are left to
        // the ticks.
        mStartBtn.setVisibility(View.GONE);
        mResetBtn.setVisibility(View.VISIBLE);
        mStopBtn.setVisibility(View.VISIBLE);
        mSeparator.setVisibility(View.VISIBLE);
        mResetBtn.setEnabled(true);
        mStopBtn.setEnabled(true);
        mTimePicker.setTimeSelected(true);
        mResetBtn.setText(android.R.string.cancel);
        mStopBtn.setText(R.string.pause);
    }

    private void pauseStatus() {
        mStartBtn.setVisibility(View.GONE);
        mResetBtn.setVisibility(View.VISIBLE);
        mStopBtn.setVisibility(View.VISIBLE);
        mSeparator.setVisibility(View.VISIBLE);
        // Reloads the time mStopBtnListener saved when pausing, so the picker shows the paused
        // remainder, also after the fragment was recreated.
        Times times = Utils.readTimeFromPref(mContext);
        mHour = times.getH();
        mMinute = times.getM();
        mSecond = times.getS();
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        mTimePicker.setCurrentSecond(mSecond);
        mTimePicker.setTimeSelected(true);
        mResetBtn.setEnabled(true);
        mStopBtn.setEnabled(true);
        mStopBtn.setText(R.string.continue1);
    }

    private void completeStatus() {
        // Finished layout: the picker reads 0:00:00, and the start button becomes a back button
        // handled by mStartBtnListener.
        mStartBtn.setVisibility(View.VISIBLE);
        mResetBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.GONE);
        mSeparator.setVisibility(View.GONE);
        mTimePicker.setTimeSelected(true);
        mStartBtn.setEnabled(true);
        mTimePicker.setTimeSelected(true);
        mTimePicker.setCurrentHour(0);
        mTimePicker.setCurrentMinute(0);
        mTimePicker.setCurrentSecond(0);
        mStartBtn.setText(R.string.back);
    }

    private OnClickListener mStartBtnListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // In the complete status the start button returns to init with the 0:01:00 default,
            // the same value CountdownAlert writes; initStatus then reloads it from preferences.
            if (STATUS_COMPLETE == mStatus) {
                mStatus = STATUS_INIT;
                mMinute = 1;
                Utils.writeTimeToPref(mContext, 0, 1, 0);
            } else if (STATUS_INIT == mStatus) {
                mStatus = STATUS_PLAY;

                // Starting saves the picked time and derives the deadline. For 0:02:30, deltaTime
                // is 2 * 60,000 + 30 * 1,000 = 150,000 ms.
                mHour = mTimePicker.getCurrentHour();
                mMinute = mTimePicker.getCurrentMinute();
                mSecond = mTimePicker.getCurrentSecond();
                Utils.writeTimeToPref(mContext, mHour, mMinute, mSecond);
                long deltaTime = mHour * 60 * 60 * 1000 +
                        mMinute * 60 * 1000 + mSecond * 1000;
                mFinalTime = SystemClock.elapsedRealtime() + deltaTime;
                // Old timers are cancelled first so two sets never tick at once.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (mAnimTimer != null) {
                    mAnimTimer.cancel();
                }
                mTimer = new Timer(true);
                mAnimTimer = new Timer(true);
                // The first tick comes 1 s after start, while the animation preview starts at
                // once.
                mTimer.schedule(new CountdownTimerTask(), 1000, 1000);
                mAnimTimer.schedule(new AnimTimeTask(), 0, 1000);
            }
            updateView();
        }
    };

    private OnClickListener mResetBtnListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Cancel returns to init, where initStatus shows the saved starting time, not the
            // remainder.
            mStatus = STATUS_INIT;
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mAnimTimer != null) {
                mAnimTimer.cancel();
            }
            updateView();
        }

    };

    private OnClickListener mStopBtnListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // The picker's current values are taken as the remaining time. stopTimer runs before
            // any status change, so no queued tick can alter them. Pausing saves them for
            // pauseStatus, and continuing builds a new deadline from them and restarts both
            // timers.
            mHour = mTimePicker.getCurrentHour();
            mMinute = mTimePicker.getCurrentMinute();
            mSecond = mTimePicker.getCurrentSecond();
            stopTimer();
            if (mStatus == STATUS_PLAY) {
                mStatus = STATUS_PAUSE;
                Utils.writeTimeToPref(mContext, mHour, mMinute, mSecond);
            } else if (STATUS_PAUSE == mStatus) {
                mStatus = STATUS_PLAY;
                long deltaTime = mHour * 60 * 60 * 1000 + 
                        mMinute * 60 * 1000 + mSecond * 1000;
                mFinalTime = SystemClock.elapsedRealtime() + deltaTime;
                startTimer();
            }
            updateView();
        }
    };

    private Z7TimePicker.OnTimeChangedListener mTimeChangedListener =
            new Z7TimePicker.OnTimeChangedListener() {

        @Override
        public void onTimeChanged(Z7TimePicker view, int hourOfDay, int minute,
                int second) {
            // Start is enabled only for a non-zero time, except in the complete status, where it
            // serves as the back button and stays enabled.
            if (view.getCurrentHour() == 0 && view.getCurrentMinute() == 0
                    && view.getCurrentSecond() == 0) {
                if (STATUS_COMPLETE != mStatus) {
                    mStartBtn.setEnabled(false);
                }
            } else {
                mStartBtn.setEnabled(true);
            }
        }

    };

    /**
     * Creates fresh timers without cancelling old ones, so callers run stopTimer first, as
     * mStopBtnListener and stopAlarmManager both do.
     */
    private void startTimer() {
        mTimer = new Timer(true);
        mAnimTimer = new Timer(true);
        mTimer.schedule(new CountdownTimerTask(), 1000, 1000);
        mAnimTimer.schedule(new AnimTimeTask(), 0, 1000);
    }

    /**
     * Replaces in-process ticking with a wake-up alarm at mFinalTime; request code 0 with
     * FLAG_CANCEL_CURRENT replaces any earlier alarm PendingIntent. The deadline is saved because
     * stopAlarmManager reads it from preferences rather than from the field.
     */
    private void startAlarmManager() {
        stopTimer();
        Intent intent = new Intent(COUNTDOWN_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mFinalTime,
                pendingIntent); 
        SharedPreferences pre = mContext.getSharedPreferences("time_pref",
                Context.MODE_PRIVATE);
        pre.edit().putLong("countdown_finaltime", mFinalTime).commit();
    }

    /**
     * Removing queued messages matters because a task may have posted a message just before
     * cancel; without this, a stopped countdown could still move one step. Nulling the fields lets
     * the null checks elsewhere skip them.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mAnimTimer != null) {
            mAnimTimer.cancel();
        }
        mHandler.removeMessages(ANIMATION);
        mHandler.removeMessages(UPDATE_TIME);
        mTimer = null;
        mAnimTimer = null;
    }

    private void stopAlarmManager() {
        Intent intent = new Intent(COUNTDOWN_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE yields null when no matching PendingIntent exists, so cancel runs only on
        // one that does.
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
        }
        SharedPreferences pre = mContext.getSharedPreferences("time_pref",
                Context.MODE_PRIVATE);
        // A missing deadline reads as 0, which is already past, so it leads to the complete
        // branch.
        mFinalTime = pre.getLong("countdown_finaltime", 0);
        long currentElapsedTime = SystemClock.elapsedRealtime();
        stopTimer();
        if (currentElapsedTime < mFinalTime) {

            // The +999 rounds a partial second up. For example, 125,400 ms left gives tmp 126,
            // second 6, minute 2, hour 0, which is 0:02:06.
            long tmp = (mFinalTime - currentElapsedTime + 999) / 1000;
            mSecond = (int) tmp % 60;
            tmp = tmp / 60;
            mMinute = (int) tmp % 60;
            tmp = tmp / 60;
            mHour = (int) tmp;
            mTimePicker.setCurrentHour(mHour);
            mTimePicker.setCurrentMinute(mMinute);
            mTimePicker.setCurrentSecond(mSecond);
            startTimer();
        } else {
            // The deadline passed while away, so completion is shown and 0:00:00 is stored.
            mStatus = STATUS_COMPLETE;
            mHour = 0;
            mMinute = 0;
            mSecond = 0;
            Utils.writeTimeToPref(mContext, mHour, mMinute, mSecond);
        }
        updateView();
    }

    /**
     * Runs on the timer thread and only posts, keeping all state changes on mHandler.
     */
    private class CountdownTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(UPDATE_TIME);
        }
    }

    /**
     * Same pattern for the picker preview, which runs one second ahead of the ticks.
     */
    private class AnimTimeTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(ANIMATION);
        }
    }


}
