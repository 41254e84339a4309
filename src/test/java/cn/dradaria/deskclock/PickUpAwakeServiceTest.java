/*
 * Robolectric test for PickUpAwakeService. Started with the sleep-clock-open extra set to true,
 * the service registers one accelerometer listener. Readings fed through the shadow sensor manager
 * then decide whether it briefly takes a wake lock to light the screen. The y-axis values 3, 9 and
 * 7 show that a wake needs a reading above 5 that is also higher than the one before. The test
 * then checks that a start command with the extra false, or destroying the service, removes the
 * listener.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PickUpAwakeServiceTest {

    @Test
    public void liftingThePhoneLightsTheScreenWhileTheSleepClockIsOpen() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        // The accelerometer is added before the service is created, so the service has one to
        // register against.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        // As SleepClockReceiver starts it when the sleep profile turns on.
        Intent open = new Intent(context, PickUpAwakeService.class)
                .putExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, true);
        ServiceController<PickUpAwakeService> controller =
                Robolectric.buildService(PickUpAwakeService.class, open).create().startCommand(0, 1);
        assertEquals(1, shadowSensors.getListeners().size());

        // Rising but not above 5: no wake.
        feed(shadowSensors, accelerometer, 3f);
        // A null latest wake lock means none was ever created, not merely that one was released.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // Lifted: above 5 and rising, the screen is woken.
        feed(shadowSensors, accelerometer, 9f);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("pickupservice", shadowOf(wakeLock).getTag());
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        // The wake lock was acquired exactly once and is no longer held: the screen wake is a
        // short acquire and release.
        assertFalse(wakeLock.isHeld());

        // Still above 5 but falling: no wake.
        ShadowPowerManager.clearWakeLocks();
        feed(shadowSensors, accelerometer, 7f);
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // Closing the sleep clock stops listening and the service.
        controller.withIntent(new Intent(context, PickUpAwakeService.class)
                .putExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, false)).startCommand(0, 2);
        assertTrue(shadowSensors.getListeners().isEmpty());
        // isStoppedBySelf shows the service ended itself on the closing command rather than being
        // stopped from outside.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Stopped from outside while the sleep clock is on, it stops listening too.
        Robolectric.buildService(PickUpAwakeService.class, open).create().startCommand(0, 1).destroy();
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    private static void feed(ShadowSensorManager sensors, Sensor sensor, float y) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {0f, y, 0f}).build());
        // Idling runs anything the listener posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
