/*
 * Forces portrait only when the screen_orientation_only_portrait resource is true; otherwise the
 * activity's orientation is left alone.
 */
package cn.dradaria.deskclock;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/*
 * Helpers for setting the screen orientation of activities.
 */
public class ScreenOrientationUtil {

    public static void setOnlyPortraitOrientation(Activity activity) {
        boolean onlyPortrait = activity.getResources().getBoolean(
                R.bool.screen_orientation_only_portrait);
        if (onlyPortrait) {
            // The orientation is requested only when it differs from the current request.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
    }

}
