package cn.dradaria.deskclock;

import android.content.Context;
import android.os.PowerManager;

import cn.dradaria.deskclock.widget.swipeablelistview.LogTag;

/**
 * Wake locks that keep the CPU running while alarm work is done.
 */
public class AlarmAlertWakeLock {

    public static PowerManager.WakeLock createPartialWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LogTag.getLogTag());
    }
}
