/*
 * Robolectric tests that drive CamActivity through its main flows: camera startup, consent and
 * rating prompts, analytics gating, preview frames, filter changes, flash, camera switching,
 * recreation and pause, shooting and saving, error dialogs and sharing. StartApp.playDevice runs
 * before every test. Helpers run the main looper until idle, so posted work and dialog fragments
 * settle before anything is asserted. launchAfter simulates a fresh app start by rewriting the
 * stored launch count and calling CamApplication.onCreate again.
 */
package com.pelvavio.mirrors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facewarp.funnyface.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCamera.ShadowParameters;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamActivityTest
{
    @Before
    public void setUp()
    {
        // Runs before every test so each starts from the same device setup; the shooting test
        // calls it again after resetting StatFs.
        StartApp.playDevice();
    }

    static CamActivity start()
    {
        CamActivity activity = Robolectric.setupActivity(CamActivity.class);

        // setupActivity drives create, start and resume, but posted work such as dialog fragment
        // transactions runs only once the main looper idles.
        idle();
        return activity;
    }

    static void idle()
    {
        // Runs every task queued on the main looper, so fragments committed asynchronously are
        // attached and shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog shown under the tag, or fails when none shows. */
    static void click(CamActivity activity, String tag, int button)
    {
        ((AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(button).performClick();
        // Lets the click's effects, such as closing the dialog or opening a URL, run before the
        // caller asserts.
        idle();
    }

    /** Another app start after the given number of launches. */
    static CamActivity launchAfter(int launches)
    {
        CamApplication app = CamApplication.getInstance();

        // commit writes at once, so the count is in place before onCreate runs again;
        // launchAfter(19) is thus the 20th launch.
        app.getPreferences().prefs.edit().putInt("launchCount", launches).commit();
        app.onCreate();
        return start();
    }

    static String viewed(CamActivity activity)
    {
        // The shadow removes the intent it returns, so each call checks the next started activity.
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
        // The label must match whatever filter id is current, so the test holds for any starting
        // filter.
        assertEquals(CamActivity.filterNames[FilterPrefs.getCurrentFilter()],
                ((TextView) activity.findViewById(R.id.filter_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_cam).getVisibility());
    }

    @Test
    public void consentIsAskedOnceWhereNeeded()
    {
        // A German locale puts the country in the consent list, so the first start shows the
        // consent dialog.
        RuntimeEnvironment.setQualifiers("de-rDE");
        CamActivity activity = start();
        AppPreferences preferences = CamApplication.getInstance().getPreferences();

        // The privacy policy button opens the policy URL but leaves sharing off.
        click(activity, "consent", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.url_privacy), viewed(activity));
        assertFalse(preferences.isShareAllowed());

        // Each button click closes the dialog, so it is shown again by tag before the next choice.
        activity.showDialog("consent");
        idle();
        click(activity, "consent", AlertDialog.BUTTON_POSITIVE);
        assertTrue(preferences.isShareAllowed());

        activity.showDialog("consent");
        idle();
        click(activity, "consent", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Once a choice was made, a new start no longer asks.
        assertNull(start().getFragmentManager().findFragmentByTag("consent"));

        // A returning user who was never asked is asked too.
        preferences.setConsentAsked(false);
        preferences.setShareAllowed(false);
        // This is the second launch, so asking depends on the stored flag, not on being the first
        // launch.
        activity = launchAfter(1);
        assertFalse(preferences.isShareAllowed());
        click(activity, "consent", AlertDialog.BUTTON_POSITIVE);
        assertTrue(preferences.isShareAllowed());
    }

    @Test
    public void ratePromptOnEveryTwentiethLaunch()
    {
        CamActivity activity = start();

        // launchAfter(18) is launch 19, not a multiple of twenty, so no prompt appears.
        assertNull(launchAfter(18).getFragmentManager().findFragmentByTag("rate"));
        // Launch 20 prompts; the negative button still lets launch 40 prompt again.
        click(launchAfter(19), "rate", AlertDialog.BUTTON_NEGATIVE);
        // On launch 40 the neutral button ends the prompts, so launch 60 shows none.
        click(launchAfter(39), "rate", AlertDialog.BUTTON_NEUTRAL);
        assertNull(launchAfter(59).getFragmentManager().findFragmentByTag("rate"));

        // Clearing rateDone brings the prompt back on launch 80.
        CamApplication.getInstance().getPreferences().setRateDone(false);
        activity = launchAfter(79);
        // Rating opens the store URL and, as launch 100 shows, also ends the prompts.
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
        // Clearing the log means the counted entries come only from the calls below.
        ShadowLog.clear();
        activity.logEvent("a");
        activity.logIssue("b");
        activity.logFilter("c");
        assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());
        // The third entry comes from logFilter, whose category is filter.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(2).msg.contains("filter"));

        CamApplication.getInstance().getPreferences().setShareAllowed(false);
        activity.logEvent("a");
        // With sharing off, send skips the tracker, so the count stays at three.
        assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());
    }

    @Test
    public void previewFramesGoToTheFilter()
    {
        CamActivity activity = start();
        Camera.Parameters params = activity.camera.getParameters();

        assertEquals(320, params.getPreviewSize().width);
        assertEquals(ImageFormat.NV21, params.getPreviewFormat());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, params.getFlashMode());
        assertEquals(800, params.getPictureSize().width);
        // CameraPreview.start passes this orientation to setDisplayOrientation.
        assertEquals(270, shadowOf(activity.camera).getDisplayOrientation());
        // Creating the surface after start lets setDisplay attach it, since the camera is already
        // set.
        activity.cameraPreview.surfaceCreated(activity.cameraPreview.getHolder());
        assertEquals(activity.cameraPreview.getHolder(), shadowOf(activity.camera).getPreviewDisplay());

        byte[] buffer = shadowOf(activity.camera).getAddedCallbackBuffers().get(0);

        // NV21 takes 12 bits per pixel: 320 × 240 × 3 / 2 = 115200 bytes.
        assertEquals(320 * 240 * 3 / 2, buffer.length);
        shadowOf(activity.camera).invokePreviewCallback(buffer);
        // While running, onPreviewFrame hands the buffer back, so the shadow now lists two
        // additions.
        assertEquals(2, shadowOf(activity.camera).getAddedCallbackBuffers().size());

        FilterRenderer renderer = new FilterRenderer();

        // Calls the renderer directly to check that the native surface and draw calls run without
        // a GL thread.
        renderer.onSurfaceChanged(null, 320, 427);
        renderer.onDrawFrame(null);
    }

    static void fling(View view, float fromX, float toX)
    {
        long time = SystemClock.uptimeMillis();

        // Down, move and up within 20 ms make a fast horizontal swipe; y stays at 100, so dy is
        // zero.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    static void assertFilter(CamActivity activity, int filterId)
    {
        assertEquals(filterId, FilterPrefs.getCurrentFilter());
        assertEquals(CamActivity.filterNames[filterId],
                ((TextView) activity.findViewById(R.id.filter_name)).getText().toString());
    }

    @Test
    public void buttonsAndFlingsChangeTheFilter()
    {
        CamActivity activity = start();
        View overlay = activity.findViewById(R.id.center_overlay_container);
        int first = FilterPrefs.getCurrentFilter();

        activity.findViewById(R.id.prev).performClick();
        idle();
        // With eight filters, prev wraps around: a first filter of 0 gives (0 + 7) % 8 = 7.
        assertFilter(activity, (first + 7) % 8);
        // Eight next clicks go all the way round, back to the same filter.
        for (int i = 0; i < 8; i++) {
            activity.findViewById(R.id.next).performClick();
            idle();
        }
        assertFilter(activity, (first + 7) % 8);

        // A right-to-left fling, dx = -200, moves to the next filter, back to first.
        fling(overlay, 250, 50);
        assertFilter(activity, first);
        // A left-to-right fling, dx = 200, steps back again.
        fling(overlay, 50, 250);
        assertFilter(activity, (first + 7) % 8);
        // FilterPrefs keeps the id for the process's life, so a fresh activity shows the same
        // filter.
        assertFilter(start(), (first + 7) % 8);
    }

    @Test
    public void flashCyclesWhereTheCameraHasIt()
    {
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
        CamActivity activity = controller.get();
        Camera.Parameters params = activity.camera.getParameters();

        // Starting from auto, each click steps on, off, then auto.
        for (String mode : new String[] {"on", "off", "auto"}) {
            activity.findViewById(R.id.flash).performClick();
            assertEquals(mode, activity.camera.getParameters().getFlashMode());
        }
        // The button's drawable follows the mode, ending on the automatic icon.
        assertEquals(R.drawable.flash_automatic,
                shadowOf(activity.findViewById(R.id.flash).getBackground()).getCreatedFromResId());

        ((ShadowParameters) Shadow.extract(params))
                .setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        // After pause and resume the camera reports only off, so the flash button is hidden.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.flash).getVisibility());
    }

    @Test
    public void switchCameraNeedsTwoCameras()
    {
        CamActivity activity = start();
        Camera front = activity.camera;

        // Switching releases the front camera, then opens camera 0 and starts its preview.
        activity.findViewById(R.id.switch_cam).performClick();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.camera).isPreviewing());

        // With only one back camera, the switch button is hidden on the next start.
        ShadowCamera.clearCameraInfo();
        StartApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        assertEquals(View.GONE, start().findViewById(R.id.switch_cam).getVisibility());
    }

    @Test
    public void stateSurvivesRecreationAndPauseReleasesCamera()
    {
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
        CamActivity activity = controller.get();

        activity.findViewById(R.id.switch_cam).performClick();
        activity.findViewById(R.id.flash).performClick();
        activity.lastPath = "last.jpg";
        // recreate saves and restores instance state, so the camera id, flash mode and last path
        // come back.
        activity = controller.recreate().get();
        assertEquals(0, activity.cameraId);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.camera.getParameters().getFlashMode());
        assertEquals("last.jpg", activity.lastPath);

        Camera camera = activity.camera;

        // Pause releases the camera and the wake lock; resume takes both again.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(activity.wakeLock.isHeld());
        controller.resume();
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertTrue(activity.wakeLock.isHeld());
    }

    static void press(CamActivity activity)
    {
        long time = SystemClock.uptimeMillis();

        // The shutter acts on touch down, so no up event is needed.
        activity.findViewById(R.id.shoot).dispatchTouchEvent(
                MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
    }

    /** A real JPEG, as the camera delivers. */
    static byte[] jpeg()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // An 8 × 6 bitmap gives a small valid JPEG; the saved-screen test checks that width of 8.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void shootTakesSavesAndOpensThePicture() throws Exception
    {
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
        CamActivity activity = controller.get();
        Camera camera = activity.camera;

        press(activity);
        // With auto focus, a press first requests focus and shows the focus marker.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focus).getVisibility());
        // A successful focus stops frames through prepareCapture before the picture is taken.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(activity.cameraPreview.isRunning());
        // A second press while the capture runs does nothing, not even check the space.
        ShadowStatFs.reset();
        press(activity);
        // No low-space alert means the second press returned early.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StartApp.playDevice();

        byte[] jpeg = jpeg();

        ShadowLog.clear();
        // Calling the JPEG callback directly runs the save just as the camera's delivery would.
        activity.jpegCallback.onPictureTaken(jpeg, camera);
        idle();
        // The progress dialog was shown during the save and then dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        Intent saved = shadowOf(activity).getNextStartedActivity();
        String fullPath = saved.getStringExtra("fullPath");

        assertEquals(SavedActivity.class.getName(), saved.getComponent().getClassName());
        // The full picture lands in the CamFilters pictures folder, and the preview copy holds the
        // same bytes.
        assertTrue(fullPath.startsWith(DeviceUtil.getPicturesDir() + "/"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(fullPath).toPath()));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(saved.getStringExtra("previewPath")).toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fullPath));
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("filter"));

        // A failed write reports an error.
        activity.picturesDir = fullPath;
        // Writing under a path that is a file fails, so the save error toast appears.
        activity.jpegCallback.onPictureTaken(jpeg, camera);
        idle();
        assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());

        // Continuous focus takes the picture at once.
        ((ShadowParameters) Shadow.extract(camera.getParameters()))
                .setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        controller.pause().resume();
        press(activity);
        // No focus request, yet frames have already stopped, so the capture began at once.
        assertFalse(shadowOf(activity.camera).hasRequestedAutoFocus());
        assertFalse(activity.cameraPreview.isRunning());
    }

    static void assertError(CamActivity activity, int message)
    {
        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void errorDialogsTellWhatFailed()
    {
        // Removed storage plus a reset StatFs make the start itself show the no-storage dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowStatFs.reset();
        CamActivity activity = start();

        assertError(activity, R.string.msg_no_storage);
        // Resetting the shadow makes sure the next check sees a newly shown dialog.
        ShadowAlertDialog.reset();
        press(activity);
        assertError(activity, R.string.msg_no_storage);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        press(activity);
        // With storage mounted but StatFs still reset, the space check fails and the low-space
        // dialog shows.
        assertError(activity, R.string.msg_low_space);

        // -10 has no case of its own in ErrorDialog, so it falls to the camera error message.
        activity.errorCode = -10;
        activity.showDialog("error");
        idle();
        assertError(activity, R.string.msg_camera_error);
    }

    @Test
    public void savedScreenSharesThePicture() throws Exception
    {
        CamActivity activity = start();
        File preview = new File(activity.getCacheDir(), "preview.jpg");

        Files.write(preview.toPath(), jpeg());
        activity.openSavedScreen("/pictures/full.jpg", preview.getPath());
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();

        // The preview shown is the 8-pixel-wide test JPEG.
        assertEquals(8, ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.image)).getDrawable())
                .getBitmap().getWidth());
        saved.findViewById(R.id.share_any).performClick();
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(saved.getString(R.string.prompt_share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The shared stream is the full picture as a file URI, not the preview.
        assertEquals(Uri.fromFile(new File("/pictures/full.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
