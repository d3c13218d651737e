package com.evromex.model;

/**
 * Reply of the verify "check" call: the request id and status of VerifyResponse, where status 0
 * means the code matched.
 */
public class CheckVerifyResponse extends VerifyResponse {
}
