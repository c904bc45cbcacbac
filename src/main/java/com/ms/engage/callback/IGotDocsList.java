/*
 * Two overloads report the status of a docs list request; one also carries a folder id.
 */
package com.ms.engage.callback;

public interface IGotDocsList {
    void gotDocsList(int requestStatus);

    void gotDocsList(int requestStatus, String folderId);
}
