package com.pelvavio.mirrors;

import android.hardware.Camera;

/** Having a shutter callback makes the device play its shutter sound. */
class ShutterHandler implements Camera.ShutterCallback
{
    final CamActivity activity;

    ShutterHandler(CamActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onShutter()
    {
    }
}
