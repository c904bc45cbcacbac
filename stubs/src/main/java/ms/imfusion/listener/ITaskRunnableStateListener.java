// Stand-in for ms.imfusion.listener.ITaskRunnableStateListener (the maker's library): a task that its runnable reports to.
package ms.imfusion.listener;

import android.graphics.Bitmap;

import java.net.URL;

public interface ITaskRunnableStateListener {
    void handleThreadState(Object task, int state);

    void setThread(Thread thread);

    byte[] getByteBuffer();

    void setByteBuffer(byte[] buffer);

    URL getImageURL();

    int getTargetWidth();

    int getTargetHeight();

    void setImage(Bitmap image);
}
