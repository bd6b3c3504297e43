/*
 * Wraps SurfaceControl for display queries and screen capture. An instance holds the
 * SurfaceControl of a view's root, or one passed in directly. Static methods read the refresh
 * rates of the internal display and capture it into Bitmaps or onto a SurfaceView.
 * drawScreenShotBitmapProx keeps static state across calls: the display token, one reused
 * Transaction and the last capture buffer, which it closes before taking the next capture.
 */
package com.talletia.shared.wrapper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceControl.DisplayCaptureArgs;
import android.view.SurfaceControl.ScreenshotHardwareBuffer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewRootImpl;

public class SurfaceControlWrapper {
    private static final String TAG = "SurfaceControlCompat";
    private static IBinder mDisplayToken = null;
    /**
     * A single Transaction reused by every drawScreenShotBitmapProx call.
     */
    private static SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    /**
     * Latest capture from drawScreenShotBitmapProx, kept so its hardware buffer can be closed at
     * the start of the next call.
     */
    static ScreenshotHardwareBuffer mScreenshotGraphicBuffer;
    final SurfaceControl mSurfaceControl;

    public SurfaceControlWrapper(View view) {
        ViewRootImpl viewRoot = view.getViewRootImpl();
        // Null when the view has no ViewRootImpl, for example when it is not attached to a window;
        // isValid then reports false.
        mSurfaceControl = viewRoot != null ? viewRoot.getSurfaceControl() : null;
    }

    public SurfaceControlWrapper(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }


    public boolean isValid() {
        return mSurfaceControl != null && mSurfaceControl.isValid();
    }

    public SurfaceControl getSurfaceControl() {
        return mSurfaceControl;
    }

    /**
     * Maps each supported mode of the internal display to its refresh rate truncated to an int, in
     * mode order: 59.94 Hz gives 59, 120.0 gives 120, and a null mode gives 0. Modes that share a
     * rate produce duplicates. Returns null when there is no token, no info or no mode list, or on
     * any exception.
     */
    public static int[] getSupportedRSS() {
        IBinder dToken = null;
        try {
            dToken = SurfaceControl.getInternalDisplayToken();
            if (dToken == null) {
                Log.i(TAG, "Failed to  get display token");
                return null;
            }

            SurfaceControl.DynamicDisplayInfo displayInfo =
                    SurfaceControl.getDynamicDisplayInfo(dToken);
            if (displayInfo != null && displayInfo.supportedDisplayModes != null) {
                int[] refreshRates = new int[displayInfo.supportedDisplayModes.length];

                for (int i = 0; i < displayInfo.supportedDisplayModes.length; i++) {
                    SurfaceControl.DisplayMode mode = displayInfo.supportedDisplayModes[i];
                    refreshRates[i] = mode != null ? (int) mode.refreshRate : 0;
                }
                return refreshRates;
            }
        } catch (Exception e) {
            Log.e(TAG, "getSupportedRSS exception:" + e.toString());
        }
        return null;
    }

    /**
     * For 90 or 270 degree rotations, swaps top with left and right with bottom in place, so width
     * and height trade places. Rect(10, 20, 110, 220), 100 wide and 200 tall, becomes Rect(20, 10,
     * 220, 110), 200 wide and 100 tall. Other rotations leave crop unchanged.
     */
    private static void rotateCropForSF(Rect crop, int rot) {
        if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) {
            int tmp = crop.top;
            crop.top = crop.left;
            crop.left = tmp;
            tmp = crop.right;
            crop.right = crop.bottom;
            crop.bottom = tmp;
        }
    }

    public static void drawScreenShotBitmapProx(SurfaceView surfaceView, int width, int height, int radius, int sizeWidth, int sizeHeight) {
        mDisplayToken = SurfaceControl.getInternalDisplayToken();
        // Half the side of the square source crop. Width 1080 and height 2400 give Rect(390, 1050,
        // 690, 1350), a 300 by 300 square at the screen centre.
        int frame = 150;
        // The corner radius is radius halved with integer division, so 5 becomes 2. apply commits
        // it before the capture.
        mTransaction.setCornerRadius(surfaceView.getSurfaceControl(), radius / 2);
        mTransaction.apply();

        Rect rect = new Rect(width / 2 - frame, height / 2 - frame, width / 2 + frame, height / 2 + frame);

        // Releases the previous capture so that at most one buffer is held between calls.
        if (mScreenshotGraphicBuffer != null && !mScreenshotGraphicBuffer.getHardwareBuffer().isClosed()) {
            mScreenshotGraphicBuffer.getHardwareBuffer().close();
        }
        // The centred crop is scaled to sizeWidth by sizeHeight, with secure and protected layers
        // included.
        DisplayCaptureArgs displayCaptureArgs =
                new DisplayCaptureArgs.Builder(mDisplayToken)
                        .setSize(sizeWidth, sizeHeight)
                        .setSourceCrop(rect)
                        .setUseIdentityTransform(false)
                        .setCaptureSecureLayers(true)
                        .setAllowProtected(true)
                        .build();
        mScreenshotGraphicBuffer = SurfaceControl.captureDisplay(displayCaptureArgs);
        if (mScreenshotGraphicBuffer != null) {
            // Queues the captured buffer, with its color space, directly onto the view's surface
            // instead of drawing a Bitmap.
            surfaceView.getHolder().getSurface().attachAndQueueBufferWithColorSpace(mScreenshotGraphicBuffer.getHardwareBuffer(), mScreenshotGraphicBuffer.getColorSpace());
        } else {
            Log.e(TAG, "drawScreenShotBitmapProx mScreenshotGraphicBuffer null");
        }
    }

    /**
     * Captures the whole internal display scaled to the crop's width and height, since no source
     * crop is set. The Bitmap is built before the capture's hardware buffer is closed. Returns
     * null if there is no display token, the capture fails or anything throws.
     */
    public static Bitmap nubiaScreenshot(Rect crop, int rotation) {
        try {
            int width = crop.width();
            int height = crop.height();
            IBinder displayToken = SurfaceControl.getInternalDisplayToken();
            if (displayToken == null) {
                Log.w(TAG,
                        "Failed to take screenshot because internal display is disconnected");
                return null;
            }
            DisplayCaptureArgs displayCaptureArgs =
                    new DisplayCaptureArgs.Builder(displayToken)
                            .setSize(width, height)
                            .build();

            final ScreenshotHardwareBuffer screenshotBuffer = SurfaceControl.captureDisplay(
                    displayCaptureArgs);
            if (screenshotBuffer == null) {
                Log.w(TAG, "Failed to take screenshot");
                return null;
            }
            Bitmap bitmap = screenshotBuffer.asBitmap();
            HardwareBuffer hardwareBuffer = screenshotBuffer.getHardwareBuffer();
            if (hardwareBuffer != null) {
                hardwareBuffer.close();
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Failed to wait for screen capture result", e);
            return null;
        }
    }

    /**
     * Captures only the crop region of the internal display and scales it to the window's size. A
     * 500 by 500 crop with a 250 by 250 window yields a half-scale Bitmap. Returns null if there
     * is no display token, the capture fails or anything throws.
     */
    public static Bitmap nubiaScreenshot(Rect window, Rect crop) {
        try {
            int width = window.width();
            int height = window.height();
            IBinder displayToken = SurfaceControl.getInternalDisplayToken();
            if (displayToken == null) {
                Log.w(TAG,
                        "Failed to take screenshot because internal display is disconnected");
                return null;
            }
            DisplayCaptureArgs displayCaptureArgs =
                    new DisplayCaptureArgs.Builder(displayToken)
                            .setSourceCrop(crop)
                            .setSize(width, height)
                            .build();

            final ScreenshotHardwareBuffer screenshotBuffer = SurfaceControl.captureDisplay(
                    displayCaptureArgs);
            if (screenshotBuffer == null) {
                Log.w(TAG, "Failed to take screenshot");
                return null;
            }
            return screenshotBuffer.asBitmap();
        } catch (Exception e) {
            Log.e(TAG, "Failed to wait for screen capture result", e);
            return null;
        }
    }
}
