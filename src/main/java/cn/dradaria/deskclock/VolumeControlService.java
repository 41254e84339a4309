package cn.dradaria.deskclock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Raises a stream's volume from low, one step each delay, up to the volume the subclass names,
 * and stops when the subclass says so. Whether it runs and how low it starts come from the
 * volume-ramp setting of SettingsActivity.
 */
public abstract class VolumeControlService extends Service {

    /** WEAK starts from silence, STRONG from the lowest audible volume (1). */
    public enum Type_Control {
        WEAK, STRONG
    }

    protected Type_Control mCurrCtrl = Type_Control.WEAK;
    private boolean mSwitch;

    private AudioManager mAudioManager;
    private int mStreamType = AudioManager.STREAM_ALARM;
    private int mDelay;
    private int mVolume;
    private final Handler mHandler = new Handler();

    private final Runnable mIncrease = new Runnable() {
        @Override
        public void run() {
            if (shouldStop() || mVolume >= getUserSettingsVolume()) {
                stop();
                return;
            }
            setCurrentVolume(++mVolume);
            mHandler.postDelayed(this, mDelay * 1000L);
        }
    };

    /** Sets the stream the volume is controlled on. */
    protected void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    /** Sets the seconds between two steps. */
    protected void setDelay(int seconds) {
        mDelay = seconds;
    }

    /** Sets the stream type and delay. */
    protected abstract void reloadSettings();

    /** The volume the ramp ends at. */
    protected abstract int getUserSettingsVolume();

    protected abstract boolean shouldStop();

    protected boolean checkSwitch() {
        return mSwitch;
    }

    protected int getCurrentVolume() {
        return mAudioManager.getStreamVolume(mStreamType);
    }

    protected void setCurrentVolume(int volume) {
        mAudioManager.setStreamVolume(mStreamType, volume, 0);
    }

    protected void startVolumeIncrease() {
        mVolume = Type_Control.STRONG == mCurrCtrl ? 1 : 0;
        setCurrentVolume(mVolume);
        mHandler.postDelayed(mIncrease, mDelay * 1000L);
    }

    protected void stop() {
        mHandler.removeCallbacks(mIncrease);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String ramp = PreferenceManager.getDefaultSharedPreferences(this).getString(
                SettingsActivity.KEY_VOLUME_RAMP, SettingsActivity.DEFAULT_VOLUME_RAMP);
        mSwitch = !SettingsActivity.VOLUME_RAMP_OFF.equals(ramp);
        mCurrCtrl = Type_Control.STRONG.name().equals(ramp) ? Type_Control.STRONG : Type_Control.WEAK;
        mHandler.removeCallbacks(mIncrease);
        reloadSettings();
        startVolumeIncrease();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mIncrease);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
