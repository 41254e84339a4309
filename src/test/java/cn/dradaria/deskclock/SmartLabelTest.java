/*
 * Robolectric tests for SmartLabel, an activity started with a "delayedtaskinfo" bundle. A spinner
 * chooses between a countdown picker and a time-of-day picker. On OK it sends one COUNTDOWN_TIME
 * broadcast and finishes. The broadcast carries timing_type 0 with a countdown in seconds, or 1
 * with the next matching time in epoch millis, plus the caller's bundle. Cancel sends nothing and
 * finishes. open writes the system 12/24 setting before building the activity, and the drawing
 * test renders the window into a 1080x1920 bitmap and scans pixel colours.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import cn.dradaria.deskclock.config.ZTEMTConfig;
import cn.dradaria.deskclock.countdown.WheelView;
import cn.dradaria.deskclock.countdown.Z7CustomTimePicker;
import cn.dradaria.deskclock.countdown.Z7TimePicker;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmartLabelTest {
    private static final String SMART_LABEL = "com.android.timemanager.COUNTDOWN_TIME";

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The 12/24 format is written before the activity is built, so the pickers are set up with it.
     */
    private SmartLabel open(String timeFormat) {
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, timeFormat);
        Bundle task = new Bundle();
        task.putString("task", "call mum");
        Intent intent = new Intent(mApp, SmartLabel.class).putExtra("delayedtaskinfo", task);
        return Robolectric.buildActivity(SmartLabel.class, intent).setup().get();
    }

    private List<Intent> sent() {
        return shadowOf(mApp).getBroadcastIntents();
    }

    /** The one COUNTDOWN_TIME broadcast, after checking the timing type and the caller's bundle. */
    private Intent sentLabel(int timingType) {
        // Exactly one broadcast must be recorded; sent() reads the whole record on every call.
        assertEquals(1, sent().size());
        Intent intent = sent().get(0);
        assertEquals(SMART_LABEL, intent.getAction());
        assertEquals(timingType, intent.getIntExtra("timing_type", -1));
        assertEquals("call mum", intent.getBundleExtra("delayedtaskinfo").getString("task"));
        return intent;
    }

    @After
    public void resetTimeZone() {
        // A null default makes TimeZone fall back to the system zone, so a zone set by one test
        // does not carry into the next.
        TimeZone.setDefault(null);
    }

    @Test
    public void okSendsTheCountdownInSeconds() {
        SmartLabel label = open("24");
        Z7TimePicker countdown = (Z7TimePicker) label.findViewById(R.id.count_down_picker);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, label.findViewById(R.id.time_picker).getVisibility());

        countdown.setCurrentHour(1);
        countdown.setCurrentMinute(30);
        countdown.setCurrentSecond(15);
        label.findViewById(R.id.btn_ok).performClick();
        // 1 h 30 min 15 s is 3600 + 1800 + 15 = 5415 seconds, sent with timing type 0.
        assertEquals(5415, sentLabel(0).getLongExtra("countdown_time", -1));
        assertTrue(label.isFinishing());
    }

    @Test
    public void okSendsTheNextSuchTimeOfDayInEpochMillis() {
        SmartLabel label = open("24");
        ((Spinner) label.findViewById(R.id.time_type)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, label.findViewById(R.id.count_down_picker).getVisibility());
        Z7CustomTimePicker time = (Z7CustomTimePicker) label.findViewById(R.id.time_picker);
        assertEquals(View.VISIBLE, time.getVisibility());

        // An hour before now is tomorrow.
        Calendar now = Calendar.getInstance();
        // Adding 23 modulo 24 is the previous hour with wrap-around, so 00:xx gives 23. With the
        // minute equal to now's, that time has already passed today and falls tomorrow.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
        time.setTime(hour, now.get(Calendar.MINUTE), -1);
        label.findViewById(R.id.btn_ok).performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(sentLabel(1).getLongExtra("countdown_time", -1));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        // Seconds and milliseconds must both be zero. Since neither can be negative, a zero sum
        // proves it.
        assertEquals(0, at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
        long ahead = at.getTimeInMillis() - now.getTimeInMillis();
        // About 23 hours, less the seconds already gone this minute. For example, now 14:30:20
        // gives 13:30:00 tomorrow, 22 h 59 min 40 s ahead.
        assertTrue(ahead > 22 * 3600 * 1000 && ahead <= 24 * 3600 * 1000);
    }

    @Test
    public void twelveHourOkKeepsTheAfternoonTheWheelShows() {
        // The clock is fixed at 15:00, so the am/pm wheel opens on PM.
        AddAlarmActivityTest.clockAt(15, 0);
        SmartLabel label = open("12");
        ((Spinner) label.findViewById(R.id.time_type)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("PM", ((WheelView) label.findViewById(R.id.ampm_view)).getCenterViewValue());
        ((WheelView) label.findViewById(R.id.hour_view)).setCurrentItem(6);
        ((WheelView) label.findViewById(R.id.minute_view)).setCurrentItem(40);
        // Hour wheel item 6 with PM and minute 40 gives 19:40. That is after 15:00, so the time
        // stays today.
        label.findViewById(R.id.btn_ok).performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(sentLabel(1).getLongExtra("countdown_time", -1));
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(40, at.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * True when the column through the wheel's middle holds the circle's red, and on the circle's
     * widest rows, where its unit label stands, no white text spills out onto the light grey.
     */
    private static boolean drawsCircle(Bitmap screen, View wheel) {
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        int top = Math.max(at[1], 0);
        // Sized to the 1920-pixel screen height so a window row y indexes these arrays directly.
        // left[y] stays -1 on rows with no red.
        int[] left = new int[1920];
        int[] right = new int[1920];
        int widest = 0;
        boolean circle = false;
        for (int y = top; y < Math.min(at[1] + wheel.getHeight(), 1920); y++) {
            // Any pure-red pixel on the wheel's centre column marks the circle as present.
            circle |= screen.getPixel(at[0] + wheel.getWidth() / 2, y) == Color.RED;
            left[y] = -1;
            for (int x = at[0]; x < at[0] + wheel.getWidth(); x++) {
                if (screen.getPixel(x, y) == Color.RED) {
                    left[y] = left[y] < 0 ? x : left[y];
                    right[y] = x;
                }
            }
            // widest is the largest red span over all rows, the circle's diameter in pixels.
            widest = Math.max(widest, left[y] < 0 ? 0 : right[y] - left[y]);
        }
        for (int y = top; y < Math.min(at[1] + wheel.getHeight(), 1920); y++) {
            // Only rows whose red span is more than widest − 10 are checked. With widest 300, a
            // row spanning 295 is checked and one spanning 290 is not.
            for (int x = at[0]; left[y] >= 0 && right[y] - left[y] > widest - 10
                    && x < at[0] + wheel.getWidth(); x++) {
                // Pure white outside the red span on those rows means label text drawn past the
                // circle.
                if ((x < left[y] || x > right[y]) && screen.getPixel(x, y) == Color.WHITE) {
                    return false;
                }
            }
        }
        return circle;
    }

    private static Bitmap draw(SmartLabel label) {
        View root = label.getWindow().getDecorView();
        // 1080x1920 equals 360x640 dp at xxhdpi (factor 3), so window coordinates are bitmap
        // pixels.
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startedFirstItDrawsACircleBehindEachWheel() {
        // These static config fields are set before the activity is built, so its layout uses
        // them.
        ZTEMTConfig.DPITYPE = ZTEMTConfig.XHDPI;
        ZTEMTConfig.SCREENTYPE = 0;
        SmartLabel label = open("12");
        Bitmap screen = draw(label);
        for (int id : new int[] {R.id.hour, R.id.minute, R.id.second}) {
            assertTrue(drawsCircle(screen, label.findViewById(id)));
        }
        ((Spinner) label.findViewById(R.id.time_type)).setSelection(1);
        ShadowLooper.idleMainLooper();
        screen = draw(label);
        for (int id : new int[] {R.id.hour_view, R.id.minute_view, R.id.ampm_view}) {
            assertTrue(drawsCircle(screen, label.findViewById(id)));
        }
    }

    @Test
    public void cancelSendsNothing() {
        SmartLabel label = open("24");
        label.findViewById(R.id.btn_cancel).performClick();
        // Cancel leaves the broadcast record empty.
        assertTrue(sent().isEmpty());
        assertTrue(label.isFinishing());
    }
}
