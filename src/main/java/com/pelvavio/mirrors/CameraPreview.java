/*
 * Feeds camera preview frames to the native Capture library and asks the owner to redraw after
 * each one. start gives a camera its orientation, one callback buffer and this surface, then
 * begins the preview. setDisplay joins camera and surface only once both exist, so it runs from
 * both start and surfaceCreated, whichever comes last. The running flag gates frame handling:
 * prepareCapture and stop clear it, and stop also detaches the callback and drops the camera.
 */
package com.pelvavio.mirrors;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvavio.lib.Capture;

import java.io.IOException;

/** Camera preview surface. Each frame goes to the native library, which draws it filtered in the GL view. */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    /**
     * Holds the camera and preview size that start, setDisplay, stop and the frame callback share.
     */
    final CameraState state = new CameraState(this);
    final Redrawable  owner;
    boolean           frontFacing;
    boolean           running;
    boolean           hasSurface;
    int               orientation;

    CameraPreview(Context context, Redrawable owner)
    {
        super(context);
        this.owner = owner;
        getHolder().addCallback(this);
    }

    void setFrontFacing(boolean frontFacing)
    {
        this.frontFacing = frontFacing;
    }

    void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    boolean isRunning()
    {
        return running;
    }

    void start(Camera camera, int bufferSize, Camera.Size previewSize)
    {
        state.camera = camera;
        state.previewSize = previewSize;
        camera.setDisplayOrientation(orientation);
        // With a single buffer, the camera can deliver the next frame only after onPreviewFrame
        // hands this one back.
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.setPreviewCallbackWithBuffer(this);
        setDisplay();
        camera.startPreview();
        running = true;
    }

    /** Gives the camera this surface once both exist. */
    void setDisplay()
    {
        if (hasSurface && state.camera != null) {
            try {
                state.camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.e("CameraPreview", "setPreviewDisplay", e);
            }
        }
    }

    /** Frames stop here, before the camera takes the picture. */
    void prepareCapture()
    {
        running = false;
    }

    void stop()
    {
        running = false;

        if (state.camera != null) {
            state.camera.setPreviewCallbackWithBuffer(null);
            state.camera.stopPreview();
            state.camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Once running is cleared the buffer is not returned, so no further frames arrive.
        if (running) {
            Capture.frame(data, state.previewSize.width, state.previewSize.height, ImageFormat.NV21, frontFacing);
            // The buffer goes back to the camera for the next frame.
            camera.addCallbackBuffer(data);
            owner.requestRedraw();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        hasSurface = true;
        setDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
    }
}
