package com.pelvavio.mirrors;

import android.view.MotionEvent;
import android.view.View;

/** Hands touches on the center overlay to the activity's gesture detector. */
class CenterTouchListener implements View.OnTouchListener
{
    final CamActivity activity;

    CenterTouchListener(CamActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
