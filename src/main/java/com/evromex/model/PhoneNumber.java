package com.evromex.model;

/**
 * Body of the verify "request" call: the phone number the code is sent to.
 */
public class PhoneNumber {
    private final String number;

    public PhoneNumber(String number) {
        this.number = number;
    }
}
