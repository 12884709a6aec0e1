/*
 * Runs the camera screen: onResume opens the selected camera, configureCamera sets flash, focus,
 * preview and picture sizes, and CameraPreview runs the preview while a GL view above it draws
 * through FilterRenderer. A press on the shoot button checks free space, may start one autofocus
 * pass, then takes a picture; savePicture hands JPEG bytes to native Capture.save, and
 * onSaveComplete handles the result and opens SavedActivity. The capturing flag spans one shot and
 * blocks clicks and new shots until a save result, camera error, failed start or the next resume
 * clears it. The camera is released in onPause and reopened in onResume, and resultReceiver
 * listens for the "callback" broadcasts that CamApplication.callback sends.
 */
package com.pelvavio.mirrors;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facewarp.funnyface.R;
import com.pelvavio.lib.Capture;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Main activity for camera capturing.
 */
public class CamActivity extends BaseActivity
    implements Camera.AutoFocusCallback, Camera.ErrorCallback, View.OnClickListener, View.OnTouchListener, Redrawable,
        FilterNavigator, ConsentListener
{
    /**
     * Display names indexed by filter id, shown by showFilterName and used in the name
     * onSaveComplete logs.
     */
    static final String[] filterNames = {
        "Mr. Big ", "Hobbit ", "Squeezer ", "Prankster ", "Melon ", "Camel ", "Joker ", "Squirrel "
    };
    /**
     * Flash modes in the order cycleFlashMode steps through them; flashIndex selects both the mode
     * here and the icon in flashIcons, so the two arrays must stay parallel and of equal length.
     */
    static final String[] flashModes = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF };
    static final int[] flashIcons = { R.drawable.flash_automatic, R.drawable.flash_on, R.drawable.flash_off };

    /**
     * True when continuous-picture focus is set; tryAutoFocus then starts no focus pass and the
     * shot is taken at once.
     */
    boolean                         focusContinuous;
    /**
     * Largest zoom step the camera reports, 0 when zoom is unsupported; set in configureCamera.
     */
    int                             maxZoom;
    /**
     * Code handed to the error dialog by showDialog, which resets it to 0; -10 is set when the
     * camera cannot be opened, -3 when storage is unavailable, -2 when free space is low.
     */
    int                             errorCode;
    /**
     * Index into flashModes and flashIcons, kept across recreation under the "flashMode" key.
     */
    int                             flashIndex;
    /**
     * Set by detectCameras to the first front-facing id; compared with cameraId to pick picture
     * size rules, mirroring and JPEG orientation.
     */
    int                             frontCameraId         = -1;  // No camera id = -1
    int                             backCameraId          = -1;
    String                          lastPath;
    /**
     * Id passed to Camera.open; restored from saved state, then replaced in onCreate by a default
     * when it matches neither detected camera.
     */
    int                             cameraId;
    /**
     * Set from the shoot press until the save result, a camera error, a failed shot start or the
     * next resume; while true, onClick and canCapture ignore input.
     */
    boolean                         capturing;
    /**
     * Tracks the focus indicator; true while an autofocus pass is pending, and canCapture refuses
     * new shots then.
     */
    boolean                         focusVisible;
    boolean                         focusSupported;
    boolean                         flashSupported;
    boolean                         landscape;
    /**
     * Read from preferences in onStart; onResume uses it for the consent shortcut and the rate
     * prompt on each twentieth launch.
     */
    int                             launchCount;
    GestureDetector                 gestureDetector;
    Timer                           timer                 = null;
    /**
     * Bytes in one NV21 preview frame, computed in configureCamera and passed to
     * CameraPreview.start.
     */
    int                             previewBufferSize;
    Handler                         handler;
    CamApplication                  app;
    String                          picturesDir;
    FrameLayout                     previewContainer;
    CameraPreview                   cameraPreview;
    GlRenderView                    glView;
    Camera.Size                     previewSize;
    Button                          shootButton;
    Button                          flashButton;
    Button                          switchCamButton;
    ImageView                       focusImage;
    Camera                          camera;
    JpegCallback                    jpegCallback;
    PostviewCallback                postviewCallback;
    PowerManager.WakeLock           wakeLock;
    ShutterHandler                  shutterCallback;
    /** Receives callbacks relayed through the application. */
    BroadcastReceiver               resultReceiver        = new CallbackReceiver(this);
    View.OnTouchListener            centerTouchListener   = new CenterTouchListener(this);

    /**
     * Picks the tallest preview size not above the screen's shorter side nor 1080, the smallest area among equal
     * heights. Falls back to the tallest supported size.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters)
    {
        DisplayMetrics    metrics = getResources().getDisplayMetrics();
        int               screenMinDim = Math.min(metrics.widthPixels, metrics.heightPixels);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Zero-height sentinels: any real size is taller, and best still at height 0 after the
        // loop means no size met the limits.
        Camera.Size       best = camera.new Size(0, 0);
        Camera.Size       max = camera.new Size(0, 0);
        int               bestArea = Integer.MAX_VALUE;

        for (Camera.Size size : sizes) {
            int area = size.width * size.height;

            // A size replaces best when it is taller and fits both the screen's shorter side and
            // 1080, or when it ties best's height with a smaller area. On a 1080x1920 screen with
            // sizes listed as 1280x720, 1920x1080, 1440x1080: 1280x720 is taken, then 1920x1080 as
            // taller, then 1440x1080 since its area 1555200 is below 2073600.
            if (size.height > best.height && size.height <= screenMinDim && size.height <= 1080
                    || size.height == best.height && area < bestArea) {
                bestArea = area;
                best = size;
            }

            if (size.height > max.height) {
                max = size;
            }
        }

        // Reached when every supported height exceeds the limits, for example a 720-wide screen
        // offering only 1080-high sizes; the tallest size is used and the event logged.
        if (best.height == 0) {
            Log.w("CamActivity", "Using max preview size");
            logIssue("max_size_preview");
            best = max;
        }
        return best;
    }

    /**
     * For front camera select the largest size near the given aspect ratio (0.1 deviation), for back camera the
     * smallest such size at least 2400 wide. Falls back to the largest supported size.
     */
    private Camera.Size choosePictureSize(Camera.Parameters parameters, float previewAspect)
    {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        // A MAX_VALUE width means nothing is chosen yet: the front branch takes the first size
        // within the aspect tolerance, the back branch's not-larger test accepts any first
        // candidate, and if it survives the loop the return falls back to largest.
        Camera.Size best = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Camera.Size largest = camera.new Size(0, 0);

        for (Camera.Size size : sizes) {
            float aspect = (float) size.width / size.height;

            if (cameraId == frontCameraId) {
                if (best.width == Integer.MAX_VALUE || (size.width > best.width && size.height > best.height) ) {
                    // The aspect must lie within 0.1 of the preview's: with a 1440x1080 preview
                    // (1.333), 4000x3000 (1.333) qualifies but 4000x2250 (1.778) does not.
                    if (aspect <= previewAspect + 0.1f && aspect >= previewAspect - 0.1f) {
                        best = size;
                    }
                }
            } else {
                // Back camera: among sizes at least 2400 wide and within the aspect tolerance, a
                // size replaces best only if it is not larger in either dimension, so 3264x2448
                // replaces 4000x3000 but not the reverse.
                if (size.width >= 2400) {
                    if (size.width <= best.width && size.height <= best.height) {
                        if (aspect <= previewAspect + 0.1f && aspect >= previewAspect - 0.1f) {
                            best = size;
                        }
                    }
                }
            }

            // Fallback tracking: replaced only by a size at least as large in both dimensions.
            if (size.width >= largest.width && size.height >= largest.height) {
                largest = size;
            }
        }

        return best.width != Integer.MAX_VALUE ? best : largest;
    }

    /**
     * Path passed to Capture.save as previewPath and later to SavedActivity, which decodes an
     * image from it.
     */
    private String previewImagePath()
    {
        // Intermediate file is in app's working data folder.
        return String.format("%s/%s", getDir("work", MODE_PRIVATE).getAbsolutePath(), "preview.jpg");
    }

    /**
     * Sets flash, preview size, NV21 format, focus mode, picture size and JPEG quality in one
     * setParameters call, then reads the parameters back for the zoom range. Must run on an opened
     * camera before the preview starts; the three support flags are reset first so values from a
     * previously opened camera do not carry over.
     */
    private void configureCamera()
    {
        Camera.Parameters params = camera.getParameters();

        flashSupported = focusSupported = focusContinuous = false;

        List<String> modes = params.getSupportedFlashModes();

        // Flash is offered when all three cycled modes exist, since cycleFlashMode steps through
        // each; the saved flashIndex is applied right away.
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF) &&
                modes.contains(Camera.Parameters.FLASH_MODE_AUTO) && modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            flashSupported = true;
            params.setFlashMode(flashModes[flashIndex]);
        }

        previewSize = choosePreviewSize(params);
        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPreviewFormat(ImageFormat.NV21);

        List<String> focusModes = params.getSupportedFocusModes();

        if (focusModes != null) {
            // Continuous-picture focus is preferred; plain auto focus is the fallback, which makes
            // tryAutoFocus run a focus pass before each shot.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                focusSupported = true;
                focusContinuous = true;
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                focusSupported = true;
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        // The picture size follows the chosen preview's aspect, for example 1440/1080 = 1.333.
        Camera.Size size = choosePictureSize(params, (float) previewSize.width / previewSize.height);

        params.setPictureSize(size.width, size.height);
        params.setJpegQuality(90);
        camera.setParameters(params);
        maxZoom = 0;

        // Parameters are read again after the set so the zoom range reflects what the camera
        // accepted.
        Camera.Parameters otherParams = camera.getParameters();

        if (otherParams.isZoomSupported()) {
            maxZoom = otherParams.getMaxZoom();
            camera.setParameters(otherParams);
        }
        // NV21 uses 12 bits per pixel, so a 1440x1080 preview needs 12*1440*1080/8 = 2332800 bytes
        // per frame.
        previewBufferSize = ImageFormat.getBitsPerPixel(ImageFormat.NV21) * previewSize.width * previewSize.height / 8;
    }

    @Override
    void resizeContainers()
    {
        // Sizes the preview container to a 3:4 width-to-height box in the height left between the
        // top and bottom bars, publishes that size to ScreenMetrics, and gives the centre overlay
        // the same size.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        try {
            FrameLayout.LayoutParams pl = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
            RelativeLayout.LayoutParams pt = (RelativeLayout.LayoutParams) findViewById(R.id.top_container).getLayoutParams();
            RelativeLayout.LayoutParams pb = (RelativeLayout.LayoutParams) findViewById(R.id.bottom_container).getLayoutParams();
            // Height between the bars; for example a 1920-high screen with bars of 200 and 300
            // leaves 1420.
            int overlayHeight = dm.heightPixels - pt.height - pb.height;

            // Try to fill the screen.
            if (overlayHeight < dm.widthPixels * 4 / 3) {
                // Height governs when the free height is below a full-width 3:4 box: 1420 on a
                // 1080-wide screen, which would need 1440, gives 1065x1420; otherwise the box is
                // full width, 1080x1440.
                pl.width = overlayHeight * 3 / 4;
                pl.height = overlayHeight;
            } else {
                pl.width = dm.widthPixels;
                pl.height = dm.widthPixels * 4 / 3;
            }
            // Stored so savePicture can pass the on-screen preview size to Capture.save.
            ScreenMetrics.getInstance().previewWidth = pl.width;
            ScreenMetrics.getInstance().previewHeight = pl.height;
            previewContainer.setLayoutParams(pl);

            RelativeLayout co = findViewById(R.id.center_overlay_container);
            FrameLayout.LayoutParams cl = (FrameLayout.LayoutParams) co.getLayoutParams();

            cl.width = pl.width;
            cl.height = pl.height;
            co.setLayoutParams(cl);
        }
        catch (Exception e) {
            // Layout params of another type or a missing view end here, and the containers keep
            // their previous size.
            Log.e("CamActivity", "resizeContainers", e);
        }
    }

    /**
     * Shows the non-cancellable progress dialog and hands the JPEG bytes to native Capture.save
     * with a timestamped path, the JPEG orientation, mirroring for the front camera and the
     * preview file path and size; onSaveComplete later dismisses the dialog.
     */
    void savePicture(byte[] data)
    {
        showDialog("progress");

        // mkdirs does nothing when the folder already exists, so running this before each save
        // costs nothing extra.
        new File(picturesDir).mkdirs();

        String fileName = DateFormats.FILE_NAME.format(new Date());
        String fullPath = String.format("%s/%s.jpg", picturesDir, fileName);

        getDir("work", MODE_PRIVATE).mkdirs();

        boolean isFront = cameraId == frontCameraId;

        Capture.save(data, fullPath, getJpegOrientation(), isFront, previewImagePath(),
                ScreenMetrics.getInstance().previewWidth, ScreenMetrics.getInstance().previewHeight);
        glView.requestRender();
    }

    /**
     * Result 0 means success: the file is registered with the media scanner, kept in lastPath,
     * opened in SavedActivity and logged under a name such as "2-Squeezer " for filter 2. Any
     * other result shows the save error. Both paths clear capturing so the next shot is allowed.
     */
    void onSaveComplete(int result, int filterId, String fullPath)
    {
        dismissDialog("progress");

        if (result != 0) {
            showMessage(R.string.msg_save_error);
        } else {
            app.scan(fullPath);
            lastPath = fullPath;
            openSavedScreen(fullPath, previewImagePath());

            String name = String.format("%d-%s", filterId, filterNames[filterId]);
            logFilter(name);
        }
        capturing = false;
    }

    /**
     * Keeps focusVisible and the indicator in step; canCapture reads the flag.
     */
    void setFocusVisible(boolean visible)
    {
        focusVisible = visible;
        focusImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes this activity the button's click handler, so onClick dispatches by view id.
     */
    Button findButton(int id)
    {
        Button b = findViewById(id);

        b.setOnClickListener(this);
        return b;
    }

    void openSavedScreen(String fullPath, String previewPath)
    {
        Intent shareIntent = new Intent(this, SavedActivity.class);
        Bundle args = new Bundle();

        args.putString("fullPath", fullPath);
        args.putString("previewPath", previewPath);
        shareIntent.putExtras(args);
        startActivity(shareIntent);
    }

    public void showFilterName(int filterId)
    {
        // Ids at or beyond the name table leave the label unchanged.
        if (filterId < filterNames.length) {
            String filterName = filterNames[filterId];
            TextView name = findViewById(R.id.filter_name);

            name.setText(filterName);
        }
    }

    @Override
    void dismissDialog(String tag)
    {
        // Finds the dialog by the tag showDialog used; a missing tag does nothing, and dismissing
        // with state loss allowed avoids the exception dismiss would throw after state has been
        // saved.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);

        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    boolean isMirrored(int camId)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();

        Camera.getCameraInfo(camId, info);

        // True for a back camera mounted at 270 degrees or a front camera at 90;
        // getJpegOrientation then uses 360 minus its default angle.
        return (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && info.orientation == 270) ||
                (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 90);
    }

    @Override
    public void onConsentChoice(int choice)
    {
        // 1 allows sharing and builds the UI, 2 closes the activity, 3 opens the privacy URL
        // without changing preferences; other values are ignored.
        switch (choice) {
        case 1:
            app.getPreferences().setShareAllowed(true);
            prepareUi();
            break;
        case 2:
            finish();
            break;
        case 3:
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.url_privacy))));
            break;
        default:
            break;
        }
    }

    void showDialog(String dialogType)
    {
        // Creates the fragment for the type and shows it under that same tag, which dismissDialog
        // uses to find it; the error dialog receives errorCode, which is then reset to 0, and an
        // unknown type shows nothing.
        DialogFragment f = null;
        Bundle args = null;

        if(dialogType == "progress") {
            f = new ProgressFragment();
            f.setCancelable(false);
        } else if(dialogType == "error") {
            f = new ErrorDialog();
            args = new Bundle();
            args.putInt("error", errorCode);
            errorCode = 0;
        } else if(dialogType == "rate") {
            f = new RateDialog();
        } else if(dialogType == "consent") {
            f = new ConsentDialog();
        }

        if (f != null) {
            if (args != null) {
                f.setArguments(args);
            }
            f.show(getFragmentManager(), dialogType);
        }
    }

    /**
     * Called from onCreate when consent was asked before, and from the consent paths in onResume
     * and onConsentChoice.
     */
    void prepareUi()
    {
        initServices();
        initViews();
    }

    int getJpegOrientation()
    {
        // Defaults to 270 for the front camera and 90 for others; a mirrored sensor flips it, so a
        // front camera mounted at 90 gets 360-270 = 90 and a back camera mounted at 270 gets 270.
        int angle = cameraId == frontCameraId ? 270 : 90;

        angle = isMirrored(cameraId) ? 360 - angle : angle;
        return angle;
    }

    /**
     * Opens cameraId, configures it, sets the flash button's visibility from flashSupported,
     * resizes the containers and starts CameraPreview with the frame buffer size and preview size
     * from configureCamera. A failed open shows error -10; a failed preview start is logged only.
     */
    void startPreview()
    {
        camera = openCamera();

        if (camera != null) {
            configureCamera();
            camera.setErrorCallback(this);
            flashButton.setVisibility(flashSupported ? View.VISIBLE : View.GONE);
            resizeContainers();

            try {
                cameraPreview.setFrontFacing(cameraId == frontCameraId);
                cameraPreview.setOrientation(getJpegOrientation());
                cameraPreview.start(camera, previewBufferSize, previewSize);
            } catch (Exception pe) {
                Log.e("CamActivity", "Unable to start camera preview", pe);
            }
        } else {
            errorCode = -10;
            showDialog("error");
        }
    }

    /**
     * Stops the preview first, then releases and clears camera; with camera already null only the
     * preview stop runs.
     */
    void releaseCamera()
    {
        cameraPreview.stop();

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * cameraId must be changed before this call, since startPreview opens whatever id it holds.
     */
    void restartCamera()
    {
        releaseCamera();
        startPreview();
    }

    /**
     * Refuses while a shot or focus pass is in progress. With free space below 5.0 in the units
     * DeviceUtil.getFreeSpace reports, it shows error -3 when storage is missing, otherwise -2.
     */
    boolean canCapture()
    {
        boolean canCapture = false;

        if (capturing || focusVisible) {
            // Ignore, don't interrupt ongoing picture taking.
        } else if (DeviceUtil.getFreeSpace() < 5.0f) {
            if (!DeviceUtil.isStorageAvailable()) {
                errorCode = -3;
            } else {
                errorCode = -2;
            }
            showDialog("error");
        } else {
            canCapture = true;
        }
        return canCapture;
    }

    /**
     * Marks capturing, then shoots at once unless a focus pass was started, in which case
     * onAutoFocus takes the shot. With continuous focus tryAutoFocus returns false, so the picture
     * is taken immediately; capturing is cleared when the shot cannot start.
     */
    void takePictureIfReady()
    {
        capturing = true;

        if (!focusSupported) {
            if (!takePicture()) {
                capturing = false;
            }
        } else {
            if(!tryAutoFocus()) {
                if (!takePicture()) {
                    capturing = false;
                }
            }
        }
    }

    /**
     * Starts one focus pass when plain auto focus is set and the preview runs, and shows the
     * indicator; returns false when nothing was started so the caller shoots directly.
     */
    boolean tryAutoFocus()
    {
        boolean sent = false;

        if (camera != null && cameraPreview.isRunning() && focusSupported && !focusContinuous) {
            try {
                camera.autoFocus(this);
                setFocusVisible(true);
                sent = true;
            } catch (Exception ae) {
                Log.e("CamActivity", "Autofocus failed", ae);
            }
        }

        return sent;
    }

    /**
     * Prepares the preview for capture, then starts the shot with shutter, postview and JPEG
     * callbacks; an exception from the camera leaves started false so callers clear capturing.
     */
    boolean takePicture()
    {
        boolean started = false;

        if (camera != null) {
            try {
                cameraPreview.prepareCapture();
                camera.takePicture(shutterCallback, null, postviewCallback, jpegCallback);
                started = true;
            } catch (Exception e) {
                // Failure is reported through the return value.
            }
        }
        return started;
    }

    /**
     * Derives the device's natural orientation: landscape when the display is wide at 0 or 180
     * degrees rotation, or tall at 90 or 270; a 1920x1080 display at ROTATION_0 counts as
     * landscape.
     */
    boolean isDeviceLandscape()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && width >= height) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width <= height);
    }

    /**
     * Records the first back-facing and first front-facing ids; the < 0 tests stop later cameras
     * of the same facing from replacing them, and a facing that is absent stays -1.
     */
    void detectCameras()
    {
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) {
                backCameraId = camIdx;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) {
                frontCameraId = camIdx;
            }
        }
    }

    /**
     * Returns null instead of throwing when Camera.open fails, which startPreview turns into error
     * -10.
     */
    Camera openCamera()
    {
        Camera newCamera = null;

        try {
            newCamera = Camera.open(cameraId);
        } catch (Exception ce) {
            Log.e("CamActivity", "Camera.open", ce);
        }
        return newCamera;
    }

    /**
     * Steps auto, on, off and wraps from index 2 back to 0, updating the mode, the button icon and
     * the camera parameters; a failure is logged.
     */
    void cycleFlashMode()
    {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                Resources resources = getResources();

                flashIndex++;

                if (flashIndex >= flashModes.length) {
                    flashIndex = 0;
                }

                parameters.setFlashMode(flashModes[flashIndex]);
                flashButton.setBackgroundDrawable(resources.getDrawable(flashIcons[flashIndex]));
                camera.setParameters(parameters);
            }
        } catch (Exception fe) {
            Log.e("CamActivity", "setFlashMode", fe);
        }
    }

    /**
     * Marks rating done before opening the store page, which stops the periodic prompt in
     * onResume.
     */
    void openMarketRating()
    {
        app.getPreferences().setRateDone(true);
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.market_url))));
    }

    /**
     * Sets the same flag as openMarketRating without opening the store.
     */
    void disableRatePrompts()
    {
        app.getPreferences().setRateDone(true);
    }

    /**
     * Hides the indicator and, if a shot is pending, takes it whether focus succeeded or not;
     * capturing is cleared when the shot cannot start.
     */
    @Override
    public void onAutoFocus(boolean success, Camera ignore)
    {
        setFocusVisible(false);

        // Try to ignore  multiple focus calls
        if (capturing) {
            if (!takePicture()) {
                capturing = false;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Ignored without an open camera or during a shot. next and prev step the native filter by
        // +1 or -1, flash cycles modes when supported, and switch_cam toggles between the front
        // and back ids and reopens the camera.
        if(camera != null && !capturing) {
            final int id = view.getId();

            if (id == R.id.next || id == R.id.prev) {
                Capture.next(id == R.id.next ? 1 : -1);
            } else if (id == R.id.flash && flashSupported) {
                cycleFlashMode();
            } else if (id == R.id.switch_cam) {
                cameraId = cameraId == frontCameraId ? backCameraId : frontCameraId;
                setFocusVisible(false);
                restartCamera();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Restores lastPath, camera id and flash index, creates callbacks and services, binds the
        // buttons, detects cameras and picks a default, then adds the camera preview and, above
        // it, the GL view to the preview container.
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            lastPath = savedInstanceState.getString("lastPath");
            cameraId = savedInstanceState.getInt("camId");
            flashIndex = savedInstanceState.getInt("flashMode");
        }

        app = CamApplication.getInstance();
        handler = new Handler();
        jpegCallback = new JpegCallback(this);
        postviewCallback = new PostviewCallback(this);
        shutterCallback = new ShutterHandler(this);
        timer = new Timer();
        picturesDir = DeviceUtil.getPicturesDir();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "CamActivity");
        setContentView(R.layout.main);
        shootButton = findViewById(R.id.shoot);
        shootButton.setOnTouchListener(this);
        flashButton = findButton(R.id.flash);
        findButton(R.id.next);
        findButton(R.id.prev);
        // flashIndex is restored above, so the icon matches the mode configureCamera will apply.
        flashButton.setBackgroundDrawable(getResources().getDrawable(flashIcons[flashIndex]));
        switchCamButton = findButton(R.id.switch_cam);
        focusImage = findViewById(R.id.focus);
        previewContainer = findViewById(R.id.preview_container);
        landscape = isDeviceLandscape();
        detectCameras();

        // Camera switching is made visible when both facings exist.
        if (backCameraId >= 0 && frontCameraId >= 0) {
            switchCamButton.setVisibility(View.VISIBLE);
        }

        // Select default camera if something changed in-between.
        if (savedInstanceState == null ||
                cameraId != backCameraId && cameraId != frontCameraId) {
            // Start with front camera by default.
            if (frontCameraId >= 0) {
                cameraId = frontCameraId;
            } else if (backCameraId >= 0) {
                cameraId = backCameraId;
            }
        }

        if (!DeviceUtil.isStorageAvailable()) {
            errorCode = -3;
            showDialog("error");
        }

        // Create the preview view and add it to the preview container.
        cameraPreview = new CameraPreview(this, this);
        previewContainer.addView(cameraPreview);

        ScreenMetrics.getInstance().densityDpi = getResources().getDisplayMetrics().densityDpi;

        glView = new GlRenderView(this, new FilterRenderer());
        previewContainer.addView(glView);

        // Matches the action CamApplication.callback broadcasts; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("callback"));
        gestureDetector = new GestureDetector(this, new GestureListener(this, this));
        findViewById(R.id.center_overlay_container).setOnTouchListener(centerTouchListener);
        showFilterName(FilterPrefs.getCurrentFilter());

        // On first run the UI waits for the consent path in onResume.
        if (app.getPreferences().isConsentAsked()) {
            prepareUi();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Undoes onCreate: the receiver, the timer and a still-held wake lock are released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onError(int error, Camera ignore)
    {
        // A camera error during a shot reports a save failure and frees the shoot button; errors
        // at other times are logged only.
        Log.e("CamActivity", String.format("Camera error %d", error));

        if (capturing) {
            showMessage(R.string.msg_save_error);
            capturing = false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Because the Camera object is a shared resource and is not released in
        // its lifecycle, we must be sure to release it here.
        releaseCamera();
        wakeLock.release();
        glView.onPause();
    }

    @Override
    protected void onResume()
    {
        // Clears any unfinished shot, reopens the camera, keeps the screen on and resumes GL
        // drawing, then picks one prompt: the consent flow while consent was never asked, the rate
        // dialog on qualifying launches, otherwise afterResume.
        super.onResume();

        // Dismiss the in-progress dialog if logic flow has
        // returned here from the viewer (without saving).
        dismissDialog("progress");
        capturing = false;
        setFocusVisible(false);
        startPreview();
        // Avoid screen going to sleep while camera is running
        wakeLock.acquire();
        glView.onResume();

        AppPreferences preferences = app.getPreferences();

        if (!preferences.isConsentAsked()) {
            // Consent is skipped when sharing was already allowed after more than one launch or
            // when RatingHelper reports none is needed; setConsentAsked runs in both cases, so the
            // consent flow does not repeat on the next resume.
            if ((launchCount > 1 && preferences.isShareAllowed() ) || !RatingHelper.needsConsent(this)) {
                preferences.setShareAllowed(true);
                prepareUi();
            } else {
                showDialog("consent");
            }

            preferences.setConsentAsked(true);
        } else if (launchCount > 0 && !preferences.isRateDone() && launchCount % 20 == 0) {
            showDialog("rate");
        } else {
            afterResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Keys must match those read in onCreate.
        savedInstanceState.putString("lastPath", lastPath);
        savedInstanceState.putInt("camId", cameraId);
        savedInstanceState.putInt("flashMode", flashIndex);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        launchCount = app.getPreferences().getLaunchCount();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev)
    {
        // Starts a shot on finger down rather than release and sets the pressed state by hand;
        // returning false lets the button's own touch handling run as well.
        final int action = ev.getAction();

        if (camera != null) {
            if (view == shootButton) {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    shootButton.setPressed(true);

                    if (canCapture()) {
                        takePictureIfReady();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    shootButton.setPressed(false);
                    break;
                default:
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void requestRedraw()
    {
        // Lets views holding this activity as Redrawable ask for one GL frame.
        glView.requestRender();
    }

    @Override
    public void nextFilter()
    {
        // Filter navigation maps onto the native filter step, as the next and prev buttons do.
        Capture.next(1);
    }

    @Override
    public void previousFilter()
    {
        Capture.next(-1);
    }
}
