/*
 * A single callback: it takes a response map with string keys and returns an MResponse.
 */
package com.ms.engage.callback;

import java.util.HashMap;

import ms.imfusion.comm.MResponse;

public interface IHttpListener {
    MResponse gotResponse(HashMap<String, Object> response);
}
