package com.ms.engage.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import ms.imfusion.listener.ITaskRunnableStateListener;

/**
 * Fetches the task's image bytes over HTTP when the task holds none, then decodes them into a
 * bitmap downsampled toward at most 300x300. Whatever path run() exits by, the finally block
 * reports one outcome to the listener and detaches this thread.
 */
public class DownloadProfileRunnable implements Runnable
{
    final ITaskRunnableStateListener listener;

    public DownloadProfileRunnable(final ITaskRunnableStateListener downloaderTask)
    {
        listener = downloaderTask;
    }

    @Override
    public void run()
    {
        // Registers the worker thread so the task can interrupt it. The finally block clears it
        // again.
        listener.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        /*
         * Gets the image task from the incoming Task object.
         */
        final ITaskRunnableStateListener localTask = listener;
        // A buffer the task already holds skips the network fetch and goes straight to decoding.
        byte[] imageBuffer = localTask.getByteBuffer();

        Bitmap bitmap = null;
        InputStream byteStream = null;
        HttpURLConnection urlConn = null;
        try
        {
            // Interruption is polled between stages. Thread.interrupted() clears the flag, so each
            // check consumes a pending interrupt.
            if (Thread.interrupted())
            {
                throw new InterruptedException();
            }
            if (imageBuffer == null)
            {
                localTask.handleThreadState(localTask, 11);
                byteStream = null;

                try
                {
                    /*
                     * Connects to the image URL
                     */
                    urlConn = (HttpURLConnection) localTask.getImageURL().openConnection();
                    String urlStr = localTask.getImageURL().toString();
                    // Only URLs containing "/media" get the session cookie. Every request gets the
                    // User-Agent.
                    if (urlStr.contains("/media"))
                    {
                        String cookie = "_felix_session_id=" + Engage.sessionId;
                        if (!urlStr.contains("_felix_session_id") && !urlStr.contains("?"))
                        {

                        }
                        urlConn.setRequestProperty("Cookie", cookie);
                    }
                    urlConn.setRequestProperty("User-Agent", Constants.USER_AGENT);
                    /*
                     * If this thread was interrupted while waiting for the
                     * connection to open, ends by throwing an exception.
                     */

                    if (Thread.interrupted())
                    {
                        throw new InterruptedException();
                    }
                    // For an HTTP error status this throws IOException. That is caught below,
                    // imageBuffer stays null, and the finally block reports 10.
                    byteStream = urlConn.getInputStream();

                    /*
                     * If this thread was interrupted while waiting for the
                     * stream to open, throws an exception.
                     */

                    if (Thread.interrupted())
                    {
                        throw new InterruptedException();
                    }
                    /*
                     * Starts with a single byte array that is 2 KB in size.
                     * When it's totally filled, grows the array by another 2 KB.
                     */
                    int imgSize = 1 << 11;
                    urlConn.getContentLength();

                    // Invariant of the loop: totalBytes + initReadLength == byteBuffer.length. For
                    // a 5000-byte body the buffer grows 2048 -> 4096 -> 6144 and ends with
                    // totalBytes 5000 and 1144 bytes unused.
                    byte[] byteBuffer = new byte[imgSize];
                    int initReadLength = imgSize;
                    int totalBytes = 0;
                    int lastReadBytes = 0;
                    while (true)
                    {
                        // A read of length 0 would return 0 without progress, so a full buffer is
                        // grown first.
                        if (initReadLength > 0)
                        {
                            /*
                             * Does a read. If there's no more data to load, the
                             * method returns -1.
                             */
                            lastReadBytes = byteStream.read(byteBuffer, totalBytes, initReadLength);
                            /*
                             * Exits the loop when the end of the stream is
                             * reached
                             */
                            if (lastReadBytes < 0)
                            {
                                break;
                            }
                            /*
                             * Increases sizeRemaining by the negative of
                             * bytesRead. This actually reduces the amount
                             * remaining.
                             */
                            initReadLength = initReadLength - lastReadBytes;
                            /*
                             * Increments totalBytes by the number of bytes read
                             * during this pass.
                             */
                            totalBytes += lastReadBytes;
                            /*
                             * Tests if the thread has been interrupted. If so,
                             * throws an exception.
                             */
                            if (Thread.interrupted())
                            {
                                throw new InterruptedException();
                            }
                        }
                        else
                        {
                            /*
                             * If the byte array for this task is full,
                             * creates a new array that's the combined size of
                             * the existing buffer and the next increment
                             */
                            byte[] expandedBuffer = new byte[byteBuffer.length + (1 << 11)];
                            /*
                             * Copies the original buffer into the new one
                             */
                            System.arraycopy(byteBuffer, 0, expandedBuffer, 0, byteBuffer.length);
                            /*
                             * Stores expandedBuffer in byteBuffer
                             */
                            byteBuffer = expandedBuffer;
                            /*
                             * Resets initReadLength to the size of the increment
                             */
                            initReadLength = imgSize;
                        }
                    }
                    /*
                     * When finished reading the stream, copies totalBytes
                     * bytes from the raw task buffer to imageBuffer
                     */
                    imageBuffer = new byte[totalBytes];
                    // Trims the array to exactly totalBytes. An empty body gives a zero-length,
                    // non-null array; it still goes to decoding and ends reported as 6.
                    System.arraycopy(byteBuffer, 0,
                            imageBuffer, 0, totalBytes);
                    /*
                     * Throws an exception if the thread was interrupted
                     */

                    if (Thread.interrupted())
                    {
                        throw new InterruptedException();
                    }
                }
                catch (final IOException ioE)
                {
                    // The exception is swallowed here. imageBuffer is still null, so the outcome
                    // is reported as 10.
                    ioE.printStackTrace();
                }
                /*
                 * Closes the input stream if it was opened.
                 */
                finally
                {
                    if (null != byteStream)
                    {
                        try
                        {
                            byteStream.close();
                        }
                        catch (final Exception ignored)
                        {
                        }
                    }
                }
            }

            /*
             * Decodes only when image data is available.
             */
            if (imageBuffer != null)
            {
                // Stores the bytes on the task before decoding, so a later run finds them through
                // getByteBuffer() and skips the download.
                localTask.setByteBuffer(imageBuffer);
                localTask.handleThreadState(localTask, 5);
                // Targets are expected to be positive. A zero target makes the divisions below
                // throw, which ends in the outer catch and is reported as 6.
                int maxImageWidth = localTask.getTargetWidth();
                if (maxImageWidth > 300)
                {
                    maxImageWidth = 300;
                }
                int maxImageHeight = localTask.getTargetHeight();
                if (maxImageHeight > 300)
                {
                    maxImageHeight = 300;
                }

                if (Thread.interrupted())
                {
                    // The failure is reported in the finally block.
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass only fills outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                options.inMutable = true;
                BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length, options);
                int currentHeight = options.outHeight / maxImageHeight;
                int currentWidth = options.outWidth / maxImageWidth;
                int inSampleSize = 1;

                // Doubles inSampleSize while both halved sides still reach the cap, stopping
                // before either would fall below it. For 1200x900 with a 300x300 cap it ends at 2,
                // which decodes to about 600x450.
                while (options.outWidth / inSampleSize / 2 >= maxImageWidth && options.outHeight / inSampleSize / 2 >= maxImageHeight)
                {
                    inSampleSize = inSampleSize * 2;
                }

                if (inSampleSize > 1)
                {
                    options.inSampleSize = inSampleSize;
                }

                if (Thread.interrupted())
                {
                    // The failure is reported in the finally block.
                    return;
                }
                // The second pass decodes pixels at the computed sample size.
                options.inJustDecodeBounds = false;
                // A Throwable from decoding, such as OutOfMemoryError, is caught here and never
                // reaches the outer catch(Exception). A gc hint and a 250 ms pause come before the
                // next attempt.
                for (int attemptNumber = 0; attemptNumber < 2; ++attemptNumber)
                {
                    try
                    {
                        bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length, options);
                    }
                    catch (Throwable e)
                    {
                        Log.e("DownloadProfileRunnable", "Out of memory in decode stage. Throttling.");
                        System.gc();
                        if (Thread.interrupted())
                            break;
                        try
                        {
                            Thread.sleep(250);
                        }
                        catch (InterruptedException eInterupted)
                        {
                            // The interrupted sleep has already cleared the flag, so retrying
                            // stops here.
                            break;
                        }
                    }
                }
            }
            else
            {
                // The failed download is reported in the finally block.
                return;
            }
        }
        catch (final Exception ignored)
        {
            // The outcome is reported in the finally block.
        }
        finally
        {
            /*
             * Reports the outcome: 10 when no data is available, 6 when no
             * bitmap was decoded, 7 once the decoded image is set.
             */
            if (imageBuffer != null)
            {
                if (bitmap == null)
                {
                    localTask.handleThreadState(localTask, 6);
                }
                else
                {
                    localTask.setImage(bitmap);
                    localTask.handleThreadState(localTask, 7);
                }
            }
            else
            {
                localTask.handleThreadState(localTask, 10);
            }
            // Detaches the thread, so the task no longer interrupts it after this run.
            listener.setThread(null);
            // Clears any leftover interrupt so it cannot carry into the next work this thread
            // runs.
            Thread.interrupted();
        }
    }
}
