/*
 * Two overloads mark the UI as stale for a request type; one also passes extra data.
 */
package com.ms.engage.callback;

public interface IUIStaleListener {
    void UIStale(int requestType);

    void UIStale(int requestType, Object additionalData);
}
