/*
 * Declares a callback that receives a WheelView with its old and new values.
 */
package cn.dradaria.deskclock.countdown;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
