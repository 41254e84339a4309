/*
 * Handles the alarm broadcast: it rebuilds the alarm from its marshalled bytes, updates
 * scheduling, then starts the ringing service and the alert screen.
 */
package cn.dradaria.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

/**
 * Takes Alarms.ALARM_ALERT_ACTION: turns a one-time alarm off, schedules the next alarm, and rings
 * the alarm with AlarmKlaxon and the AlarmAlert screen.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] data = intent.getByteArrayExtra(Alarms.ALARM_INTENT_EXTRA);
        Parcel in = Parcel.obtain();
        in.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end, so reading must start again from 0.
        in.setDataPosition(0);
        Alarm alarm = Alarm.CREATOR.createFromParcel(in);
        in.recycle();

        if (alarm.daysOfWeek.isRepeatSet()) {
            Alarms.setNextAlert(context);
        } else {
            // A one-time alarm is turned off; enableAlarm also drops its snooze and reschedules.
            Alarms.enableAlarm(context, alarm.id, false);
        }

        Intent klaxon = new Intent(context, AlarmKlaxon.class);
        klaxon.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
        context.startService(klaxon);

        Intent alert = new Intent(context, AlarmAlert.class);
        alert.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
        // NEW_TASK is required to start an activity from a receiver's context.
        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(alert);
    }
}
