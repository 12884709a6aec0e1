package com.pelvavio.mirrors;

import android.hardware.Camera;

/** Nothing is done with the postview image. */
class PostviewCallback implements Camera.PictureCallback
{
    final CamActivity activity;

    PostviewCallback(CamActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
    }
}
