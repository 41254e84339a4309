package cn.dradaria.deskclock;

import cn.dradaria.deskclock.widget.swipeablelistview.LogTag;

/**
 * The app's log, under one tag.
 */
public class Log {

    public static void e(String message) {
        android.util.Log.e(LogTag.getLogTag(), message);
    }
}
