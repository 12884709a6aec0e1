package com.pelvavio.mirrors;

import android.hardware.Camera;

/** Camera with its buffer and preview size, kept for a {@link CameraPreview}. */
class CameraState
{
    Camera  camera;
    int     cameraId;
    Camera.Size previewSize;
    /**
     * Owner is fixed at construction and never reassigned.
     */
    final CameraPreview owner;

    CameraState(CameraPreview owner)
    {
        this.owner = owner;
    }
}
