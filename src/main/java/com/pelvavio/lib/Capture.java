/*
 * Declares the native entry points used by the camera screen: setup with the activity, assets and
 * models folder, surface size, drawing, raw preview frames, filter steps and saving a picture.
 */
package com.pelvavio.lib;

/** Native methods */
public class Capture
{
    public static native void onCreate(Object activity, Object assetManager, String modelsDir);
    public static native void surface(int width, int height);
    public static native void draw();
    public static native void frame(byte[] data, int width, int height, int type, boolean mirror);
    public static native void next(int step);
    public static native void save(byte[] data, String fullPath, int orientation, boolean mirror,
                                   String previewPath, int previewWidth, int previewHeight);

    static {
        // The shared C++ runtime is loaded first so that it is present when the dependent library
        // loads.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("Capture");
    }
}
