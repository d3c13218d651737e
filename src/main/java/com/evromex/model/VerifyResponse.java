package com.evromex.model;

import com.squareup.moshi.Json;

public class VerifyResponse {
    /**
     * Error text returned by the server, read per instance by Moshi.
     */
    @Json(name = "error_text")
    private String errorText;

    @Json(name = "request_id")
    private String requestId;

    private int status;

    public String getErrorText() {
        return errorText;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatus() {
        return status;
    }
}
