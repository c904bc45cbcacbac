/*
 * A single callback, given untyped file info and a file id once an upload is done.
 */
package com.ms.engage.callback;

public interface IFileUploadStatusListener {
    void isUploadDone(Object fileInfo, Object fileId);
}
