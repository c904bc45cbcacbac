package com.ms.engage.model;

import com.ms.engage.callback.IPushListener;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

/**
 * One request to the server: the HTTP method, URL and session cookie, the request type that picks
 * its body (httpType 1: JSON by JsonEncoder, 0: legacy XML by RequestEncoder) and its decoding,
 * and who hears of the answer. Push-queue items (apiType -1) carry a push listener instead.
 */
public class Transaction extends MTransaction {
    public String cookie;
    public IPushListener pushListener;

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
                       IHttpTransactionListener listener, ICacheModifiedListener cacheModifiedListener, Object extraInfo, int httpType) {
        this.apiType = apiType;
        this.method = method;
        this.url = url;
        this.cookie = cookie;
        this.requestType = requestType;
        this.requestParam = requestParam;
        this.listener = listener;
        this.cacheModifiedListener = cacheModifiedListener;
        this.extraInfo = extraInfo;
        this.httpType = httpType;
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
                       IHttpTransactionListener listener, ICacheModifiedListener cacheModifiedListener, Object extraInfo) {
        this(apiType, method, url, cookie, requestType, requestParam, listener, cacheModifiedListener, extraInfo, 1);
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
                       IHttpTransactionListener listener, Object extraInfo, int httpType) {
        this(apiType, method, url, cookie, requestType, requestParam, listener, null, extraInfo, httpType);
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
                       IHttpTransactionListener listener, ICacheModifiedListener cacheModifiedListener, int httpType) {
        this(apiType, method, url, cookie, requestType, requestParam, listener, cacheModifiedListener, null, httpType);
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
                       IPushListener pushListener, Object extraInfo) {
        this(apiType, method, url, cookie, requestType, requestParam, null, null, extraInfo, 1);
        this.pushListener = pushListener;
    }

    /** Bookkeeping only (uploads waiting for their files): never sent. */
    public Transaction(int apiType, String[] requestParam, Object extraInfo) {
        this(apiType, null, null, null, 0, requestParam, null, null, extraInfo, 1);
    }
}
