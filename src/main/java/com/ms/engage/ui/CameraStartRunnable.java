/*
 * Runnable that switches CameraActivity into video recording. It starts the recording timer, stops
 * audio playback, locks the screen to its current orientation, starts the MediaRecorder and then
 * sets the controls to their recording state. Because it touches views, it must run on the UI
 * thread, and the recorder must already be prepared before it runs.
 */
package com.ms.engage.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;

import java.util.Objects;

class CameraStartRunnable implements Runnable {

    /**
     * This params for the starting a timer record
     */
    final CameraActivity activity;
    /**
     * Root layout whose bounds are read once recording has started.
     */
    final View rootView;

    CameraStartRunnable(CameraActivity cameraActivity, View topLayout) {
        this.activity = cameraActivity;
        this.rootView = topLayout;
    }

    @Override
    public void run() {
        try {
            // The timer starts before the recorder, so if start() throws, the catch block has a
            // running timer to stop through stopRecording().
            CameraActivity.startRecordingTimer(this.activity);
            // Other audio playback is stopped first, so it does not play during the recording.
            AudioExoService.Companion.stopPlaying(activity._instance.get());
            int actualOrientation =
                    activity.getResources().getConfiguration().orientation;
            // The orientation is locked to the one in use now, so rotating the device cannot
            // recreate the activity mid-recording. Portrait keeps the top layout visible, while
            // any other orientation locks to user landscape and hides the top layout.
            if (actualOrientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                View ll = activity.findViewById(R.id.top_layout);
                ll.setVisibility(View.VISIBLE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                View ll = activity.findViewById(R.id.top_layout);
                ll.setVisibility(View.GONE);
            }
            // isRecording is set only after start() returns. If anything throws, the catch logs it
            // and discards the recording, which stops the timer and releases the orientation lock.
            activity.mediaRecorder.start();
            activity.isRecording = true;
            // Camera switching is turned off and hidden while the recorder runs, and flash and
            // cancel are hidden below it in the same way.
            activity.switchCameraButton.setClickable(false);
            activity.switchCameraButton.setVisibility(View.GONE);
            activity.recordingLayout.setVisibility(View.VISIBLE);
            activity.flashButton.setVisibility(View.GONE);
            // The capture button gets the start_record image to mark the recording state.
            activity.captureButton.setImageResource(R.drawable.start_record);
            activity.cancelButton.setVisibility(View.GONE);
            Rect viewRect = new Rect(rootView.getLeft(), rootView.getTop(),
                    rootView.getRight(), rootView.getBottom());
            Objects.requireNonNull(activity);

        } catch (Exception e) {
            e.printStackTrace();
            activity.stopRecording();
        }
    }

}
