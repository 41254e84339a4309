/*
 * Handles one start intent and then stops itself. "show_notification" posts a notification only if
 * the stored running flag is set, so a stopped stopwatch gets none. The elapsed time comes from
 * StopwatchFragment.getElapsed on the same default preferences. Tapping the notification opens
 * DeskClock on the stopwatch tab. "kill_notification" cancels by the same id.
 */
package cn.dradaria.deskclock.stopwatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.R;

/**
 * "show_notification" posts an ongoing notification with the running time while the stopwatch
 * runs (DeskClock sends it on pause); "kill_notification" removes it (sent on resume).
 */
public class StopwatchService extends Service {
    private static final int NOTIFICATION_ID = 0x5770;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A null intent gives a null action, which matches neither branch; the service then only
        // stops itself.
        String action = intent == null ? null : intent.getAction();
        if ("show_notification".equals(action)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean(StopwatchFragment.PREF_RUNNING, false)) {
                long elapsed = StopwatchFragment.getElapsed(prefs);
                Intent open = new Intent(this, DeskClock.class);
                open.putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, DeskClock.STOPWATCH_TAB_INDEX);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.stat_notify_stopwatch)
                        .setContentTitle(getString(R.string.action_bar_stopwatch))
                        .setUsesChronometer(true)
                        .setWhen(System.currentTimeMillis() - elapsed)
                        .setOngoing(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, open, 0))
                        .build();
                nm.notify(NOTIFICATION_ID, notification);
            }
        } else if ("kill_notification".equals(action)) {
            nm.cancel(NOTIFICATION_ID);
        }
        // stopSelf(startId) stops only if no later start command has arrived. START_NOT_STICKY
        // keeps the system from restarting the service with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
