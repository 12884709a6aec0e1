package com.pelvavio.mirrors;

import android.hardware.Camera;

/** Nothing is done with the postview image. */
class PostviewCallback implements Camera.PictureCallback
{
    PostviewCallback(CamActivity activity)
    {
        // CamActivity hands itself in; these callbacks have nothing to hand on to it.
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
    }
}
