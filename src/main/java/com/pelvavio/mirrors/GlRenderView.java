package com.pelvavio.mirrors;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** GLES 2 view in which the native library draws the filtered preview, redrawn on request. */
class GlRenderView extends GLSurfaceView
{
    GlRenderView(Context context, FilterRenderer renderer)
    {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
