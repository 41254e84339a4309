package cn.dradaria.deskclock.timer;

/**
 * A timer; only its label is kept here.
 */
public class TimerObj {
    public String mLabel;
}
