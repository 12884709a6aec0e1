package com.pelvavio.mirrors;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** A horizontal fling changes the filter: right to left the next one, left to right the previous one. */
class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    final FilterNavigator navigator;
    final int             touchSlop;

    GestureListener(Context context, FilterNavigator navigator)
    {
        this.navigator = navigator;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Claims the gesture so the fling that follows is reported.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();

        // Mainly vertical or short moves are not a filter change.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }

        if (dx < 0) {
            navigator.nextFilter();
        } else {
            navigator.previousFilter();
        }
        return true;
    }
}
