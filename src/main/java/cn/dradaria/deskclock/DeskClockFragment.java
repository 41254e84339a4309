/*
 * Base class for the tab fragments; its page-change hook does nothing.
 */
package cn.dradaria.deskclock;

import android.app.Fragment;

public class DeskClockFragment extends Fragment {
    public void onPageChanged(int page) {
    }
}
