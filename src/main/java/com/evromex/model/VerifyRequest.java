package com.evromex.model;

import com.squareup.moshi.Json;

/**
 * Body of the verify "check" call: the request id from the "request" reply and the code the user
 * typed.
 */
public class VerifyRequest {
    @Json(name = "request_id")
    private final String requestId;

    private final String code;

    public VerifyRequest(String requestId, String code) {
        this.requestId = requestId;
        this.code = code;
    }
}
