package com.pelvavio.mirrors;

import android.hardware.Camera;

/** Having a shutter callback makes the device play its shutter sound. */
class ShutterHandler implements Camera.ShutterCallback
{
    ShutterHandler(CamActivity activity)
    {
        // CamActivity hands itself in; these callbacks have nothing to hand on to it.
    }

    @Override
    public void onShutter()
    {
    }
}
