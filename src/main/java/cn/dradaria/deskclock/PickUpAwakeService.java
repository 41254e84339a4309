/*
 * Turns the screen on when the device is lifted, but only while the start intent's
 * is_sleep_clock_open extra has enabled it. onStartCommand registers or unregisters the
 * accelerometer listener from that extra and stops the service when it is false. Each reading goes
 * to onSensorEvent; a rising Y value above 5 posts ACTION_PICKUP to the handler, which briefly
 * takes a wake lock that lights the screen. Separately, a receiver registered for the service's
 * whole life rebroadcasts screen-off as android.intent.action.SLEEP_CLOCK.
 */
package cn.dradaria.deskclock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

public class PickUpAwakeService extends Service {
    public static final String EXTRIA_IS_SLEEPCLOCK_OPEN = "is_sleep_clock_open";

    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Gates onSensorChanged and tracks whether the listener is registered; it is changed only
     * under the service lock in onStartCommand.
     */
    private boolean mWorking = false;
    private static final int ACTION_PICKUP = 1230;

    /**
     * Previous Y reading, so that only a rising Y can trigger a wake.
     */
    private double mLastY = 0;

    SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mWorking) {
                onSensorEvent(event.values[0], event.values[1], event.values[2]);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_PICKUP:

                    synchronized (this) {
                        lightScreen();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mSleepReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also includes screen-on, but only screen-off is acted on.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                Intent i = new Intent("android.intent.action.SLEEP_CLOCK");
                context.sendBroadcast(i);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mSleepReceiver, filter);
        Log.e("AlarmClock", "PickUpAwakeService ------------> onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("AlarmClock", "PickUpAwakeService ------------> onStartCommand()");
        // A null intent, as on a sticky restart, changes nothing; only a change of the flag
        // registers or unregisters, so repeated starts with the same value do nothing.
        if (intent != null) {
            boolean isOpen = intent.getBooleanExtra(EXTRIA_IS_SLEEPCLOCK_OPEN, false);
            synchronized (this) {
                if (mWorking != isOpen) {
                    mWorking = isOpen;
                    if (isOpen) {
                        mSensorManager.registerListener(mSensorListener, mSensor,
                                SensorManager.SENSOR_DELAY_NORMAL);
                    } else {
                        Log.e("AlarmClock", "PickUpAwakeService ------------> stopSelf()");
                        mSensorManager.unregisterListener(mSensorListener);
                        // Drops any queued wake request before stopping.
                        mHandler.removeMessages(ACTION_PICKUP);
                        stopSelf();
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mSleepReceiver != null) {
            unregisterReceiver(mSleepReceiver);
        }
        mSensorManager.unregisterListener(mSensorListener);
        Log.e("AlarmClock", "PickUpAwakeService ------------> onDestroy()");
        super.onDestroy();
    }

    private void lightScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE lets it stay
        // on for a while after the immediate release, so no lock stays held.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "pickupservice");
        wl.acquire();
        wl.release();
    }

    private void onSensorEvent(double x, double y, double z) {
        // Example: last Y 4 and new Y 6 wakes; another 6 does not (difference 0), nor does 4.5
        // (not above 5).
        if (y > 5. && y - mLastY > 0) {
            awakePhone();
        }
        mLastY = y;
    }

    private void awakePhone() {
        synchronized (this) {
            // Removing first keeps at most one wake request queued.
            mHandler.removeMessages(ACTION_PICKUP);
            mHandler.sendEmptyMessage(ACTION_PICKUP);
        }
    }

}
