/*
 * Declares no methods, so implementing it adds no obligations or behaviour.
 */
package com.ms.engage.callback;

public interface IGotTasksList {
}
