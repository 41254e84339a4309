/*
 * Tests the letter strip view alone inside a plain Activity. A touch's y position picks a letter,
 * which is reported to the listener and shown in a popup, but is highlighted in mChoose only when
 * the listener returns true; lifting reports null and hides the popup 300 ms later.
 * setCurrentLetter ignores case, and a letter set before the first draw is placed in the shorter
 * list a 600 px strip draws.
 */
package com.dradaria.nubiacharacterlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NubiaCharacterListViewTest {

    /**
     * A 60 by 900 px strip, measured and laid out before it is returned.
     */
    private NubiaCharacterListView showStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NubiaCharacterListView strip = new NubiaCharacterListView(activity);
        // 900 px: the full list of 27 letters, 33.3 px a row.
        activity.setContentView(strip, new ViewGroup.LayoutParams(60, 900));
        ShadowLooper.idleMainLooper();
        return strip;
    }

    private static void touch(NubiaCharacterListView strip, int action, float y) {
        // Builds a touch at x 30, the middle of the 60 px strip, at the given y, with down time,
        // event time and meta state all 0.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 30, y, 0));
    }

    @Test
    public void touchingALetterReportsItAndHighlightsItOnlyWhenAccepted() {
        NubiaCharacterListView strip = showStrip();
        final ArrayList<String> reported = new ArrayList<String>();
        final boolean[] accept = {false};
        strip.setOnTouchingLetterChangedListener(s -> {
            reported.add(s);
            return accept[0];
        });

        // 450 / 33.3 gives row 13, and with "#" at row 0 that row is "M".
        touch(strip, MotionEvent.ACTION_DOWN, 450);
        assertEquals("M", reported.get(0));
        // The listener returned false, so the highlight stays at -1 even though the letter was
        // reported.
        assertEquals(-1, strip.mChoose);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup shows the touched letter whether or not it was accepted.
        assertTrue(popup.isShowing());
        assertEquals("M",
                ((TextView) popup.getContentView().findViewById(com.dradaria.R.id.nubia_res_lettertext))
                        .getText().toString());

        accept[0] = true;
        // 40 / 33.3 gives row 1, "A", and this time the listener accepts it.
        touch(strip, MotionEvent.ACTION_MOVE, 40);
        assertEquals("A", reported.get(1));
        assertEquals(1, strip.mChoose);

        // Lifting the finger reports null and hides the popup 300 ms later.
        touch(strip, MotionEvent.ACTION_UP, 40);
        assertEquals(null, reported.get(2));
        // The popup is still up until the main looper's clock passes the 300 ms delay.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());
    }

    @Test
    public void setCurrentLetterPicksTheLetterInEitherCase() {
        NubiaCharacterListView strip = showStrip();
        strip.setCurrentLetter("m");
        // "#" holds index 0, so "m" lands on 13 and "Z" on 26.
        assertEquals(13, strip.mChoose);
        strip.setCurrentLetter("Z");
        assertEquals(26, strip.mChoose);

        // Set before its first draw, on a strip short enough for the short list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NubiaCharacterListView shortStrip = new NubiaCharacterListView(activity);
        shortStrip.setCurrentLetter("d");
        activity.setContentView(shortStrip, new ViewGroup.LayoutParams(60, 600));
        ShadowLooper.idleMainLooper();
        // Drawing on a bitmap canvas makes the strip pick its list from its height and place the
        // letter set earlier.
        shortStrip.draw(new Canvas(Bitmap.createBitmap(60, 600, Bitmap.Config.ARGB_8888)));
        // # A • D: the fourth entry, not the full list's fifth, a dot here.
        assertEquals(3, shortStrip.mChoose);
    }
}
