package nubia.gesture.sensor;

/**
 * Listener MotionProxy hands on to the device's gesture detector, which calls it when one of the
 * gesture types the detector was made for is recognised.
 */
public interface MotionListener {
    /**
     * @param type the gesture type that was recognised, one of those given to MotionProxy
     */
    public void onMotionChanged(int type);
}
