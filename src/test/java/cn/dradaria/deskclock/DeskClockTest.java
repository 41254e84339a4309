/*
 * Robolectric tests for the main clock screen. The launcher intent opens DeskClock on a four-page
 * ViewPager, and the action bar's custom view holds one text tab per page. Each test moves between
 * pages with tab clicks, synthetic touch events or intent extras. It then calls assertOnTab, which
 * checks the pager's current item, the fragment the adapter attached at that position, and that
 * only the chosen tab's text uses the highlight colour. TABS holds the tab view ids in page order,
 * so an index into it is also a pager position.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.deskclock.countdown.CountdownFragment;
import cn.dradaria.deskclock.stopwatch.StopwatchFragment;
import cn.dradaria.deskclock.worldclock.WorldTimeFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeskClockTest {
    /**
     * The order must match the pager's pages, because assertOnTab picks the expected colour by
     * comparing the index with the chosen page.
     */
    private static final int[] TABS = {R.id.alarm_clock, R.id.world_time, R.id.stop_watch,
            R.id.count_down};

    /** Checks the pager's page, its fragment and that only that tab's text is highlighted. */
    private static void assertOnTab(DeskClock activity, int tab, Class<?> fragmentClass) {
        ViewPager pager = activity.findViewById(R.id.desk_clock_pager);
        assertEquals(tab, pager.getCurrentItem());
        // The tag is the FragmentPagerAdapter scheme: container id plus position. If the adapter
        // attached nothing under it, page is null and getClass throws.
        Fragment page = activity.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.desk_clock_pager + ":" + tab);
        assertEquals(fragmentClass, page.getClass());
        View bar = activity.getActionBar().getCustomView();
        // Every tab is checked, not only the chosen one, so a highlight left on the previous tab
        // also fails.
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(activity.getResources().getColor(i == tab
                    ? R.color.action_bar_text_chosen : R.color.action_bar_text_not_chosen),
                    ((TextView) bar.findViewById(TABS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void launcherShowsFourTabsThatTapsAndSwipesMove() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dradaria.deskclock");
        DeskClock activity = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        View bar = activity.getActionBar().getCustomView();
        String[] texts = {"Alarm", "World time", "Stopwatch", "Countdown"};
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(texts[i], ((TextView) bar.findViewById(TABS[i])).getText().toString());
        }
        assertTrue(bar.findViewById(R.id.tab_indicator).isShown());
        ViewPager pager = activity.findViewById(R.id.desk_clock_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertOnTab(activity, 0, AlarmClockFragment.class);

        bar.findViewById(R.id.world_time).performClick();
        assertOnTab(activity, 1, WorldTimeFragment.class);

        // A swipe from right to left moves on to the stopwatch.
        long t = SystemClock.uptimeMillis();
        // The swipe goes down at x=300, then moves to 260, 220, …, 20 every 20 ms (seven moves,
        // 280 px left in 140 ms), then lifts at x=20. That is long and fast enough for the pager
        // to settle one page to the right instead of snapping back.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 260; x > 0; x -= 40) {
            t += 20;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 200, 0));
        assertOnTab(activity, 2, StopwatchFragment.class);

        activity.getActionBar().getCustomView().findViewById(R.id.count_down).performClick();
        assertOnTab(activity, 3, CountdownFragment.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void swipeAcrossTheCountdownWheelsMovesToTheStopwatch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dradaria.deskclock");
        DeskClock activity = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        activity.getActionBar().getCustomView().findViewById(R.id.count_down).performClick();
        assertOnTab(activity, 3, CountdownFragment.class);
        ViewPager pager = activity.findViewById(R.id.desk_clock_pager);
        // The pager lays out the page, then slides to it in the frames that draw it.
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();

        // A finger moving right over the minute wheel, through the activity's window.
        long t = SystemClock.uptimeMillis();
        // The touch goes down at x=150 and moves to 250, 400, 550, 700, 850 and 1000 every 20 ms,
        // an 850 px drag to the right. It is sent through the activity's window, so the pager can
        // take the horizontal drag from the wheel and go back one page, to 2.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 960, 0));
        for (int x = 250; x <= 1000; x += 150) {
            t += 20;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 960, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1000, 960, 0));
        assertOnTab(activity, 2, StopwatchFragment.class);
    }

    @Test
    public void selectTabExtraPicksTheTab() {
        // An explicit intent, not the launcher one, whose extra chooses the page the activity
        // starts on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeskClock.class)
                .putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, DeskClock.STOPWATCH_TAB_INDEX);
        ActivityController<DeskClock> controller =
                Robolectric.buildActivity(DeskClock.class, intent).setup();
        assertOnTab(controller.get(), 2, StopwatchFragment.class);

        // The same extra on a new intent to the running clock moves it too.
        controller.newIntent(new Intent(intent).putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA,
                DeskClock.WORLDTIME_TAB_INDEX));
        assertOnTab(controller.get(), 1, WorldTimeFragment.class);
    }
}
