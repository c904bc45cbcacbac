/*
 * Drives the recording timer: on each Chronometer tick it computes whole seconds since startTime,
 * stops recording once the limit is reached, and otherwise blinks the recording indicator and
 * writes the elapsed time.
 */
package com.ms.engage.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.ms.engage.utils.Constants;

/**
 * Listener for the recording Chronometer that updates the timer display and stops recording
 * once the maximum duration is reached.
 */
class CameraRecordTickListener implements Chronometer.OnChronometerTickListener {
    final CameraActivity activity;
    final long startTime;
    CameraRecordTickListener(CameraActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Integer division truncates, so 2,999 ms of elapsed time counts as 2 seconds.
        activity.recordStartTime = (SystemClock.elapsedRealtime() - startTime) / 1000; // now it is in seconds

        // Seconds are turned back into milliseconds for the comparison, so the limit is three
        // times Constants.MAX_DURATION_RECORD in milliseconds.
        if ((activity.recordStartTime * 1000) >= (Constants.MAX_DURATION_RECORD * 3)) {
            activity.finishRecording();
        } else {
            // The indicator is visible on even seconds and hidden on odd ones, giving a one-second
            // blink.
            if (activity.recordStartTime % 2 == 0) {
                activity.recordingImage.setVisibility(View.VISIBLE);
            } else {
                activity.recordingImage.setVisibility(View.INVISIBLE);
            }
            // The hour part is fixed at 00; for 125 seconds this gives 00:02:05.
            String text = "00:" + String.format("%02d", activity.recordStartTime / 60) + ":" + String.format("%02d", activity.recordStartTime % 60);
            activity.recordingChronometer.setText(text);
        }

    }
}
