/*
 * Process-wide singleton set in onCreate that owns the preferences, the analytics tracker and the
 * native library's setup. callback turns five values into a local "callback" broadcast that
 * CamActivity's receiver listens for, and scan registers a saved file with the media scanner.
 */
package com.pelvavio.mirrors;

import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.support.v4.content.LocalBroadcastManager;

import com.facewarp.funnyface.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelvavio.lib.Capture;

public class CamApplication extends Application
{
    static CamApplication      instance;
    AppPreferences             preferences;
    Tracker                    tracker;

    public static CamApplication getInstance()
    {
        // Null until onCreate has run.
        return instance;
    }

    Tracker getTracker()
    {
        return tracker;
    }

    AppPreferences getPreferences()
    {
        return preferences;
    }

    /** Forwards a callback result as a local broadcast. */
    public void callback(int type, int i0, int i1, String str0, String str1)
    {
        // These extra names form the contract with the receiver side.
        Intent intent = new Intent("callback");

        intent.putExtra("type",    type);
        intent.putExtra("intArg0", i0);
        intent.putExtra("intArg1", i1);
        intent.putExtra("strArg0", str0);
        intent.putExtra("strArg1", str1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        preferences = new AppPreferences(this);
        // The native library gets the application, its assets and the pictures folder before any
        // activity starts.
        Capture.onCreate(this, getAssets(), DeviceUtil.getPicturesDir());
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
    }

    public void scan(String fileName)
    {
        MediaScannerConnection.scanFile(this, new String[] {fileName}, null, null);
    }
}
