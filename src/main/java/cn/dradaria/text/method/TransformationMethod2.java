package cn.dradaria.text.method;

import android.text.method.TransformationMethod;

/**
 * Adds a switch that controls whether a transformation may change the text length.
 */
public interface TransformationMethod2 extends TransformationMethod {
    /*
     * Controls whether the transformed text may have a different length than
     * the text passed to getTransformation().
     */
    public void setLengthChangesAllowed(boolean allowLengthChanges);
}
