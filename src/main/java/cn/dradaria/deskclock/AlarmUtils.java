package cn.dradaria.deskclock;

import android.content.Context;
import android.widget.Toast;

/**
 * Helpers the alarm screens share.
 */
public class AlarmUtils {

    /**
     * Shows the "alarm set for ..." toast of the editor for the alarm's next trigger, a skipped
     * occurrence (see Alarms.saveCancelAlarm) taken into account.
     */
    public static void popAlarmSetToast(Context context, int hour, int minutes,
            Alarm.DaysOfWeek daysOfWeek, int id) {
        long timeInMillis = Alarms.calculateAlarm(hour, minutes, daysOfWeek).getTimeInMillis()
                + Alarms.calculateCancelAlarmDays(context, id) * 24L * 60L * 60L * 1000L;
        Toast toast = Toast.makeText(context, AddAlarmActivity.formatToast(context, timeInMillis),
                Toast.LENGTH_LONG);
        ToastMaster.setToast(toast);
        toast.show();
    }
}
