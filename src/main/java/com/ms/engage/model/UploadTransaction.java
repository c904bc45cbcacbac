package com.ms.engage.model;

import com.ms.engage.callback.IFileUploadListener;

/** A file upload (request type 32) run by UploadFileRunnable: {url, local path, boundary, file name}. */
public class UploadTransaction extends Transaction {
    public IFileUploadListener fileUploadListener;

    public UploadTransaction(int requestType, String[] requestParam, IFileUploadListener fileUploadListener, Object extraInfo) {
        super(1, requestParam, extraInfo);
        this.requestType = requestType;
        this.fileUploadListener = fileUploadListener;
    }
}
