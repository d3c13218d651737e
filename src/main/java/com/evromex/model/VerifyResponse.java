package com.evromex.model;

import com.squareup.moshi.Json;

public class VerifyResponse {
    /**
     * Static, so Moshi skips it, and the value is shared by all instances.
     */
    @Json(name = "error_text")
    static private String errorText;

    @Json(name = "request_id")
    private String requestId;

    private int status;

    static public String getErrorText() {
        return errorText;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatus() {
        return status;
    }
}
