package nubia.gesture.sensor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionProxyTest {

    @Test
    public void theGestureLibraryClassIsFound() {
        // The DexClassLoader finds no gesture.jar here and falls back to the system class loader,
        // which holds the MotionManager stand-in.
        assertTrue(MotionProxy.LOAD_CLASS_SUCCESS);
    }
}
