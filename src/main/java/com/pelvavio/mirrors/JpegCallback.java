package com.pelvavio.mirrors;

import android.hardware.Camera;

/** The JPEG the camera took goes to the activity to be saved. */
class JpegCallback implements Camera.PictureCallback
{
    final CamActivity activity;

    JpegCallback(CamActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        activity.savePicture(data);
    }
}
