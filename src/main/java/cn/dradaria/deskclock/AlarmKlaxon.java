package cn.dradaria.deskclock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import java.io.IOException;

/**
 * Rings the alarm given as Alarms.ALARM_INTENT_EXTRA: sets the alarm stream to its volume, plays its
 * alert looping on that stream (the fallback ring when the alert can't be played, nothing when
 * silent), vibrates when asked, and starts RingVolumeControlService. Stopping the service stops it all.
 */
public class AlarmKlaxon extends Service {

    private static final long[] sVibratePattern = new long[] { 500, 500 };

    private static boolean sPlaying = false;

    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    private PowerManager.WakeLock mWakeLock;

    /** True while an alarm's sound plays. */
    public static boolean isPlayingAlarm() {
        return sPlaying;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mWakeLock = AlarmAlertWakeLock.createPartialWakeLock(this);
        mWakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new alarm replaces the one ringing.
        stop();
        play((Alarm) intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA));
        return START_NOT_STICKY;
    }

    private void play(Alarm alarm) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.volumeValue, 0);

        if (!alarm.silent && alarm.alert != null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(this, alarm.alert);
                startAlarm(mMediaPlayer);
            } catch (Exception ex) {
                // The alert can't be played (missing, not readable): the fallback ring instead.
                try {
                    mMediaPlayer.reset();
                    AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.fallbackring);
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                    startAlarm(mMediaPlayer);
                } catch (Exception ex2) {
                    Log.e("Failed to play fallback ringtone: " + ex2);
                }
            }
            sPlaying = true;
            startService(new Intent(this, RingVolumeControlService.class));
        }

        if (alarm.vibrate) {
            mVibrator.vibrate(sVibratePattern, 0);
        }
    }

    private void startAlarm(MediaPlayer player) throws IOException {
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.setLooping(true);
        player.prepare();
        player.start();
    }

    private void stop() {
        sPlaying = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mVibrator.cancel();
    }

    @Override
    public void onDestroy() {
        stop();
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
