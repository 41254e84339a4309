package cn.dradaria.deskclock.countdown;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void storedTimeReadsBackAndDefaultsToOneMinute() {
        Context context = RuntimeEnvironment.getApplication();
        Times times = Utils.readTimeFromPref(context);
        assertEquals(0, times.getH());
        assertEquals(1, times.getM());
        assertEquals(0, times.getS());

        Utils.writeTimeToPref(context, 2, 34, 56);
        times = Utils.readTimeFromPref(context);
        assertEquals(2, times.getH());
        assertEquals(34, times.getM());
        assertEquals(56, times.getS());
    }
}
