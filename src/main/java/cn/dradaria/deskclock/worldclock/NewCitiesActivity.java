/*
 * Lets the user search the full city list and add one city to the world-clock selection. On
 * creation it loads the saved selections from shared preferences and the full city list into
 * CityAdapter. Each change to the search text runs the adapter's filter, which replaces the array
 * the list shows. Tapping a row adds that city, unless it is already chosen, then returns to
 * DeskClock. onPause writes the selections back and broadcasts an update. mQueryText and mCalendar
 * are shared between the activity and the adapter's getView.
 */
package cn.dradaria.deskclock.worldclock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.deskclock.Alarms;
import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.R;
import cn.dradaria.deskclock.ScreenOrientationUtil;
import cn.dradaria.deskclock.SettingsActivity;
import cn.dradaria.deskclock.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cities activity for the desk clock app. This activity lets the user search
 * the list of all cities and add one of them to the world clock.
 */
public class NewCitiesActivity extends Activity implements View.OnClickListener,
    MenuItem.OnActionExpandListener {

  static final boolean DEBUG = false;
  static final String TAG = "CitiesActivity";

  /**
   * Shared preferences file holding the selected cities and the home-city state; read in
   * updateLayout and cityHasSelected, written in onPause.
   */
  static final String CITY_LIST_FILE = "city_list_file";

  private ListView mCitiesList;
  private CityAdapter mAdapter;
  /**
   * Keyed by city id. The adapter is handed this same map object, so a city added in onClick is
   * the one onPause saves.
   */
  private LinkedHashMap<String, CityObj> mUserSelectedCities;
  private LayoutInflater mFactory;
  /**
   * Created in the CityAdapter constructor and reused for every row; getView switches its time
   * zone for each city before formatting.
   */
  private Calendar mCalendar;

  private SearchView mSearchView;
  private MenuItem mSearchItem;
  private Context mContext;
  private Filter mFilter = null;
  /**
   * Latest search text; getView highlights its first match in each name, and empty means no
   * highlight.
   */
  private String mQueryText = "";
  /**
   * Stays 0 when the activity was started without an intent.
   */
  private int mSelectedTabIndex;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    Intent intent = getIntent();
    if (intent != null) {
      // This is -1 when the extra is missing. backToDeskClock forwards only the world-time tab.
      mSelectedTabIndex = intent.getIntExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, -1);
    }
    ScreenOrientationUtil.setOnlyPortraitOrientation(this);
    mFactory = LayoutInflater.from(this);
    updateLayout();
    mContext = this;
  }

  private void updateLayout() {
    setContentView(R.layout.cities_activity);
    mCitiesList = (ListView) findViewById(R.id.cities_list);
    // The two mode flags are distinct bits, so adding them gives the same value as OR-ing them.
    SharedPreferences sharedPref = getSharedPreferences(CITY_LIST_FILE,
        Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    mUserSelectedCities = Cities.readCitiesFromSharedPrefs(sharedPref);
    mAdapter = new CityAdapter(this, mUserSelectedCities, mFactory);
    // Kept here so the query listener can filter without going back to the adapter.
    mFilter = mAdapter.getFilter();
    mCitiesList.setAdapter(mAdapter);
    ActionBar ab = getActionBar();
    if (ab != null) {
      ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
          ActionBar.DISPLAY_HOME_AS_UP);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reads the 24-hour setting on every resume and redraws the rows.
    if (mAdapter != null) {
      mAdapter.set24HoursMode(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    SharedPreferences sharedPref = getSharedPreferences(CITY_LIST_FILE,
        Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    // Runs each time the activity leaves the foreground, including right after onClick adds a
    // city, so the addition is persisted before the update broadcast.
    Cities.saveCitiesToSharedPrefs(sharedPref, mUserSelectedCities);

    Intent i = new Intent("com.android.deskclock.worldclock.update");
    sendBroadcast(i);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays true for the items handled here; only unknown items defer to the superclass.
    boolean result = true;
    final int itemId = item.getItemId();
    switch (itemId) {
    case android.R.id.home:
      backToDeskClock();
      break;

    case R.id.menu_item_settings:
      startActivity(new Intent(this, SettingsActivity.class));
      break;

    // The help item carries its own intent; if no activity can handle it, the exception is
    // swallowed and the tap does nothing.
    case R.id.menu_item_help:
      Intent i = item.getIntent();
      if (i != null) {
        try {
          startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
      }
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.add_city_menu, menu);
    mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
    mSearchItem = menu.findItem(R.id.search);
    mSearchView.setQueryHint(getString(R.string.search_city_hint));
    mSearchView.setOnQueryTextListener(mQueryTextListener);
    mSearchView.setIconifiedByDefault(true);

    final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    if (searchManager != null) {
      SearchableInfo info = searchManager.getSearchableInfo(this
          .getComponentName());
      mSearchView.setSearchableInfo(info);
    }
    // Opens the search field as soon as the menu is built. The expand listener is attached
    // afterwards, so this first expansion is not reported to onMenuItemActionExpand.
    mSearchItem.expandActionView();
    mSearchItem.setOnActionExpandListener(this);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onClick(View v) {
    // The tag is the CityObj that getView attached to this row.
    CityObj c = (CityObj) v.getTag();
    // Whether the city is already chosen or not, the method ends by returning to DeskClock.
    if (cityHasSelected(c)) {
      Toast.makeText(
          mContext,
          mContext.getResources().getString(R.string.city_is_selected),
          Toast.LENGTH_SHORT).show();
    } else {
      mUserSelectedCities.put(c.mCityId, c);
      // Announces the newly added city id through a "displayed_city" broadcast.
      Intent intent = new Intent("displayed_city");
      intent.putExtra("city_id", c.mCityId);
      sendBroadcast(intent);
    }
    backToDeskClock();
  }

  private void backToDeskClock() {
    Intent intent = new Intent(this, DeskClock.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Only the world-time tab is passed back. Any other value, including -1, leaves DeskClock on
    // its default tab.
    if (mSelectedTabIndex == DeskClock.WORLDTIME_TAB_INDEX) {
      intent.putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, mSelectedTabIndex);
    }
    startActivity(intent);
  }

  /**
   * Keeps two arrays. mFilterAllCitiesList is the full list, loaded once. mAllTheCitiesList is
   * what the list shows and is replaced by each filter result.
   */
  private class CityAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private boolean mIs24HoursMode;
    /**
     * City id that marks an entry to drop while loading.
     */
    private static final String DELETED_ENTRY = "C0";
    private Object[] mAllTheCitiesList;
    private Object[] mFilterAllCitiesList;
    private Object[] mSectionHeaders;
    private Object[] mSectionPositions;
    private Filter filter;
    private final LinkedHashMap<String, CityObj> mSelectedCitiesList;

    /**
     * Per the Filter contract, performFiltering runs on a worker thread and publishResults on the
     * UI thread.
     */
    private class ManageCityFilter extends Filter {
      private ManageCityFilter() {
      }

      protected FilterResults performFiltering(CharSequence prefix) {
        synchronized (this) {
          // Lowercasing both the query and each name makes the match a case-insensitive substring
          // test. For example, "lon" matches both "London" and "Barcelona".
          prefix = prefix.toString().toLowerCase();

          FilterResults filterResults = new FilterResults();

          // An empty query restores the full list.
          if (prefix == null || prefix.toString().length() <= 0) {
            filterResults.count = mFilterAllCitiesList.length;
            filterResults.values = mFilterAllCitiesList;
          } else {
            ArrayList<Object> filt = new ArrayList<Object>();

            // The loop works on a copy of the full list rather than on the array itself.
            Object[] lItems = mFilterAllCitiesList.clone();
            int count = lItems.length;
            for (int i = 0; i < count; i++) {
              CityObj c = (CityObj) lItems[i];
              if (c.mCityName.toLowerCase().contains(prefix)) {
                filt.add(c);
              }
            }
            Object[] filtarray = filt.toArray();
            filterResults.count = filtarray.length;
            filterResults.values = filtarray;
          }
          return filterResults;
        }
      }

      protected void publishResults(CharSequence constraint,
          FilterResults results) {
        Object[] filter = (Object[]) results.values;
        // A copy of the result becomes the displayed list, and notifyDataSetChanged redraws the
        // rows.
        mAllTheCitiesList = filter.clone();
        notifyDataSetChanged();
      }

    }

    public CityAdapter(Context context,
        LinkedHashMap<String, CityObj> selectedList, LayoutInflater factory) {
      super();
      loadCitiesDataBase(context);
      mSelectedCitiesList = selectedList;
      mInflater = factory;
      // Sets the activity's shared calendar, which getView reuses for every row.
      mCalendar = Calendar.getInstance();
      mCalendar.setTimeInMillis(System.currentTimeMillis());
      set24HoursMode(context);
    }

    @Override
    public int getCount() {
      return mAllTheCitiesList != null ? mAllTheCitiesList.length : 0;
    }

    @Override
    public Object getItem(int position) {
      return (mAllTheCitiesList != null && position >= 0 && position < mAllTheCitiesList.length) ? mAllTheCitiesList[position]
          : null;

    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public boolean isEnabled(int position) {
      // Only rows whose city has an id are enabled.
      return (mAllTheCitiesList != null)
          && (((CityObj) mAllTheCitiesList[position]).mCityId != null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      View result = null;
      if (mAllTheCitiesList != null && position >= 0
          && position < mAllTheCitiesList.length) {
        CityObj c = (CityObj) mAllTheCitiesList[position];
        // A recycled view is reused only if it contains a city_name view; otherwise a fresh row is
        // inflated.
        if (view == null || (view.findViewById(R.id.city_name) == null)) {
          result = mInflater.inflate(R.layout.city_list_item, parent, false);
        } else {
          result = view;
        }
        result.setTag(c);
        // Clicks go to the activity's onClick, which reads the tag set just above.
        result.setOnClickListener(NewCitiesActivity.this);
        TextView name = (TextView) result.findViewById(R.id.city_name);
        TextView time = (TextView) result.findViewById(R.id.city_time);
        time.setVisibility(View.GONE);
        String cityname = c.mCityName;
        // Highlight the part of the city name that matches the query
        if (!TextUtils.isEmpty(mQueryText)) {
          SpannableStringBuilder style = new SpannableStringBuilder(cityname);
          // Only the first occurrence is colored. For example, with the name "London" and the
          // query "on", start is 1 and end is 3, so characters 1–2 get the highlight color.
          int start = cityname.toLowerCase().indexOf(mQueryText.toLowerCase());
          int end = start + mQueryText.length();
          if (start != -1) {
            style.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(
                    R.color.tab_focus_font)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(style);
          } else {
            name.setText(cityname);
          }
        } else {
          name.setText(cityname);
        }
        // The shared calendar takes this row's time zone before it is formatted, with a 24-hour or
        // 12-hour AM/PM pattern chosen by mIs24HoursMode.
        mCalendar.setTimeZone(TimeZone.getTimeZone(c.mTimeZone));
        time.setText(DateFormat.format(
            mIs24HoursMode ? "k:mm" : "h:mmaa", mCalendar));
      }
      return result;
    }

    public void set24HoursMode(Context context) {
      // Also redraws, so visible rows pick up the new hour format.
      mIs24HoursMode = Alarms.get24HourMode(context);
      this.notifyDataSetChanged();
    }

    /**
     * Loads the list of cities, skipping deleted entries.
     * 
     * @param context
     */
    private void loadCitiesDataBase(Context context) {
      // If this returns null, both arrays stay null and getCount returns 0.
      CityObj[] tempList = Utils.loadCitiesDataBase(context);
      if (tempList != null) {
        ArrayList<String> letters = new ArrayList<String>();
        ArrayList<Integer> positions = new ArrayList<Integer>();
        ArrayList<CityObj> items = new ArrayList<CityObj>();
        int count = 0;
        for (int i = 0; i < tempList.length; i++) {
          CityObj city = tempList[i];
          // DELETED_ENTRY ids are skipped. Every entry must have a non-null mCityId.
          if (!city.mCityId.equals(DELETED_ENTRY)) {
            items.add(city);
            count++;
          }
        }

        // Two separate arrays are made from the same items, so replacing the displayed one never
        // changes the full list.
        mAllTheCitiesList = items.toArray();
        mFilterAllCitiesList = items.toArray();

      }
    }

    public Filter getFilter() {
      // Creates one filter lazily and returns that same instance on later calls.
      if (filter == null)
        filter = new ManageCityFilter();
      return filter;
    }
  }

  /**
   * Returns true when the city is the home city while the home-city state is "ADD", or when its id
   * matches any selected key, ignoring case. For example, with state "ADD", home id "C255" and a
   * city id of "c255", equalsIgnoreCase makes it count as selected.
   */
  private boolean cityHasSelected(CityObj c) {
    boolean found = false;
    SharedPreferences sharedPref = getSharedPreferences(CITY_LIST_FILE,
        Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    String homeCityState = sharedPref.getString("HOME_CITY_STATE", "IDLE");
    if (homeCityState.equals("ADD")) {
      String homeCityId = sharedPref.getString("HOME_CITY_ID", "C255");
      if (homeCityId.equalsIgnoreCase(c.mCityId)) {
        return true;
      }
    }
    // A linear scan is used because the comparison ignores case, which a plain map key lookup
    // would not do.
    Iterator<Map.Entry<String, CityObj>> iter = mUserSelectedCities.entrySet()
        .iterator();
    while (iter.hasNext()) {
      Map.Entry<String, CityObj> entry = iter.next();
      String key = entry.getKey();
      if (c.mCityId.equalsIgnoreCase(key)) {
        found = true;
        break;
      }
    }

    return found;
  }

  android.widget.SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {

    @Override
    public boolean onQueryTextSubmit(String query) {
      // Returning false leaves submission to the SearchView's default handling; filtering already
      // happens on every text change.
      return false;
    }

    @Override
    public boolean onQueryTextChange(String queryText) {
      // The text is stored before filtering so that getView highlights against the same query the
      // filter uses.
      mQueryText = queryText;
      mFilter.filter(mQueryText);
      return true;
    }

  };

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    // Closing the search returns to DeskClock. Returning false tells the menu not to collapse the
    // item.
    backToDeskClock();
    return false;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    // Returning false refuses any expansion request that reaches this listener.
    return false;
  }
}
