/*
 * Holds static codes for screen density (XHDPI, XXHDPI, MHDPI) and screen size, plus non-final
 * DPITYPE and SCREENTYPE settings that default to XHDPI and 0.
 */
package cn.dradaria.deskclock.config;

public class ZTEMTConfig {
    public static final int XHDPI = 0;
    public static final int XXHDPI = 1;
    public static final int MHDPI = 2;

    public static int DPITYPE = XHDPI;

    public static int SCREENTYPE = 0;

    public static int TYPE_1080_1920 = 1;
    public static int TYPE_720_1280 = 2;

}
