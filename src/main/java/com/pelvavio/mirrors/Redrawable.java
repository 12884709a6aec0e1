package com.pelvavio.mirrors;

/** Implemented by owner so it can initiate a redraw in the GL view. */
public interface Redrawable
{
    /**
     * CamActivity passes this to its GL view's requestRender.
     */
    void requestRedraw();
}
