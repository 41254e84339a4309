package cn.dradaria.deskclock.worldclock;

/**
 * Told by WorldTimeAdapter whether its list of cities is empty.
 */
public interface WorldTimeEmptyListener {
    void worldTimeEmpty(boolean empty);
}
