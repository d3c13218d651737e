/*
 * Numeric error codes kept as static int constants, grouped by value range (10xxx, 71xxx and
 * 99999), for comparing against codes received elsewhere.
 */
package com.evromex.config;

public final class ErrorCode {
    public static final int EMAIL_ALREADY_EXIST = 10001;
    public static final int INVALID_PASSWORD = 10002;
    public static final int VERFAIL_INVALID_EMAIL = 10020;
    public static final int EMAIL_NOT_VERIFIED = 10030;
    public static final int EMAIL_NOT_FOUND = 10050;
    public static final int EMAIL_MAX = 10110;
    public static final int INVALID_VERID = 10010;
    public static final int INVALID_NUMBER=10009;

    public static final int DELETE_NOT_ALLOWED = 71010;

    public static final int BAD_REQUEST = 99999;

}
