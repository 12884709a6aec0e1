package com.pelvavio.mirrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facewarp.funnyface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CamActivityTest
{
    @Before
    public void setUp()
    {
        StartApp.playDevice();
    }

    CamActivity start()
    {
        CamActivity activity = Robolectric.setupActivity(CamActivity.class);

        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
}
