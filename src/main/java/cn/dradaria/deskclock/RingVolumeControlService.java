/*
 * Alarm-stream variant of VolumeControlService that records the volume when a ramp starts and
 * restores it on stop; shouldStop ends it once AlarmKlaxon reports no alarm playing.
 */
package cn.dradaria.deskclock;

import android.media.AudioManager;

public class RingVolumeControlService extends VolumeControlService {
    private int mUserSettingVolume;

    @Override
    protected void reloadSettings() {
        setStreamType(AudioManager.STREAM_ALARM);
        setDelay(3);
    }

    @Override
    protected int getUserSettingsVolume() {
        return mUserSettingVolume;
    }

    @Override
    protected boolean shouldStop() {

        return AlarmKlaxon.isPlayingAlarm()==false;
    }

    @Override
    protected void startVolumeIncrease() {
        if (!checkSwitch()) {
            // Calls super.stop, which skips this class's restore, because no starting volume has
            // been recorded for this run.
            super.stop();
        } else {
            if (Type_Control.STRONG == mCurrCtrl && getCurrentVolume() <= 1) {
                super.stop();
                return;
            }
            mUserSettingVolume = getCurrentVolume();
            super.startVolumeIncrease();
        }
    }

    @Override
    protected void stop() {
        setCurrentVolume(mUserSettingVolume);
        super.stop();
    }
}
