/*
 * Runs the clock app's action bar: a custom view of four text labels that act as tabs (or a
 * drop-down list when two panes are used), plus a search view that replaces the labels while
 * searching. The selected tab lives in mCurrentTab and is persisted to SharedPreferences on each
 * change; search state lives in mSearchMode and mQueryString, and all three go into a Bundle
 * through onSaveInstanceState. Label clicks move the ViewPager, and setCurrentTab recolors the
 * labels, syncs the navigation selection, notifies the Listener and saves the preference. Typing
 * in the search view calls setSearchMode, which swaps the custom view and calls update() to
 * reconcile navigation mode, iconified state and display options. After construction, initialize
 * must be called to restore state and run the first update.
 */
package cn.dradaria.deskclock;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Adapter for the action bar at the top of the app. This provides the adapter
 * for the search view as well as the adapter for the tab bar at the top used to
 * switch between the various fragments.
 */
public class ActionBarAdapter implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private static final String TAG = "ActionBarAdapter";

    /**
     * Tab indices 0 to 3; they are the ViewPager page numbers passed to setCurrentItem and the
     * order in which tabs and list items are added, so a tab's position equals its index.
     */
    public interface TabState {
        int ALARM_CLOCK = 0;
        int WORLD_TIME = 1;
        int STOP_WATCH = 2;
        int COUNT_DOWN = 3;
        int DEFAULT = ALARM_CLOCK;
        int COUNT = 4;
    }

    /**
     * Callbacks fired by the adapter; onAction receives one of the Action constants.
     */
    public interface Listener {
        static abstract class Action {
            public static final int CHANGE_SEARCH_QUERY = 0;
            public static final int START_SEARCH_MODE = 1;
            public static final int STOP_SEARCH_MODE = 2;
        }

        public void onSelectedTabChanged();
        public void onAction(int action);
    }

    /**
     * Preference key for the last selected tab, written by every real tab change and read by
     * initialize when there is no saved state.
     */
    private static final String PERSISTENT_LAST_TAB = "actionBarAdapter.lastTab";

    /**
     * Bundle keys shared by onSaveInstanceState and initialize; both must use the same key for
     * each value.
     */
    private static final String EXTRA_KEY_SEARCH_MODE = "navBar.searchMode";
    private static final String EXTRA_KEY_QUERY = "navBar.query";
    private static final String EXTRA_KEY_SELECTED_TAB = "navBar.selectedTab";

    private final ActionBar mActionBar;

    private ViewPager mViewPager;

    private final Context mContext;

    private final SharedPreferences mPrefs;

    /**
     * Read from a boolean resource; when true, updateDisplayOptions always adds DISPLAY_SHOW_HOME.
     */
    private boolean mShowHomeIcon;

    /**
     * Chooses text over an icon in addTab.
     */
    private boolean mShowTabsAsText = true;

    /**
     * Non-null only when not using two panes; null otherwise.
     */
    private final CustomTabListener mTabListener;

    /**
     * Non-null only when using two panes; exactly one of the two listeners exists.
     */
    private final CustomNavigationListener mNavigationListener;

    /**
     * Fixed at construction to LIST for two panes or STANDARD otherwise; update restores this mode
     * after search mode ends.
     */
    private final int mActionBarNavigationMode;

    private SearchView mSearchView;
    private ImageButton mImageButton;
    private Listener mListener;

    /**
     * Chooses which custom view is current (search view or tab labels) and which display options
     * apply.
     */
    private boolean mSearchMode;

    /**
     * Last text seen from the search view; null until a query arrives or is restored.
     */
    private String mQueryString;

    /**
     * Selected tab index from TabState; onClickCustomTab compares against it to know which label
     * to dim.
     */
    private int mCurrentTab;

    private int mCustomTabWidth;

    /**
     * Label references are replaced each time loadCustomActionbarView inflates a new view.
     */
    private TextView mAlarmClock;
    private TextView mWorldTime;
    private TextView mStopWatch;
    private TextView mCountDown;

    private View mCustomActionbarView;

    /**
     * Builds both custom views up front; mQueryString is still null here, so the search view
     * starts empty.
     */
    public ActionBarAdapter(Context context, Listener listener, ActionBar actionBar,
                            ViewPager viewPager, boolean isUsingTwoPanes) {
        mCurrentTab = TabState.DEFAULT;
        mContext = context;
        mListener = listener;
        mActionBar = actionBar;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mShowHomeIcon = mContext.getResources().getBoolean(R.bool.show_home_icon);
        mViewPager = viewPager;
        mShowTabsAsText = true;

        // Two panes use drop-down list navigation; a single pane uses standard navigation with the
        // custom label view.
        if (isUsingTwoPanes) {
            mActionBarNavigationMode = ActionBar.NAVIGATION_MODE_LIST;
            mTabListener = null;
            mNavigationListener = new CustomNavigationListener();
        } else {
            mTabListener = new CustomTabListener();
            mActionBarNavigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
            mNavigationListener = null;
        }


        // Inflated without a parent; layout parameters are supplied when a view is installed with
        // setCustomView.
        mCustomSearchView = LayoutInflater.from(
                mActionBar.getThemedContext()).inflate(
                R.layout.custom_action_bar, null);

        // A width of 0 means the search view should fill the bar, so it becomes MATCH_PARENT (-1).
        int searchViewWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.search_view_width);
        if (searchViewWidth == 0) {
            searchViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ActionBar.LayoutParams searchViewParams = new ActionBar.LayoutParams(
                searchViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSearchView = (SearchView) mCustomSearchView
                .findViewById(R.id.search_view);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint("Search Hint");
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setQuery(mQueryString, false /* submit */);

        mImageButton = (ImageButton) mCustomSearchView.findViewById(R.id.add_contacts);
        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handlerOnclick();

            }
        });


        final ActionBar.LayoutParams actionbarViewParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCustomActionbarView = LayoutInflater.from(
                mActionBar.getThemedContext()).inflate(
                R.layout.actionbar_custom_view, null);
        mAlarmClock = (TextView) mCustomActionbarView
                .findViewById(R.id.alarm_clock);
        mWorldTime = (TextView) mCustomActionbarView
                .findViewById(R.id.world_time);
        mStopWatch = (TextView) mCustomActionbarView
                .findViewById(R.id.stop_watch);
        mCountDown = (TextView) mCustomActionbarView
                .findViewById(R.id.count_down);
        mAlarmClock.setOnClickListener(new TabClickListener(TabState.ALARM_CLOCK));
        mWorldTime.setOnClickListener(new TabClickListener(TabState.WORLD_TIME));
        mStopWatch.setOnClickListener(new TabClickListener(TabState.STOP_WATCH));
        mCountDown.setOnClickListener(new TabClickListener(TabState.COUNT_DOWN));


        // In list mode the drop-down is filled; in standard mode the four-label view is installed
        // at once, while the search view stays uninstalled until search mode.
        switch (mActionBarNavigationMode) {
            case ActionBar.NAVIGATION_MODE_LIST:
                setupNavigationList();
                break;
            case ActionBar.NAVIGATION_MODE_TABS:
                setupTabs();
                break;
            case ActionBar.NAVIGATION_MODE_STANDARD:
                mActionBar.setCustomView(mCustomActionbarView, actionbarViewParams);
                break;
        }
    }

    /**
     * Re-inflates and installs the view that matches the current search mode, then returns it.
     */
    public View loadCustomView() {

        View retView;
        if (mSearchMode) {
            loadCustomSearchView();
            retView = mCustomSearchView;
        } else {
            loadCustomActionbarView();
            retView = mCustomActionbarView;
        }

        return retView;
    }

    /**
     * Each call inflates fresh labels and rebinds their click listeners, so they start with the
     * layout's colors until onClickCustomTab recolors them.
     */
    public View loadCustomActionbarView() {
        final ActionBar.LayoutParams actionbarViewParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCustomActionbarView = LayoutInflater.from(
                mActionBar.getThemedContext()).inflate(
                R.layout.actionbar_custom_view, null);

        mActionBar.setCustomView(mCustomActionbarView, actionbarViewParams);

        mAlarmClock = (TextView) mCustomActionbarView
                .findViewById(R.id.alarm_clock);
        mWorldTime = (TextView) mCustomActionbarView
                .findViewById(R.id.world_time);
        mStopWatch = (TextView) mCustomActionbarView
                .findViewById(R.id.stop_watch);
        mCountDown = (TextView) mCustomActionbarView
                .findViewById(R.id.count_down);
        mAlarmClock.setOnClickListener(new TabClickListener(TabState.ALARM_CLOCK));
        mWorldTime.setOnClickListener(new TabClickListener(TabState.WORLD_TIME));
        mStopWatch.setOnClickListener(new TabClickListener(TabState.STOP_WATCH));
        mCountDown.setOnClickListener(new TabClickListener(TabState.COUNT_DOWN));

        return mCustomActionbarView;
    }

    /**
     * Each call inflates a new search view and refills it with mQueryString without submitting;
     * the width rule matches the constructor's.
     */
    public View loadCustomSearchView(){

        mCustomSearchView = LayoutInflater.from(
                mActionBar.getThemedContext()).inflate(
                R.layout.custom_action_bar, null);

        int searchViewWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.search_view_width);
        if (searchViewWidth == 0) {
            searchViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ActionBar.LayoutParams searchViewParams = new ActionBar.LayoutParams(
                searchViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSearchView = (SearchView) mCustomSearchView
                .findViewById(R.id.search_view);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint("Query Hint");
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setQuery(mQueryString, false /* submit */);

        mActionBar.setCustomView(mCustomSearchView, searchViewParams);

        mImageButton = (ImageButton) mCustomSearchView.findViewById(R.id.add_contacts);
        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handlerOnclick();

            }
        });

        return mCustomSearchView;
    }

    /**
     * Set by the constructor and by every loadCustomSearchView call.
     */
    View mCustomSearchView = null;

    /**
     * Returns the view for the current mode without inflating anything.
     */
    public View getCustomView() {

        View retView;
        if (mSearchMode){
            retView = mCustomSearchView;
        } else {
            retView = mCustomActionbarView;
        }

        return retView;
    }

    public int getCustomTabWidth() {
        return mCustomTabWidth;
    }

    /**
     * GONE removes the button from layout rather than only hiding it.
     */
    public void setCreateContactVisible(boolean visible){
        if (mImageButton != null){
            if (visible){
                mImageButton.setVisibility(View.VISIBLE);
            } else {
                mImageButton.setVisibility(View.GONE);
            }
        }
        mImageButton.invalidate();
    }

    private void handlerOnclick() {
    }

    /**
     * Tabs are added in TabState order, so tab position N is tab index N.
     */
    private void setupTabs() {
        addTab(TabState.ALARM_CLOCK, R.drawable.add_bg, R.string.action_bar_alarm);
        addTab(TabState.WORLD_TIME, R.drawable.add_bg, R.string.action_bar_worldtime);
        addTab(TabState.STOP_WATCH, R.drawable.add_bg, R.string.action_bar_stopwatch);
        addTab(TabState.COUNT_DOWN, R.drawable.add_bg, R.string.action_bar_timer);
    }

    /**
     * Items are added in TabState order, so list position N is tab index N.
     */
    private void setupNavigationList() {
        CustomArrayAdapter navAdapter = new CustomArrayAdapter(mContext, R.layout.navigation_item);
        navAdapter.add(mContext.getString(R.string.action_bar_alarm));
        navAdapter.add(mContext.getString(R.string.action_bar_worldtime));
        navAdapter.add(mContext.getString(R.string.action_bar_stopwatch));
        navAdapter.add(mContext.getString(R.string.action_bar_timer));
        mActionBar.setListNavigationCallbacks(navAdapter, mNavigationListener);
    }

    /**
     * Converts positions in the navigation list to the position in the tabs-bar
     * UX.
     */
    private int getTabPositionFromNavigationItemPosition(int navItemPos) {
        // Identity mapping for 0 to 3; for example 2 returns 2, while 4 throws with the message
        // "between 0 and 3 inclusive".
        switch (navItemPos) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                throw new IllegalArgumentException("Parameter must be between 0 and " +
                        Integer.toString(TabState.COUNT - 1) + " inclusive.");
        }
    }

    /**
     * Converts positions in the tabs-bar UX to its counterpart in the
     * navigation list.
     */
    private int getNavigationItemPositionFromTabPosition(int tabPos) {
        // Same identity mapping as the opposite conversion; out-of-range input throws
        // IllegalArgumentException.
        switch (tabPos) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                throw new IllegalArgumentException("Parameter must be between 0 and " +
                        Integer.toString(TabState.COUNT - 1) + " inclusive.");
        }
    }

    /**
     * Converts positions in custom tab UX to its counterpart in the
     * tab-bar UX.
     */
    private int getTabPositionFromCustomTabPosition(int tabPos) {
        // Identity mapping; any value outside 0 to 3 throws.
        switch (tabPos) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                throw new IllegalArgumentException("Parameter must be between 0 and " +
                        Integer.toString(TabState.COUNT - 1) + " inclusive.");
        }
    }

    /**
     * Initializes the adapter from the saved state, or from the last used tab
     * when there is no saved state.
     */
    public void initialize(Bundle savedState) {
        // With no Bundle, only the tab comes back, from preferences; with a Bundle, missing keys
        // fall back to false, null and 0.
        if (savedState == null) {
            mCurrentTab = loadLastTabPreference();
        } else {
            mSearchMode = savedState.getBoolean(EXTRA_KEY_SEARCH_MODE);
            mQueryString = savedState.getString(EXTRA_KEY_QUERY);
            mCurrentTab = savedState.getInt(EXTRA_KEY_SELECTED_TAB);
        }

        // Needs mSearchView, which the constructor always sets; it applies the restored search
        // mode and navigation mode.
        update();

        // Puts the restored query back into the search view after update has expanded it.
        if (mSearchMode && !TextUtils.isEmpty(mQueryString)) {
            setQueryString(mQueryString);
        }
    }

    /**
     * Sets the listener to respond to adapter actions.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Each tab reports selections to mTabListener, which is null in two-pane mode.
     */
    private void addTab(int expectedTabIndex, int icon, int description) {
        final ActionBar.Tab tab = mActionBar.newTab();
        tab.setTabListener(mTabListener);

        if (mShowTabsAsText) {
            tab.setText(description);
        } else {
            tab.setIcon(icon);
        }
        mActionBar.addTab(tab);
    }

    /**
     * Highlights the chosen custom tab and dims the previously chosen one.
     */
    public void onClickCustomTab(int tab) {
        // Must run before mCurrentTab is updated, because it dims the label of the old tab.
        // Example: current WORLD_TIME (1) and tab STOP_WATCH (2) dims mWorldTime and highlights
        // mStopWatch; if the tab equals the current one, nothing is dimmed and the label is
        // highlighted again; values outside 0 to 3 do nothing.
        switch (tab) {
            case TabState.ALARM_CLOCK:
                if (mCurrentTab == TabState.WORLD_TIME) {
                    mWorldTime.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.STOP_WATCH) {
                    mStopWatch.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.COUNT_DOWN) {
                    mCountDown.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                }
                mAlarmClock.setTextColor(mContext.getResources().getColor(
                        R.color.action_bar_text_chosen));
                break;
            case TabState.WORLD_TIME:
                if (mCurrentTab == TabState.ALARM_CLOCK) {
                    mAlarmClock.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.STOP_WATCH) {
                    mStopWatch.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.COUNT_DOWN) {
                    mCountDown.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                }
                mWorldTime.setTextColor(mContext.getResources().getColor(
                        R.color.action_bar_text_chosen));
                break;
            case TabState.STOP_WATCH:
                if (mCurrentTab == TabState.ALARM_CLOCK) {
                    mAlarmClock.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.WORLD_TIME) {
                    mWorldTime.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.COUNT_DOWN) {
                    mCountDown.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                }
                mStopWatch.setTextColor(mContext.getResources().getColor(
                        R.color.action_bar_text_chosen));
                break;
            case TabState.COUNT_DOWN:
                if (mCurrentTab == TabState.ALARM_CLOCK) {
                    mAlarmClock.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.WORLD_TIME) {
                    mWorldTime.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                } else if (mCurrentTab == TabState.STOP_WATCH) {
                    mStopWatch.setTextColor(mContext.getResources().getColor(
                            R.color.action_bar_text_not_chosen));
                }
                mCountDown.setTextColor(mContext.getResources().getColor(
                        R.color.action_bar_text_chosen));
                break;

        }
    }

    /**
     * Click handler bound to one tab index; it only moves the ViewPager to that page.
     */
    private class TabClickListener implements View.OnClickListener {

        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Same as setCurrentTab with notifyListener set to true.
     */
    public void setCurrentTab(int tab) {
        setCurrentTab(tab, true /* notifyListener */);
    }

    /**
     * Applies a tab change: recolors, syncs the action bar selection, notifies, persists.
     */
    public void setCurrentTab(int tab, boolean notifyListener) {
        // Recolors even when the tab is unchanged, so freshly inflated labels still get
        // highlighted.
        onClickCustomTab(tab);
        // An unchanged tab skips the listener and the preference write.
        if (tab != mCurrentTab) {
            mCurrentTab = tab;
            // mCurrentTab is assigned first, so when setSelectedNavigationItem calls back through
            // the navigation listener into setCurrentTab with the same tab, that call stops at the
            // equality check instead of looping.
            final int actionBarSelectedNavIndex = mActionBar.getSelectedNavigationIndex();
            // In standard navigation neither case matches, so only the stored tab and the labels
            // change.
            switch (mActionBar.getNavigationMode()) {
                case ActionBar.NAVIGATION_MODE_LIST:
                    if (mCurrentTab != getTabPositionFromNavigationItemPosition(
                            actionBarSelectedNavIndex)) {
                        mActionBar.setSelectedNavigationItem(
                                getNavigationItemPositionFromTabPosition(mCurrentTab));
                    }
                    break;
                case ActionBar.NAVIGATION_MODE_TABS:
                    if (mCurrentTab != actionBarSelectedNavIndex) {
                        mActionBar.setSelectedNavigationItem(mCurrentTab);
                    }
                    break;
            }
            if (notifyListener && mListener != null) {
                mListener.onSelectedTabChanged();
            }
            // Persists every real change; loadLastTabPreference reads it back when there is no
            // saved state.
            saveLastTabPreference(mCurrentTab);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    /**
     * Swaps in the matching custom view on every call, even when the mode is unchanged.
     */
    public void setSearchMode(boolean flag) {
        if (flag) {
            loadCustomSearchView();
        } else {
            loadCustomActionbarView();
        }

        // update runs only on a real mode change, so listeners get START or STOP once per
        // transition.
        if (mSearchMode != flag) {
            mSearchMode = flag;

            update();

            if (mSearchView != null) {
                if (mSearchMode) {
                    setFocusOnSearchView();
                } else {
                    // setQuery(null, false) iconifies the search view
                    mSearchView.setQuery(null, false);
                }
            }
        } else if (flag && mSearchView != null){
            // Already searching: refocus and expand the search view.
            setFocusOnSearchView();
        }
    }

    /**
     * Returns null outside search mode even when a stored query exists.
     */
    public String getQueryString() {
        return (mSearchMode ? mQueryString : null);
    }

    /**
     * Passes false so the search view does not submit the query.
     */
    public void setQueryString(String query) {
        mQueryString = query;
        if (mSearchView != null) {
            mSearchView.setQuery(query, false);
        }
    }

    /**
     * Matches DISPLAY_HOME_AS_UP, which updateDisplayOptions sets only in search mode.
     */
    public boolean isUpShowing() {
        return mSearchMode;
    }

    /** Updates the display options depending on whether we are in search mode or not **/
    private void updateDisplayOptions() {
        // Only these four flags are managed; other display-option bits are left alone by
        // setDisplayOptions(newOptions, mask).
        final int mask = ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE;
        // Compares only the managed bits, so the call to setDisplayOptions happens only when they
        // would change.
        final int oldOptions = mActionBar.getDisplayOptions() & mask;

        int newOptions = 0;
        // Example: not searching, no home icon, standard navigation gives SHOW_TITLE |
        // SHOW_CUSTOM; search mode adds HOME_AS_UP and SHOW_HOME.
        newOptions |= ActionBar.DISPLAY_SHOW_TITLE;

        if (mShowHomeIcon) {
            newOptions |= ActionBar.DISPLAY_SHOW_HOME;
        }

        if (mSearchMode) {
            newOptions |=
                    ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                    ActionBar.DISPLAY_SHOW_HOME;
        }

        if (mActionBarNavigationMode == ActionBar.NAVIGATION_MODE_STANDARD) {
            newOptions |= ActionBar.DISPLAY_SHOW_CUSTOM;
        }

        mActionBar.setIcon(R.drawable.add_alarm);
        // The home button is clickable only in search mode.
        mActionBar.setHomeButtonEnabled(mSearchMode);
        if (oldOptions != newOptions) {
            mActionBar.setDisplayOptions(newOptions, mask);
        }
    }

    /**
     * Brings the search view, navigation mode, listener and display options in line with
     * mSearchMode.
     */
    private void update() {
        // check to see if the state of the action bar is consistent
        final boolean isIconifiedChanging = (mSearchView.isIconified() == mSearchMode);

        if (mSearchMode) {
            // This un-iconifies the view, which is why the mismatch flag is computed before this
            // call.
            setFocusOnSearchView();
            if (isIconifiedChanging) {
                mSearchView.onActionViewExpanded();
            }
            // Search mode uses the standard navigation mode
            if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
            // Runs on every update in search mode, including the one from initialize.
            if (mListener != null){
                mListener.onAction(Listener.Action.START_SEARCH_MODE);
            }
        } else {
            // Restores the configured navigation mode; the ignore flags stop the selection
            // callback fired by setSelectedNavigationItem from being treated as a user tab change.
            final int currentNavigationMode = mActionBar.getNavigationMode();
            if (mActionBarNavigationMode == ActionBar.NAVIGATION_MODE_TABS
                && currentNavigationMode != ActionBar.NAVIGATION_MODE_TABS) {
                mTabListener.mIgnoreTabSelected = true;
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                mActionBar.setSelectedNavigationItem(mCurrentTab);
                mTabListener.mIgnoreTabSelected = false;
            } else if (mActionBarNavigationMode == ActionBar.NAVIGATION_MODE_LIST
                       && currentNavigationMode != ActionBar.NAVIGATION_MODE_LIST) {
                mNavigationListener.mIgnoreNavigationItemSelected = true;
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                mActionBar.setSelectedNavigationItem(
                        getNavigationItemPositionFromTabPosition(mCurrentTab));
                mNavigationListener.mIgnoreNavigationItemSelected = false;
            } else if (mActionBarNavigationMode == ActionBar.NAVIGATION_MODE_STANDARD
                       && currentNavigationMode != ActionBar.NAVIGATION_MODE_STANDARD) {
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }

            // Clears the title so it does not show beside the custom view.
            mActionBar.setTitle(null);
            if (isIconifiedChanging) {
                mSearchView.onActionViewCollapsed();
            }
            // Listeners get STOP_SEARCH_MODE and a tab change on every non-search update,
            // including the one from initialize.
            if (mListener != null){
                mListener.onAction(Listener.Action.STOP_SEARCH_MODE);
                mListener.onSelectedTabChanged();
            }
        }
        updateDisplayOptions();
    }

    @Override
    public boolean onQueryTextChange(String queryString) {
        boolean consumed = false;

        if (!queryString.equals(mQueryString)) {
            mQueryString = queryString;
            if (!mSearchMode) {
                if (!TextUtils.isEmpty(queryString)) {
                    setSearchMode(true);
                }
            } else {
                if (mListener != null) {
                    mListener.onAction(Listener.Action.CHANGE_SEARCH_QUERY);
                }
            }
            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mSearchView != null) {

            final InputMethodManager imm = (InputMethodManager)
                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onClose() {
        // Leave search mode when the search view is closed
        setSearchMode(false);
        return false; // let the event propagate
    }

    /**
     * Writes the three values that initialize reads back, under the same keys.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_KEY_SEARCH_MODE, mSearchMode);
        outState.putString(EXTRA_KEY_QUERY, mQueryString);
        outState.putInt(EXTRA_KEY_SELECTED_TAB, mCurrentTab);
    }

    /**
     * Does nothing outside search mode.
     */
    public void clearFocusOnSearchView() {
        if (isSearchMode() && mSearchView != null){
            mSearchView.clearFocus();
        }
    }

    /**
     * Set focus on the search view and expand it.
     */
    public void setFocusOnSearchView() {
        mSearchView.requestFocus();
        mSearchView.setIconified(false);
    }

    /**
     * apply() writes to disk in the background and returns at once.
     */
    private void saveLastTabPreference(int tabIndex) {
        mPrefs.edit().putInt(PERSISTENT_LAST_TAB, tabIndex).apply();
    }

    /**
     * Retrieves the persisted last tab the user was using. If it doesn't exist,
     * retrieve the default.
     */
    private int loadLastTabPreference() {
        int lastTabIndex = TabState.DEFAULT;
        try {
            lastTabIndex = mPrefs.getInt(PERSISTENT_LAST_TAB, TabState.DEFAULT);
        } catch (IllegalArgumentException ignored) {
            // ignore error reading preference
        }
        return lastTabIndex;
    }

    /**
     * Forwards tab-bar selections to setCurrentTab; update sets mIgnoreTabSelected while it
     * changes the selection itself.
     */
    private class CustomTabListener implements ActionBar.TabListener {
        public boolean mIgnoreTabSelected;

        public CustomTabListener() {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mIgnoreTabSelected) {
                return;
            }
            // Tab position equals the TabState index because setupTabs adds the tabs in that
            // order.
            setCurrentTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * Forwards drop-down selections to setCurrentTab; update sets the ignore flag while restoring
     * the selection itself.
     */
    private class CustomNavigationListener implements ActionBar.OnNavigationListener {
        public boolean mIgnoreNavigationItemSelected;

        public CustomNavigationListener() {
        }

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            if (mIgnoreNavigationItemSelected) {
                return true; // Do nothing and report that we have handled this.
            }
            setCurrentTab(getTabPositionFromNavigationItemPosition(itemPosition));
            return true; // Report that we have changed the current list item.
        }
    }

    /**
     * Casts each row to TextView, so a navigation_item layout whose root is not a TextView fails
     * with ClassCastException.
     */
    private class CustomArrayAdapter extends ArrayAdapter<String> {
        public CustomArrayAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View reusableView, ViewGroup parent) {
            return (TextView) super.getView(position, reusableView, parent);
        }

        @Override
        public View getDropDownView(int position, View reusableView, ViewGroup parent) {
            return (TextView) super.getDropDownView(position, reusableView, parent);
        }
    }
}
