package com.pelvavio.mirrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facewarp.funnyface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CamActivityTest
{
    @Before
    public void setUp()
    {
        StartApp.playDevice();
    }

    static CamActivity start()
    {
        CamActivity activity = Robolectric.setupActivity(CamActivity.class);

        idle();
        return activity;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog shown under the tag, or fails when none shows. */
    static void click(CamActivity activity, String tag, int button)
    {
        ((AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(button).performClick();
        idle();
    }

    /** Another app start after the given number of launches. */
    static CamActivity launchAfter(int launches)
    {
        CamApplication app = CamApplication.getInstance();

        app.getPreferences().prefs.edit().putInt("launchCount", launches).commit();
        app.onCreate();
        return start();
    }

    static String viewed(CamActivity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void launchOpensFrontCameraAndShowsFilter()
    {
        CamActivity activity = start();

        assertEquals(1, activity.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(CamActivity.filterNames[FilterPrefs.getCurrentFilter()],
                ((TextView) activity.findViewById(R.id.filter_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_cam).getVisibility());
    }

    @Test
    public void consentIsAskedOnceWhereNeeded()
    {
        RuntimeEnvironment.setQualifiers("de-rDE");
        CamActivity activity = start();
        AppPreferences preferences = CamApplication.getInstance().getPreferences();

        click(activity, "consent", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.url_privacy), viewed(activity));
        assertFalse(preferences.isShareAllowed());

        activity.showDialog("consent");
        idle();
        click(activity, "consent", AlertDialog.BUTTON_POSITIVE);
        assertTrue(preferences.isShareAllowed());

        activity.showDialog("consent");
        idle();
        click(activity, "consent", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        assertNull(start().getFragmentManager().findFragmentByTag("consent"));
    }

    @Test
    public void ratePromptOnEveryTwentiethLaunch()
    {
        CamActivity activity = start();

        assertNull(launchAfter(18).getFragmentManager().findFragmentByTag("rate"));
        click(launchAfter(19), "rate", AlertDialog.BUTTON_NEGATIVE);
        click(launchAfter(39), "rate", AlertDialog.BUTTON_NEUTRAL);
        assertNull(launchAfter(59).getFragmentManager().findFragmentByTag("rate"));

        CamApplication.getInstance().getPreferences().setRateDone(false);
        activity = launchAfter(79);
        click(activity, "rate", AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.market_url), viewed(activity));
        assertNull(launchAfter(99).getFragmentManager().findFragmentByTag("rate"));
    }

    @Test
    public void analyticsOnlyWithConsent()
    {
        CamActivity activity = start();

        // No consent is needed in the default locale, en_US.
        assertNull(activity.getFragmentManager().findFragmentByTag("consent"));
        ShadowLog.clear();
        activity.logEvent("a");
        activity.logIssue("b");
        activity.logFilter("c");
        assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(2).msg.contains("filter"));

        CamApplication.getInstance().getPreferences().setShareAllowed(false);
        activity.logEvent("a");
        assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());
    }
}
