/*
 * Timer task that reads an FFT capture from the visualizer on each run and sends a level to the
 * message list's amplitude handler.
 */
package com.ms.engage.ui;

import android.media.audiofx.Visualizer;
import android.os.Message;

import java.util.TimerTask;

class VisualizerLevelTask extends TimerTask {
    final MessageListRecyclerView list;
    final Visualizer visualizer;

    VisualizerLevelTask(MessageListRecyclerView messageListRecyclerView, Visualizer visualizer) {
        this.list = messageListRecyclerView;
        this.visualizer = visualizer;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        byte[] bArr = new byte[Visualizer.getMaxCaptureRate()];
        this.visualizer.getFft(bArr);
        // The level is the hypotenuse of signed FFT bytes 0 and 3. For example, bytes 3 and 4 give
        // 5, which is sent as 750.0 after scaling by 150.
        float hypot = (float) Math.sqrt(Math.pow(bArr[3], 2.0d) + Math.pow(bArr[0], 2.0d));
        Message message = new Message();
        // The value is sent as a boxed Float in obj, so the receiving handler must cast it back.
        message.obj = Float.valueOf(hypot * 150.0f);
        this.list.amplitudeHandler.sendMessage(message);
    }
}
