package cn.dradaria.deskclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The screen of a ringing alarm, shown over the lock screen: its time and label, Snooze (while the
 * alarm may still snooze) and Dismiss. Both stop AlarmKlaxon.
 */
public class AlarmAlert extends Activity {

    public static final String ALARM_DONE_ACTION = "com.dradaria.deskclock.ALARM_DONE";
    public static final String ALARM_SNOOZE_CANCELLED_ACTION =
            "com.dradaria.deskclock.ALARM_SNOOZE_CANCELLED";

    private Alarm mAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlarm = getIntent().getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_alert);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, mAlarm.hour);
        c.set(Calendar.MINUTE, mAlarm.minutes);
        ((TextView) findViewById(R.id.time)).setText(
                DateFormat.format(Alarms.get24HourMode(this) ? "kk:mm" : "h:mm aa", c));
        ((TextView) findViewById(R.id.label)).setText(mAlarm.label);

        View snooze = findViewById(R.id.snooze);
        if (!mAlarm.isSnooze || mAlarm.snoozeCount >= mAlarm.snoozeMaxCount) {
            snooze.setVisibility(View.GONE);
        }
        snooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snooze();
            }
        });
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closing would leave the klaxon ringing with no screen to stop it: Snooze and Dismiss answer.
    }

    private void snooze() {
        // Read back, as the receiver has turned a one-time alarm off since it was scheduled.
        Alarm alarm = Alarms.getAlarm(getContentResolver(), mAlarm.id);
        alarm.snoozeCount++;
        Alarms.setAlarm(this, alarm);
        Alarms.saveSnoozeAlert(this, alarm.id,
                System.currentTimeMillis() + alarm.snoozeTime * 60L * 1000L);
        stopService(new Intent(this, AlarmKlaxon.class));
        finish();
    }

    private void dismiss() {
        // Dismissing a snoozed alarm clears its snooze: it snoozes from the start next time.
        Alarm alarm = Alarms.getAlarm(getContentResolver(), mAlarm.id);
        if (alarm.snoozeCount > 0) {
            alarm.snoozeCount = 0;
            Alarms.setAlarm(this, alarm);
            sendBroadcast(new Intent(ALARM_SNOOZE_CANCELLED_ACTION));
        }
        sendBroadcast(new Intent(ALARM_DONE_ACTION));
        stopService(new Intent(this, AlarmKlaxon.class));
        finish();
    }
}
