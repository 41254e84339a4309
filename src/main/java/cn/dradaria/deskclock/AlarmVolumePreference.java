/*
 * A preference that sets an alarm volume on a seek bar spanning the alarm stream's range and plays
 * a sample of the alert when the user lets go. sample saves the stream's current volume, raises it
 * to the chosen level and plays the set alert URI, or the bundled fallback ring if there is none.
 * stopSample, which also runs when the bar loses focus, stops playback and restores the saved
 * volume. mAlarmVol is stored apart from the system volume, which changes only while sampling.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import java.io.IOException;

public class AlarmVolumePreference extends Preference implements
        SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener{
    
    private SeekBar mVolumeSeekbar;
    
    private final int alarmStreamType = AudioManager.STREAM_ALARM;
    
    /**
     * Used until setVolume is called; both the stored volume and the saved old volume start at
     * this value.
     */
    private final int defaultVol = 3;//the default volume(0~max)
    
    /**
     * The volume shown on the bar and returned by getVolume, as a step on the alarm stream from 0
     * to that stream's maximum.
     */
    private int mAlarmVol = defaultVol;
    
    private int mOldVol = defaultVol;
    private AudioManager mAudioManager;
    MediaPlayer mMediaPlayer = null;
    Uri  mAlert = null;

    public AlarmVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mVolumeSeekbar = (SeekBar) view.findViewById(R.id.volumeSeekbar);
        initSeekBar(mVolumeSeekbar);
    }

    private void initSeekBar(SeekBar seekBar) {
        /* Initialize volume */
        seekBar.setMax(mAudioManager.getStreamMaxVolume(alarmStreamType));
        seekBar.setProgress(mAlarmVol);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnFocusChangeListener(this);
    }

    public void setVolume(int volume) {
        this.mAlarmVol = volume;
        // The bar is null before onBindView; initSeekBar applies the stored value when the view is
        // bound.
        if(mVolumeSeekbar != null) mVolumeSeekbar.setProgress(mAlarmVol);
    }

    public int getVolume() {
        return this.mAlarmVol;
    }
    
    public void setSeekbarEnabled(boolean enabled){
        if(mVolumeSeekbar != null) mVolumeSeekbar.setEnabled(enabled);
    }
    
    public void setAlert(Uri alert){
        this.mAlert = alert;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change mAlarmVol. setProgress from code reports fromUser as false and is
        // ignored here.
        if(fromUser)setVolume(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }

    private void setVolumeAndAlert() {
        // Saved so stopSample can restore it. sample() restores it before a second sample, so
        // this still reads the volume from before the first.
        mOldVol =mAudioManager.getStreamVolume(alarmStreamType);
        mAudioManager.setStreamVolume(alarmStreamType,
                mAlarmVol, 0/*without ui*/);
        
        if(mAlert != null){
            try {
                mMediaPlayer.setDataSource(getContext(),mAlert);
            } catch (IOException e) {
                // Clearing the alert makes the fallback branch below run, and later samples go
                // straight to the fallback ring.
                mAlert=null;
                e.printStackTrace();
            }
        }
        
        if(mAlert == null){
            try {
                // reset returns the player to the idle state so a new data source can be set.
                mMediaPlayer.reset();
                setDataSourceFromResource(getContext().getResources(),
                        mMediaPlayer,
                        R.raw.fallbackring);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // The stream type is set before prepare, so the sample plays on the alarm stream at the
        // volume just set.
        mMediaPlayer.setAudioStreamType(alarmStreamType);
    }
    
    private void sample() {
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mAudioManager.setStreamVolume(alarmStreamType, mOldVol, 0/*without ui*/);
        }
        // A new player for each sample; setVolumeAndAlert expects it in the idle state.
        mMediaPlayer = new MediaPlayer();
        setVolumeAndAlert();
        try {
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    }
    
    public void stopSample(){
        // Does nothing when no sample has been started.
        if(null!=mMediaPlayer && null!=mAudioManager){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioManager.setStreamVolume(alarmStreamType,mOldVol, 0/*without ui*/);
        }
    }
 
    public Boolean isSamplePlay(){
        return mMediaPlayer==null?false:mMediaPlayer.isPlaying();
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sample();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus ends any sample, so it does not keep playing after the user moves on.
        if(!hasFocus){
            stopSample();
        }     
    }

    private void setDataSourceFromResource(Resources resources,
             MediaPlayer player, int res) throws IOException {
         // The raw resource sits inside the APK file, so the player needs its start offset and
         // length as well as the descriptor. Exceptions from setDataSource pass to the caller's
         // catch.
         AssetFileDescriptor afd = resources.openRawResourceFd(res);
         if (afd != null) {
             player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                     afd.getLength());
             afd.close();
         }
     }
}
