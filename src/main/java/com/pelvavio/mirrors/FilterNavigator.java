package com.pelvavio.mirrors;

/** Implemented by owner so gestures can step through the filters. */
public interface FilterNavigator
{
    void nextFilter();

    void previousFilter();
}
