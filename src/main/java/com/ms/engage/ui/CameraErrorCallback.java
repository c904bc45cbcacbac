package com.ms.engage.ui;

import android.hardware.Camera;
import android.util.Log;

/**
 * ErrorCallback that releases and re-opens the camera when it reports an error.
 */
class CameraErrorCallback implements Camera.ErrorCallback {
    /**
     * The camera reopened is the one with the id given here.
     */
    final CameraActivity activity;
    final int cameraId;
    CameraErrorCallback(CameraActivity activity, int cameraId) {
        this.activity = activity;
        this.cameraId = cameraId;
    }
    @Override
    public void onError(int error, Camera camera) {

        // Released first, because a camera cannot be opened again while held. If open throws,
        // activity.camera is cleared so the released camera is not used again.
        activity.camera.release();
        try {
            activity.camera = Camera.open(cameraId);
        } catch (Exception e) {
            activity.camera = null;
            Log.e("CameraActivity", "reopen camera failed", e);
        }
        Log.d("CameraActivity", "error camera");
    }
}
