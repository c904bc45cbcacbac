/*
 * Callbacks across an upload's life: start and file handled with untyped objects, success with a
 * result, failure with a reason, and cancel.
 */
package com.ms.engage.callback;

public interface IFileUploadListener {
    void OnUploadStarted(Object task, Object extra);

    void onUploadFileHandled(Object result, Object extra);

    void OnUploadSuccess(Object result);

    void OnUploadFailure(String reason);

    void OnUploadCancel();
}
