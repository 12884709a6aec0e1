package com.pelvavio.mirrors;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

/** Base of the app's screens: analytics events, short messages and the hooks that screens override. */
public class BaseActivity extends Activity
{
    void resizeContainers()
    {
    }

    void dismissDialog(String tag)
    {
    }

    void initServices()
    {
    }

    void initViews()
    {
    }

    void refreshScreen()
    {
    }

    void afterResume()
    {
    }

    void logEvent(String action)
    {
        send("event", action);
    }

    void logIssue(String action)
    {
        send("issue", action);
    }

    void logFilter(String action)
    {
        send("filter", action);
    }

    /** Sends one event, only while the user's consent allows sharing. */
    private void send(String category, String action)
    {
        CamApplication app = CamApplication.getInstance();

        if (app.getPreferences().isShareAllowed()) {
            app.getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    void showMessage(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
