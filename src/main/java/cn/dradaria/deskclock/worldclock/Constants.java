/*
 * Holds a static map from a time zone ID to a default city id string, filled once when the class
 * loads.
 */
package cn.dradaria.deskclock.worldclock;

import java.util.HashMap;

public class Constants {

  public static final HashMap<String, String> TimeZoneDefaultCity =
      new HashMap<String, String>();
  static {
    TimeZoneDefaultCity.put("Asia/Shanghai", "C255");
  }

}
