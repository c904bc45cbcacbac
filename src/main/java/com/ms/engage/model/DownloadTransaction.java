package com.ms.engage.model;

import com.ms.engage.callback.IFileDownloadListener;

/**
 * A file download (request type 284) run by DownloadFileRunnable. requestBooleanParam: [0] view
 * after download, [3] save as, [5] hide the done popup.
 */
public class DownloadTransaction extends Transaction {
    public IFileDownloadListener fileDownloadListener;
    public boolean[] requestBooleanParam;

    public DownloadTransaction(int requestType, String[] requestParam, IFileDownloadListener fileDownloadListener,
                               Object extraInfo, boolean[] requestBooleanParam) {
        super(1, requestParam, extraInfo);
        this.requestType = requestType;
        this.fileDownloadListener = fileDownloadListener;
        this.requestBooleanParam = requestBooleanParam;
    }
}
