package cn.dradaria.deskclock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
