/*
 * Drives the countdown alert: the countdown broadcast starts CountdownAlert, which plays the alarm
 * sound and bounces its layout. Its back button stops the sound, and after teardown it no longer
 * listens for calls. A second case shows that a silenced alarm stream creates no player. Setup
 * fakes the default alarm sound as a 5 s clip and records every MediaPlayer created. It also
 * pauses the Choreographer, so the bounce moves only when the test asks for its state at a chosen
 * time.
 */
package cn.dradaria.deskclock.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.dradaria.deskclock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CountdownAlertTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() {
        // No frames run by themselves: the test steps the bounce, which would otherwise play on
        // through the 30 s the alert lasts.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(mApp, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Each player the code creates is added to mPlayers in creation order, so a test can check
        // the one the alert plays, or that none was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    private void setAlarmVolume(int volume) {
        ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
    }

    /** The layout's offset in y at the given animation time. */
    private static float bounceY(Animation animation, long time) {
        Transformation t = new Transformation();
        // getTransformation fills t for that time and also moves the animation's own state on to
        // it, such as its repeat count and whether it has ended.
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void countdownActionOpensTheAlertThatRingsBouncesAndStopsOnBack() {
        setAlarmVolume(5);
        // Zero is stored first, so the 0:1:0 read back once the alert is open was written on the
        // way from broadcast to alert.
        Utils.writeTimeToPref(mApp, 0, 0, 0);
        mApp.sendBroadcast(new Intent("com.dradaria.deskclock.countdown.action.COUNTDOWN_ACTION"));
        // The broadcast is delivered on the main looper; idling it lets the receiver run and start
        // the alert.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CountdownAlert.class.getName(), started.getComponent().getClassName());
        ActivityController<CountdownAlert> controller =
                Robolectric.buildActivity(CountdownAlert.class, started).setup();
        CountdownAlert alert = controller.get();

        Times times = Utils.readTimeFromPref(mApp);
        assertEquals("0:1:0", times.getH() + ":" + times.getM() + ":" + times.getS());
        MediaPlayer player = mPlayers.get(0);
        assertTrue(player.isPlaying());

        // Up 200 px in 200 ms, back in 100 ms, then up a third less, to -134.
        Animation bounce = alert.findViewById(R.id.countdown_alert_layout).getAnimation();
        bounceY(bounce, 0);
        assertEquals(-200, bounceY(bounce, 200), 0.5);
        bounceY(bounce, 200);
        assertEquals(0, bounceY(bounce, 300), 0.5);
        bounceY(bounce, 300);
        assertEquals(-134, bounceY(bounce, 400), 0.5);

        // After its five repeats the bounce rests 2 s, with the screen free meanwhile, then starts
        // again.
        for (long time = 500; !bounce.hasEnded(); time += 100) {
            bounceY(bounce, time);
        }
        // idleMainLooper with a duration advances Robolectric's simulated clock, so the 2 s rest
        // should cost almost no real time; the wall-clock start is kept to check that below.
        long before = System.nanoTime();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second into the rest the bounce is still ended; after the next second it has started
        // again.
        assertTrue(bounce.hasEnded());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(bounce.hasEnded());
        assertTrue(System.nanoTime() - before < TimeUnit.SECONDS.toNanos(1));

        alert.findViewById(R.id.btn_back).performClick();
        assertFalse(player.isPlaying());
        assertTrue(alert.isFinishing());
        // Gone, it no longer listens for calls.
        controller.pause().stop().destroy();
        TelephonyManager phone = (TelephonyManager) alert.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void aMutedAlarmStreamKeepsTheAlertSilent() {
        // With volume 0 on the alarm stream the alert is set up directly, without the broadcast,
        // and must not even create a player.
        setAlarmVolume(0);
        Robolectric.buildActivity(CountdownAlert.class).setup();
        assertTrue(mPlayers.isEmpty());
    }
}
