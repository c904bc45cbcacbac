/*
 * Callbacks across a download's life: start with untyped task and extra objects, file handled,
 * file opened, success, failure with a reason, and cancel.
 */
package com.ms.engage.callback;

public interface IFileDownloadListener {
    void onDownloadStarted(Object task, Object extra);

    void onFileHandled(Object obj, String result);

    void onFileOpened();

    void OnDownloadSuccess();

    void OnDownloadFailure(String reason);

    void OnDownloadCancel();
}
