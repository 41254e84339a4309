/*
 * Supplies one fixed log tag string through a static getter.
 */
package cn.dradaria.deskclock.widget.swipeablelistview;

public class LogTag {

  private static String LOG_TAG = "AlarmClock";

  public static String getLogTag() {
    return LOG_TAG;
  }

}
