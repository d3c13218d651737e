package com.evromex.model;

import com.squareup.moshi.Json;

/**
 * Body of the verify "cancel" call: the request id from the "request" reply.
 */
public class RequestId {
    @Json(name = "request_id")
    private final String requestId;

    public RequestId(String requestId) {
        this.requestId = requestId;
    }
}
