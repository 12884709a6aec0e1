/*
 * One shared set of preview size and density values, created on the first getInstance call, with
 * fields starting at zero.
 */
package com.pelvavio.mirrors;

/** Sizes measured on the camera screen. */
public class ScreenMetrics
{
    int previewWidth;
    int previewHeight;
    int densityDpi;

    private static ScreenMetrics instance = null;

    // Lazy
    public static ScreenMetrics getInstance()
    {
        if (instance == null) {
            instance = new ScreenMetrics();
        }
        return instance;
    }
}
