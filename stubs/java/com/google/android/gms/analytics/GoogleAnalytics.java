package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics, which no registry serves: hands out trackers that only log their hits. */
public class GoogleAnalytics
{
    public static GoogleAnalytics getInstance(Context context)
    {
        return new GoogleAnalytics();
    }

    /** The configuration resource is not read: the stand-in sends nothing anywhere. */
    public Tracker newTracker(int configResId)
    {
        return new Tracker();
    }
}
