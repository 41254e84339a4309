/*
 * Shows the saved world clocks in a ListView, and swaps it for an empty-state view whenever the
 * adapter reports through worldTimeEmpty that there are no entries. onCreateView inflates the
 * layout, builds the adapter with this fragment as its empty listener and decides from the current
 * orientation whether to offer the options menu. onResume has the adapter reload its data, so the
 * list is refreshed each time the fragment comes back. The add item in the options menu opens
 * NewCitiesActivity.
 */
package cn.dradaria.deskclock.worldclock;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.DeskClockFragment;
import cn.dradaria.deskclock.R;

public class WorldTimeFragment extends DeskClockFragment implements WorldTimeEmptyListener {

    private View mEmptyView;
    private ListView mWorldTimeLv;
    private WorldTimeAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is only created in onCreateView, so a resume before any view exists skips
        // the reload.
        if(mAdapter != null){
            mAdapter.reloadData(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.worldtime_fragment, container, false);
        mEmptyView = v.findViewById(R.id.empty_worldtime);

        mWorldTimeLv = (ListView) v.findViewById(R.id.worldtime);
        // Passing this fragment lets the adapter call worldTimeEmpty to switch between the list
        // and the empty view.
        mAdapter = new WorldTimeAdapter(getActivity(), false, this);
        mWorldTimeLv.setAdapter(mAdapter);
        // The menu choice is made again each time the view is created, using the orientation at
        // that moment.
        displayOptionsMenu();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_worldtime_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add_worldtime:
                Intent it = new Intent(getActivity(), NewCitiesActivity.class);
                // The extra passes the world-time tab index under DeskClock's tab-selection key.
                it.putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, DeskClock.WORLDTIME_TAB_INDEX);
                startActivity(it);
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void worldTimeEmpty(boolean empty) {
        // The null checks let this callback run before onCreateView has looked up the views; such
        // calls change nothing.
        if (empty) {
            if (mWorldTimeLv != null) {
                mWorldTimeLv.setVisibility(View.GONE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mWorldTimeLv != null) {
                mWorldTimeLv.setVisibility(View.VISIBLE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Orientations other than landscape and portrait leave the earlier setHasOptionsMenu setting
     * unchanged.
     */
    private void displayOptionsMenu() {
        final Resources res = getResources();
        // options menu is only offered in landscape
        int orientation = res.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Show the options menu
            setHasOptionsMenu(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Hide the options menu
            setHasOptionsMenu(false);
        }
    }
}
