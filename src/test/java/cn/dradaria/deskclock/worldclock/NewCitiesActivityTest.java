/*
 * Checks the city picker: its list of 34 cities, search that filters the list and colours the
 * matched text, a tapped city saved to the city-list shared preferences and leading back to
 * DeskClock's world-time tab, a second tap on a saved city refused with a toast, and the settings
 * menu item. Search goes through the action bar's SearchView, and the helper idles the filter's
 * loopers before the main one so results reach the adapter before any assert.
 */
package cn.dradaria.deskclock.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.R;
import cn.dradaria.deskclock.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCitiesActivityTest {

    /** Started as WorldTimeFragment's add button starts it. */
    private static ActivityController<NewCitiesActivity> start() {
        // Extra 1 names the tab to return to; the tap test checks it comes back in the DeskClock
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCitiesActivity.class)
                .putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, 1);
        return Robolectric.buildActivity(NewCitiesActivity.class, intent).setup();
    }

    /** Types into the action bar's search view and waits for the list filter to publish. */
    private static void search(NewCitiesActivity activity, String text) throws Exception {
        // The SearchView is the action view of the search item in the menu the shadow activity
        // recorded.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.search).getActionView();
        // Passing false only changes the query text, so the query-change path runs and nothing is
        // submitted.
        search.setQuery(text, false);
        // Filtering runs on another looper, so those are idled first to produce results, then the
        // main looper publishes them to the list.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchFiltersTheCitiesAndHighlightsTheMatch() throws Exception {
        NewCitiesActivity activity = start().get();
        ListView list = activity.findViewById(R.id.cities_list);
        // With an empty query all 34 cities are listed.
        assertEquals(34, list.getAdapter().getCount());

        // "hai" matches only Shanghai, where it begins at index 5, so the span runs from 5 to the
        // exclusive end 8.
        search(activity, "hai");
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.city_name);
        Spanned shown = (Spanned) name.getText();
        assertEquals("Shanghai", shown.toString());
        ForegroundColorSpan span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(5, shown.getSpanStart(span));
        assertEquals(8, shown.getSpanEnd(span));

        // The match is highlighted whatever its case in the name.
        search(activity, "syd");
        shown = (Spanned) ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.city_name)).getText();
        assertEquals("Sydney", shown.toString());
        span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, shown.getSpanStart(span));
        assertEquals(3, shown.getSpanEnd(span));

        // Clearing the query brings back the full list.
        search(activity, "");
        assertEquals(34, list.getAdapter().getCount());
    }

    @Test
    public void tappedCityIsSavedAndLeadsBackToTheWorldTimeTab() throws Exception {
        ActivityController<NewCitiesActivity> controller = start();
        NewCitiesActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.cities_list);
        search(activity, "Tokyo");
        // The tap is made on the row view itself, so the row's own click handling is what saves
        // the city and starts DeskClock.
        list.getAdapter().getView(0, null, list).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeskClock.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, -1));
        // The saved list is read only after pause, so the check holds whether the city is written
        // on the tap or on the pause.
        controller.pause();
        CityObj saved = Cities.readCitiesFromSharedPrefs(activity.getSharedPreferences(
                NewCitiesActivity.CITY_LIST_FILE, Context.MODE_PRIVATE)).get("C32");
        assertEquals("Tokyo", saved.mCityName);
        assertEquals("Asia/Tokyo", saved.mTimeZone);

        // A city already on the list is not added again.
        NewCitiesActivity again = start().get();
        search(again, "Tokyo");
        ListView againList = again.findViewById(R.id.cities_list);
        againList.getAdapter().getView(0, null, againList).performClick();
        assertEquals(again.getString(R.string.city_is_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsItemOpensSettings() {
        NewCitiesActivity activity = start().get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
