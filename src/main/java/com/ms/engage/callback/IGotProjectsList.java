/*
 * A single callback, fired after a project list arrives, with the request type as an int.
 */
package com.ms.engage.callback;

public interface IGotProjectsList {
    void gotProjectList(int requestType);
}
