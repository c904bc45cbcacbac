/*
 * Ties a camera to the holder of a given SurfaceView and starts or stops its preview as that
 * surface is created, changed and destroyed. The camera field and the surfaceReady flag are the
 * shared state: setCamera starts the preview at once only if the surface already exists, and
 * otherwise surfaceCreated starts it later, so either call order ends with a running preview. The
 * flash helpers read the camera's supported modes before changing anything.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Shows a camera's preview on a surface of the screen and keeps it running while the surface
 * lives. It also sets the camera's flash mode.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    private final SurfaceHolder holder;
    private Camera camera;
    /**
     * True from surfaceCreated until surfaceDestroyed; setCamera reads it to decide whether the
     * preview can start now.
     */
    private boolean surfaceReady;

    /**
     * The callback is registered here, so surface events reach this view from construction on;
     * removeCallback and addCallback detach and reattach it.
     */
    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public void addCallback() {
        holder.addCallback(this);
    }

    public void removeCallback() {
        holder.removeCallback(this);
    }

    public void setCamera(Camera camera, Activity activity, int displayOrientation) {
        this.camera = camera;
        // A null camera is still stored, which makes hasFlash, resetCameraParams and the surface
        // callbacks skip all camera work.
        if (camera == null)
            return;
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Focus changes only when the camera lists continuous-picture focus; otherwise the
        // parameters are left as they are.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        if (surfaceReady)
            startPreview();
        requestLayout();
    }

    /**
     * Switches the preview to another camera, e.g. from the back to the front one.
     */
    public void refreshCamera(Camera camera, Activity activity, int displayOrientation) {
        // Only a different camera has its old preview stopped; a failure there is logged and
        // ignored so the switch still goes ahead.
        if (this.camera != null && this.camera != camera) {
            try {
                this.camera.stopPreview();
            } catch (RuntimeException e) {
                Log.d(TAG, "stopPreview: " + e.getMessage());
            }
        }
        setCamera(camera, activity, displayOrientation);
    }

    public boolean hasFlash() {
        if (camera == null)
            return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // A null mode list, as on a camera without flash, gives false.
        return modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON) || modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    /**
     * Sets the flash mode, when the camera supports it.
     */
    public void resetCameraParams(String flashMode) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // An unsupported mode is silently ignored, e.g. asking for torch when only off is listed
        // leaves the flash unchanged.
        if (modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        try {
            // The display is set before starting; failures are logged, not thrown, so callers see
            // no error.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The preview is stopped and restarted so it follows the surface's new size or format.
        if (camera == null || surfaceHolder.getSurface() == null)
            return;
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.d(TAG, "stopPreview: " + e.getMessage());
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.d(TAG, "stopPreview: " + e.getMessage());
            }
        }
    }

    /**
     * Left empty because the preview is drawn on the SurfaceView passed in, not on children of
     * this group.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
