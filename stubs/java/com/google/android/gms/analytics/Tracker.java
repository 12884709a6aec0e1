package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for the Google Analytics tracker: writes each hit to the Android log (tag "Tracker"), no network. */
public class Tracker
{
    public void send(Map<String, String> params)
    {
        Log.i("Tracker", params.toString());
    }
}
