/*
 * Passes GL surface size changes and each frame draw to the native Capture library, which does all
 * the drawing. Nothing is set up when the surface is created.
 */
package com.pelvavio.mirrors;

import android.opengl.GLSurfaceView;

import com.pelvavio.lib.Capture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The native library draws into the GL view's surface. */
class FilterRenderer implements GLSurfaceView.Renderer
{
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Capture.surface(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        Capture.draw();
    }
}
