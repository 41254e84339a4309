/*
 * Starts CountdownAlert on any broadcast it receives; FLAG_ACTIVITY_NEW_TASK is needed because a
 * receiver's context is not an activity.
 */
package cn.dradaria.deskclock.countdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CountdownBroadCastReceiver extends BroadcastReceiver {
    public CountdownBroadCastReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, CountdownAlert.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    } 
}
