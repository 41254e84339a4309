/*
 * Hosts four fragment tabs in a ViewPager whose positions 0 to 3 match the *_TAB_INDEX constants,
 * and keeps them in step with an action-bar tab strip through ActionBarAdapter. onCreate picks the
 * starting tab, initViews wires the pager, its adapter and the action bar, and drawIndicator
 * places the sliding tab indicator; onPageScrolled and onConfigurationChanged move that indicator
 * afterwards. Tab changes go both ways: a swipe sets the action-bar tab in onPageSelected, and an
 * action-bar change comes back through onSelectedTabChanged to move the pager and switch which
 * fragment's menu shows. onResume and onPause flip a shared preference and tell the stopwatch
 * service and the timer notifications whether the app is in front.
 */
package cn.dradaria.deskclock;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dradaria.deskclock.config.ZTEMTConfig;
import cn.dradaria.deskclock.countdown.CountdownFragment;
import cn.dradaria.deskclock.stopwatch.StopwatchFragment;
import cn.dradaria.deskclock.stopwatch.StopwatchService;
import cn.dradaria.deskclock.timer.TimerFragment;
import cn.dradaria.deskclock.timer.TimerObj;
import cn.dradaria.deskclock.worldclock.NewCitiesActivity;
import cn.dradaria.deskclock.worldclock.WorldTimeFragment;

public class DeskClock extends Activity implements
        LabelDialogFragment.TimerLabelDialogHandler,
        ActionBarAdapter.Listener {
    /**
     * Pager positions: getItem and showFragmentMenu rely on these being 0 to 3, matching
     * TAB_COUNT.
     */
    public static final int CLOCK_TAB_INDEX = 0;
    public static final int WORLDTIME_TAB_INDEX = 1;
    public static final int STOPWATCH_TAB_INDEX = 2;
    public static final int TIMER_TAB_INDEX = 3;
    private ActionBarAdapter mActionBarAdapter;
    private ZTabIndicator mTabIndicator;
    /**
     * Action-bar custom view that holds the indicator; drawIndicator and onConfigurationChanged
     * load it and onPageScrolled reads it, so it stays null until initViews has run.
     */
    private View mCustomView;
    // Alarm
    private AlarmClockFragment mAlarmClockFragment;
    /**
     * These fragment fields are set only when TabPagerAdapter.getItem creates the fragment and
     * stay null until then, which showFragmentMenu checks.
     */
    private CountdownFragment mCountDownFragment;
    private StopwatchFragment mStopWatchFragment;

    private WorldTimeFragment mWorldTimeFragment;
    // Intent extra holding the tab to select.
    public static final String SELECT_TAB_INTENT_EXTRA = "deskclock.select.tab";
    public static final int RTL_TIMER_TAB_INDEX = 0;
    public static final int RTL_STOPWATCH_TAB_INDEX = 1;
    public static final int RTL_WORLDTIME_TAB_INDEX = 2;
    public static final int RTL_CLOCK_TAB_INDEX = 3;
    /**
     * Tab to open at start: the clock tab by default, replaced by saved state, then by the intent
     * extra (see onCreate).
     */
    private int mSelectedTab;
    private static final String KEY_SELECTED_TAB = "selected_tab";
    private TabPagerAdapter mTabPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Attached in initViews and onResume, detached in onSaveInstanceState.
     */
    private final TabPagerListener mTabPagerListener = new TabPagerListener();

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        // -1 marks a missing extra; the tab is applied only once the action bar exists, and
        // setIntent makes later getIntent calls return this intent.
        int tab = newIntent.getIntExtra(SELECT_TAB_INTENT_EXTRA, -1);
        if (tab != -1 && mActionBarAdapter != null) {
            mActionBarAdapter.setCurrentTab(tab);
        }

    }

    private void initViews() {
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.desk_clock_pager);
        mTabPagerAdapter = new TabPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mTabPagerAdapter);
        mViewPager.setOnPageChangeListener(mTabPagerListener);
        // The listener is null here and is attached only in onResume; onSaveInstanceState and
        // onDestroy detach it again.
        mActionBarAdapter = new ActionBarAdapter(this, /* listener = */ null, getActionBar(),
                mViewPager, false);
        mActionBarAdapter.initialize(null);
        mActionBarAdapter.setCurrentTab(mSelectedTab);
        // drawIndicator reads mActionBarAdapter and mTabPagerAdapter, so it must follow their
        // creation.
        drawIndicator();
        setContentView(mViewPager);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Default to show the alarm clock fragment.
        mSelectedTab = CLOCK_TAB_INDEX;
        if (icicle != null) {
            // A saved tab replaces the default, and an intent extra below overrides both.
            mSelectedTab = icicle.getInt(KEY_SELECTED_TAB, CLOCK_TAB_INDEX);
        }
        Intent i = getIntent();
        if (i != null) {
            int tab = i.getIntExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, -1);

            if (tab != -1) {
                mSelectedTab = tab;
            }
        }
        // The orientation is requested before the views are built.
        ScreenOrientationUtil.setOnlyPortraitOrientation(this);

        initViews();
        initScreenType(this);
    }

    /**
     * Sets ZTEMTConfig's density and screen types from the display. The wheels read them, so
     * every activity that shows wheels calls this when it is created.
     */
    static void initScreenType(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.densityDpi;
        // Only densities of exactly 320 and 480 dpi get their own DPITYPE; every other density
        // maps to MHDPI.
        if (density == DisplayMetrics.DENSITY_XHIGH) {
            ZTEMTConfig.DPITYPE = ZTEMTConfig.XHDPI;
        } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
            ZTEMTConfig.DPITYPE = ZTEMTConfig.XXHDPI;
        } else {
            ZTEMTConfig.DPITYPE = ZTEMTConfig.MHDPI;
        }

        // Only these two exact sizes are matched; any other width and height, including a
        // landscape 1920 x 1080, gets TYPE_720_1280.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (1080 == screenWidth && 1920 == screenHeight) {
            ZTEMTConfig.SCREENTYPE = ZTEMTConfig.TYPE_1080_1920;
        } else if (720 == screenWidth && 1280 == screenHeight) {
            ZTEMTConfig.SCREENTYPE = ZTEMTConfig.TYPE_720_1280;
        } else {
            ZTEMTConfig.SCREENTYPE = ZTEMTConfig.TYPE_720_1280;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Tell the stopwatch service that the app is in the foreground.
        Intent stopwatchIntent = new Intent(getApplicationContext(), StopwatchService.class);
        stopwatchIntent.setAction("kill_notification");
        this.startService(stopwatchIntent);

        // notif_app_open is true from here until onPause sets it false.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notif_app_open", true);
        editor.apply();

        // Cancel the in-use timer notifications while the app is active
        final Intent timerIntent = new Intent();
        timerIntent.setAction("notif_in_use_cancel");
        sendBroadcast(timerIntent);

        // The listener is attached here rather than in initViews, pairing with its removal in
        // onSaveInstanceState and onDestroy.
        mActionBarAdapter.setListener(this);

        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(mTabPagerListener);

            // Same sync as onSelectedTabChanged: in search mode only the adapter flag changes;
            // otherwise the pager moves to the action bar's tab, animating only if the adapter was
            // not already in search mode.
            int tab = mActionBarAdapter.getCurrentTab();
            if (mActionBarAdapter.isSearchMode()) {
                mTabPagerAdapter.setSearchMode(true);
            } else {
                boolean animate = !mTabPagerAdapter.isSearchMode();
                mTabPagerAdapter.setSearchMode(false);
                // Put focus on the current tab.
                if (tab != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(tab, animate);
                }
            }
            invalidateOptionsMenu();
            showFragmentMenu(tab);
        }
        drawIndicator();
        
    }

    @Override
    public void onPause() {
        // Mirror of onResume: ask the stopwatch service to show its notification, clear the
        // app-open flag and show in-use notifications, all before super.onPause.
        final Intent intent = new Intent(getApplicationContext(), StopwatchService.class);
        intent.setAction("show_notification");
        startService(intent);
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notif_app_open", false);
        editor.apply();
        Utils.showInUseNotifications(this);

        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (mActionBarAdapter != null) {
            mActionBarAdapter.setListener(null);
            mActionBarAdapter.setSearchMode(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both listeners are detached after saving; onResume attaches them again.
        mActionBarAdapter.onSaveInstanceState(outState);
        mActionBarAdapter.setListener(null);
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
    }

    /**
     * Turns on the options menu of the fragment for tab and off for the other three, skipping
     * fragments not yet created; for tab 2 only the stopwatch fragment's menu is visible.
     */
    private void showFragmentMenu(int tab) {
        boolean isShowMenu;
        if (mAlarmClockFragment != null) {// alarm
            isShowMenu = tab == CLOCK_TAB_INDEX;
            mAlarmClockFragment.setMenuVisibility(isShowMenu);
        }

        if (mWorldTimeFragment != null) {// world time
            isShowMenu = tab == WORLDTIME_TAB_INDEX;
            mWorldTimeFragment.setMenuVisibility(isShowMenu);
        }

        if (mStopWatchFragment != null) {
            isShowMenu = tab == STOPWATCH_TAB_INDEX;
            mStopWatchFragment.setMenuVisibility(isShowMenu);
        }

        if (mCountDownFragment != null) {
            isShowMenu = tab == TIMER_TAB_INDEX;
            mCountDownFragment.setMenuVisibility(isShowMenu);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Uses the incoming config's orientation, not the resources' one, with the display width
        // to re-place the indicator under the current tab.
        int tab = mActionBarAdapter.getCurrentTab();
        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        int tabCount = TabPagerAdapter.TAB_COUNT;
        int orientation = config.orientation;
        int tabWidth = 0;

        if (!mTabPagerAdapter.isSearchMode()) {

            // The custom view is reloaded, so the indicator must be looked up again from the new
            // view.
            mCustomView = mActionBarAdapter.loadCustomView();
            mTabIndicator = (ZTabIndicator) mCustomView.findViewById(R.id.tab_indicator);

            // In portrait the tabs share the screen width; in landscape each gets a fixed 192 px.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                tabWidth = screenWidth / tabCount;
            } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                tabWidth = 64 * 3;
            }

            // Example: a 1080 px portrait screen gives tabWidth 270, so tab 2's centre is 540 +
            // 135 = 675; in landscape tab 3's centre is 576 + 96 = 672.
            float tabCenterX = tab * tabWidth + tabWidth / 2;
            if(mTabIndicator == null){
                // super.onConfigurationChanged is still called on this early return, as Activity
                // requires.
                super.onConfigurationChanged(config);
                return;
            }
            mTabIndicator.setStartX((int)tabCenterX);
            mTabIndicator.postInvalidate();

            // Reapplies the current tab after the action-bar view was reloaded.
            mActionBarAdapter.setCurrentTab(tab);
        }

        super.onConfigurationChanged(config);
    }

    /**
     * Only the add-city button acts, opening NewCitiesActivity with the world-time tab index in
     * SELECT_TAB_INTENT_EXTRA; a null view or any other id does nothing.
     */
    public void clockButtonsOnClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.add_new_city: {
                    final Intent newCityIntent = new Intent(this, NewCitiesActivity.class);
                    newCityIntent.putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA,
                            WORLDTIME_TAB_INDEX);
                    startActivity(newCityIntent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Supplies the four tab fragments; setSearchMode notifies the pager only when the flag
     * actually changes.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private boolean mTabPagerAdapterSearchMode;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public boolean isSearchMode() {
            return mTabPagerAdapterSearchMode;
        }

        public void setSearchMode(boolean searchMode) {
            if (searchMode != mTabPagerAdapterSearchMode) {
                mTabPagerAdapterSearchMode = searchMode;
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            DeskClockFragment fragment;
            switch (position) {

                case CLOCK_TAB_INDEX:
                    mAlarmClockFragment = new AlarmClockFragment();
                    fragment = mAlarmClockFragment;
                    break;
                case WORLDTIME_TAB_INDEX:
                    mWorldTimeFragment = new WorldTimeFragment();
                    fragment = mWorldTimeFragment;
                    break;
                case STOPWATCH_TAB_INDEX:
                    mStopWatchFragment = new StopwatchFragment();
                    fragment = mStopWatchFragment;
                    break;
                case TIMER_TAB_INDEX:
                    mCountDownFragment = new CountdownFragment();
                    fragment = mCountDownFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        /**
         * Also used by onConfigurationChanged to split the screen width.
         */
        final static int TAB_COUNT = 4;

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    /**
     * Moves the indicator with the finger while swiping and tells the action bar which page was
     * selected; in search mode it does neither.
     */
    private class TabPagerListener implements ViewPager.OnPageChangeListener {
        /** {@inheritDoc} */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /** {@inheritDoc} */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (!mTabPagerAdapter.isSearchMode()) {

                WindowManager wm = getWindowManager();
                int screenWidth = wm.getDefaultDisplay().getWidth();
                int tabCount = mTabPagerAdapter.getCount();
                int orientation = getResources().getConfiguration().orientation;
                int tabWidth = 0;

                if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                    tabWidth = screenWidth / tabCount;

                } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    tabWidth = 64 * 3;
                }
                // The centre follows the swipe fraction: with 270 px tabs, position 1 at offset
                // 0.5 gives 270 + 135 + 135 = 540, halfway between the centres of tabs 1 (405) and
                // 2 (675).
                float tabCenterX = position * tabWidth + positionOffset * tabWidth + tabWidth / 2;
                // mCustomView must already be loaded, which drawIndicator does from initViews.
                mTabIndicator = (ZTabIndicator) mCustomView.findViewById(R.id.tab_indicator);
                if(mTabIndicator == null){
                    return;
                }
                mTabIndicator.setStartX((int)tabCenterX);
                mTabIndicator.postInvalidate();

            }

        }

        /** {@inheritDoc} */
        @Override
        public void onPageSelected(int position) {
            if (!mTabPagerAdapter.isSearchMode()) {
                // Make sure the actionBar tab follows the tab fragment.
                mActionBarAdapter.setCurrentTab(position);
            }

        }
    }

    /**
     * Reports a tap to processClick when a down and an up land within 20 px on each axis and under
     * 500 ms apart, tinting the optional text view in the pressed color until then.
     */
    public abstract static class OnTapListener implements View.OnTouchListener {

        private final float MAX_MOVEMENT_ALLOWED = 20;
        private final long MAX_TIME_ALLOWED = 500;

        private final int mPressedColor;
        private final int mGrayColor;

        private final TextView mMakePressedTextView;

        private float mLastTouchX;
        private float mLastTouchY;
        private long mLastTouchTime;

        public OnTapListener(Activity activity, TextView makePressedView) {
            mMakePressedTextView = makePressedView;
            mPressedColor = activity.getResources().getColor(Utils.getPressedColorId());
            mGrayColor = activity.getResources().getColor(Utils.getGrayColorId());
        }

        abstract protected void processClick(View v);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchTime = Utils.getTimeNow();
                    mLastTouchX = event.getX();
                    mLastTouchY = event.getY();
                    if (mMakePressedTextView != null) {
                        mMakePressedTextView.setTextColor(mPressedColor);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    final float xDiff = Math.abs(event.getX() - mLastTouchX);
                    final float yDiff = Math.abs(event.getY() - mLastTouchY);
                    final long timeDiff = Utils.getTimeNow() - mLastTouchTime;
                    if (xDiff < MAX_MOVEMENT_ALLOWED && yDiff < MAX_MOVEMENT_ALLOWED
                            && timeDiff < MAX_TIME_ALLOWED) {
                        // The click target is the text view when one was given, else the touched
                        // view.
                        processClick(mMakePressedTextView != null ? mMakePressedTextView : v);
                        resetValues();
                        return true;
                    }
                    resetValues();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float xDiff2 = Math.abs(event.getX() - mLastTouchX);
                    final float yDiff2 = Math.abs(event.getY() - mLastTouchY);

                    // Moving 20 px or more cancels the tap by resetting, so the following up fails
                    // the distance check.
                    if (xDiff2 >= MAX_MOVEMENT_ALLOWED || yDiff2 >= MAX_MOVEMENT_ALLOWED) {
                        resetValues();
                    }
                    break;
                default:
                    // Cancel and any other action also reset and restore the gray color.
                    resetValues();
                    break;
            }

            return false;
        }

        private void resetValues() {
            // Sentinels: after a reset, an up with x or y of 1 or more is at least 20 px from -19,
            // so it is not taken as a tap without a fresh down.
            mLastTouchX = -1 * (MAX_MOVEMENT_ALLOWED - 1);
            mLastTouchY = -1 * (MAX_MOVEMENT_ALLOWED - 1);
            mLastTouchTime = -1 * (MAX_TIME_ALLOWED - 1);
            if (mMakePressedTextView != null) {
                mMakePressedTextView.setTextColor(mGrayColor);
            }
        }

    }

    /** {@inheritDoc} */
    @Override
    public void onDialogLabelSet(TimerObj timer, String label, String ringTag) {
        // ringTag names the fragment; no match, or a fragment that is not a TimerFragment, is
        // ignored.
        final Fragment frag = getFragmentManager().findFragmentByTag(ringTag);
        if (frag instanceof TimerFragment) {
            ((TimerFragment) frag).setLabel(timer, label);
        }
    }

    @Override
    public void onSelectedTabChanged() {
        int tab = mActionBarAdapter.getCurrentTab();
        if (mActionBarAdapter.isSearchMode()) {
            mTabPagerAdapter.setSearchMode(true);
        } else {

            boolean animate = !mTabPagerAdapter.isSearchMode();
            mTabPagerAdapter.setSearchMode(false);
            // Put focus on the current tab.
            if (mViewPager.getCurrentItem() != tab) {
                mViewPager.setCurrentItem(tab, animate);
            }

        }
        invalidateOptionsMenu();
        showFragmentMenu(tab);
    }

    @Override
    public void onAction(int action) {

    }

    /**
     * Reloads the action bar's custom view, finds the indicator in it, centres it under the
     * current tab and reapplies that tab; nothing is placed in search mode or when the view has no
     * indicator. Unlike onConfigurationChanged, it reads the orientation from the current
     * resources.
     */
    public void drawIndicator() {
        int tab = mActionBarAdapter.getCurrentTab();
        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        int tabCount = mTabPagerAdapter.getCount();
        int orientation = getResources().getConfiguration().orientation;
        int tabWidth = 0;

        mCustomView = mActionBarAdapter.loadCustomView();

        mTabIndicator = (ZTabIndicator) mCustomView.findViewById(R.id.tab_indicator);
        if (!mTabPagerAdapter.isSearchMode()) {

            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                tabWidth = screenWidth / tabCount;

            } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                tabWidth = 64 * 3;
            }

            float tabCenterX = tab * tabWidth + tabWidth / 2;
            if (mTabIndicator != null) {

                mTabIndicator.setStartX((int)tabCenterX);
                mTabIndicator.postInvalidate();

                mActionBarAdapter.setCurrentTab(tab);
            }
        }
    }
}
