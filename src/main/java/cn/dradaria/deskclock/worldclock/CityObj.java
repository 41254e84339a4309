package cn.dradaria.deskclock.worldclock;

/**
 * One city of the world clock: its shown name, its time zone ID and the city ID that keys it.
 */
public class CityObj {
    public String mCityName;
    public String mTimeZone;
    public String mCityId;

    public CityObj(String name, String timezone, String id) {
        mCityName = name;
        mTimeZone = timezone;
        mCityId = id;
    }
}
