/*
 * Keeps the user's consent, sharing and rating choices in the private "app" shared preferences,
 * along with a count of app starts. Each constructor call reads the stored count, adds one and
 * writes it back. The count therefore grows once per instance, and getLaunchCount returns that
 * instance's number.
 */
package com.pelvavio.mirrors;

import android.content.Context;
import android.content.SharedPreferences;

/** Stored choices of the user and the number of app starts. */
class AppPreferences
{
    final SharedPreferences prefs;
    final int               launchCount;

    /** Made once per app start, so each one counts a launch. */
    AppPreferences(Context context)
    {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // A first start finds no key, so the default 0 gives launch 1.
        launchCount = prefs.getInt("launchCount", 0) + 1;
        prefs.edit().putInt("launchCount", launchCount).apply();
    }

    int getLaunchCount()
    {
        return launchCount;
    }

    boolean isConsentAsked()
    {
        return prefs.getBoolean("consentAsked", false);
    }

    void setConsentAsked(boolean value)
    {
        prefs.edit().putBoolean("consentAsked", value).apply();
    }

    boolean isShareAllowed()
    {
        return prefs.getBoolean("shareAllowed", false);
    }

    void setShareAllowed(boolean value)
    {
        prefs.edit().putBoolean("shareAllowed", value).apply();
    }

    boolean isRateDone()
    {
        return prefs.getBoolean("rateDone", false);
    }

    void setRateDone(boolean value)
    {
        prefs.edit().putBoolean("rateDone", value).apply();
    }
}
