/*
 * Full-screen alert shown when a countdown ends. onCreate wakes the screen with a wake lock and
 * resets the stored countdown. It then loops the default alarm sound on the alarm stream, unless
 * that stream is muted or a call is in progress. onResume starts a bouncing translate animation on
 * the alert layout, and mBounceHandler restarts it 2 s after each run ends. mStopAlertRunnable
 * silences the sound, stops the bounce and releases the wake lock; it runs after 30 s or when the
 * call state leaves idle. The back button does the same and also finishes, and onDestroy releases
 * the player and unregisters the call listener.
 */
package cn.dradaria.deskclock.countdown;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import cn.dradaria.deskclock.AlarmAlertTranslateAnimation;
import cn.dradaria.deskclock.R;
import cn.dradaria.deskclock.ScreenOrientationUtil;

public class CountdownAlert extends Activity {
    private LinearLayout mCountdownAlertLayout;
    /**
     * Only mStopAlertRunnable goes through this handler, both for the 30 s timeout and for
     * call-state changes.
     */
    private Handler mHandler = new Handler();

    private TelephonyManager mTelephonyManager;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private AlarmAlertTranslateAnimation mAnimation;
    /**
     * Repeat count of the current animation run, reset in onAnimationStart.
     */
    private int mCount = 0;
    /**
     * Target Y value for the next repeat; it starts at -200 and its magnitude shrinks every second
     * repeat, so the bounces get lower.
     */
    private int mMaxYTranslation = -200;

    final Handler mBounceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 5 restarts the bounce. onAnimationEnd sends mCount 2 s after the bounce
            // ends, and mCount is 5 after the five repeats set in makeAlarmAlertTranslation.
            if (msg.what == 5) {
                mCountdownAlertLayout.setAnimation(mAnimation);
                mAnimation.start();
            }

        }
    };

    /**
     * Any non-idle state, ringing or off-hook, stops the sound and the bounce by posting the stop
     * onto mHandler's thread.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                mHandler.post(mStopAlertRunnable);
            }
        };
    };

    /**
     * Stops the alert without finishing the activity, so the screen stays up but silent. Removing
     * the pending bounce message keeps mBounceHandler from restarting the cancelled animation 2 s
     * later. Removing itself drops the 30 s timeout when a call triggered the stop first.
     */
    private Runnable mStopAlertRunnable = new Runnable() {

        @Override
        public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mAnimation.cancel();
            mBounceHandler.removeMessages(5);
            releaseResource();
            mHandler.removeCallbacks(this);
        }

    };

    /**
     * Returns whether the screen was on before the lock is taken; isScreenOn is read first because
     * ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire.
     */
    private boolean wakeUp() {
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "countdown");
        boolean ison = mPowerManager.isScreenOn();
        mWakeLock.acquire();
        return ison;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // When the screen was off, the wallpaper theme is applied; setTheme comes before
        // super.onCreate and setContentView so it takes effect.
        if (!wakeUp()) {
            setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
        }
        ScreenOrientationUtil.setOnlyPortraitOrientation(this);
        // Resets the stored countdown to 0:01:00 and its status to -1, the init status that
        // CountdownFragment reads back in onCreate.
        Utils.writeTimeToPref(this, 0, 1, 0);
        SharedPreferences pre = this.getSharedPreferences("time_pref", MODE_PRIVATE);
        pre.edit().putInt("countdown_status", -1).commit(); 
        super.onCreate(savedInstanceState);
        mTelephonyManager = (TelephonyManager) getSystemService(
                Service.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // CountdownBroadCastReceiver sets no "screen_off" extra, so when started from it the
        // turn-screen-on flags are added.
        if (!getIntent().getBooleanExtra("screen_off", false)) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        int callState = mTelephonyManager.getCallState();
        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // Sound plays only when the alarm stream volume is non-zero and no call is ringing or
        // active. Failures in setDataSource or prepare are printed, and the alert continues
        // silently.
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0
                && callState == TelephonyManager.CALL_STATE_IDLE) {
            Uri uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
            System.out.println("uri=" + uri);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            try {
                mMediaPlayer.setDataSource(this, uri);
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            } catch (Exception e) { 
                e.printStackTrace();
            } 
        } 
        setContentView(R.layout.countdown_alert);

        View btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mAnimation.cancel();
                releaseResource();
                finish();
            }
        });
        mCountdownAlertLayout = (LinearLayout) findViewById(
                R.id.countdown_alert_layout);
        // Stops sound and bounce after 30 s; the activity itself stays open.
        mHandler.postDelayed(mStopAlertRunnable, 30000);
    } 

    /**
     * Nulling the lock after release makes repeat calls do nothing, since onPause, the back button
     * and mStopAlertRunnable all call this.
     */
    private void releaseResource() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    } 

    @Override
    public void onResume() {
        super.onResume();
        // A new animation is built on every resume, replacing mAnimation.
        makeAlarmAlertTranslation();
    } 

    @Override
    protected void onPause() {
        super.onPause();
        releaseResource();
    } 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mAnimation.cancel();
        mBounceHandler.removeMessages(5);
        mHandler.removeCallbacks(mStopAlertRunnable);
        // LISTEN_NONE unregisters the call listener so it no longer posts to this activity.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        finish();
    }

    /**
     * Builds a 200 ms translate from 0 to -200 that repeats 5 times in reverse mode, giving an
     * up-and-down bounce.
     */
    private void makeAlarmAlertTranslation() {
        mAnimation = new AlarmAlertTranslateAnimation(0, 0, 0, mMaxYTranslation);
        mAnimation.setDuration(200);
        mAnimation.setRepeatCount(5);
        mAnimation.setFillAfter(true);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new DecelerateInterpolator());

        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Resets the peak and the counter so each restart from mBounceHandler begins at -200
                // again.
                mMaxYTranslation = -200;
                mCount = 0;
            } 

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Every second count raises the peak toward zero, and each leg after the first
                // lasts 100 ms. Trace: count 2 gives -200 + 66 = -134, and count 4 gives -134 + 44
                // = -90; integer division drops the fractions.
                mCount++;
                if (mCount % 2 == 0) {
                    mMaxYTranslation += Math.abs(mMaxYTranslation / 3);
                }
                mAnimation.setToYValue(mMaxYTranslation);
                if (mCount > 0) {
                    mAnimation.setDuration(100);
                } else if (mCount > 3) {
                    mAnimation.setDuration(50);
                }
            } 

            @Override
            public void onAnimationEnd(Animation animation) {
                // Schedules the restart check 2 s later; the message code is mCount, which
                // mBounceHandler acts on only when it is 5.
                mBounceHandler.sendEmptyMessageDelayed(mCount, 2000);
            } 
        }); 

        mCountdownAlertLayout.setAnimation(mAnimation);
        mAnimation.start();
    }

}
