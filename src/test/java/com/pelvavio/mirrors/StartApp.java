/*
 * Fakes a device with a back and a front camera and mounted external storage, starts CamActivity
 * under Robolectric, and prints the filter label, whether each of five buttons is shown, which
 * camera is active and whether it previews, and the latest alert dialog. playDevice must run
 * before setupActivity so that the activity finds the cameras and storage when it is created.
 */
package com.pelvavio.mirrors;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.facewarp.funnyface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app on Robolectric, its host here, and prints what the camera screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    /** The device's part: a back and a front camera, mounted storage with free space. */
    static void playDevice()
    {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers StatFs figures for the external storage directory so that space queries on it
        // return non-zero block counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    static void addCamera(int id, int facing, int orientation)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();

        info.facing = facing;
        info.orientation = orientation;
        // Camera ids are registered as given, so the front camera's id here is 1.
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void start()
    {
        playDevice();
        CamActivity activity = Robolectric.setupActivity(CamActivity.class);
        // Runs tasks posted to the main looper during creation so that their effects are visible
        // before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Filter: " + ((TextView) activity.findViewById(R.id.filter_name)).getText());
        for (int id : new int[] {R.id.prev, R.id.next, R.id.flash, R.id.switch_cam, R.id.shoot}) {
            Button button = (Button) activity.findViewById(id);

            // isShown is true only when the button and all its ancestors are visible.
            System.out.println("Button " + button.getText() + (button.isShown() ? ": shown" : ": hidden"));
        }
        // Any id other than the front one prints as "back".
        System.out.println("Camera: " + (activity.cameraId == activity.frontCameraId ? "front" : "back")
                + (shadowOf(activity.camera).isPreviewing() ? ", previewing" : ", not previewing"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog means none has been shown and prints as "none".
        System.out.println("Dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
    }
}
