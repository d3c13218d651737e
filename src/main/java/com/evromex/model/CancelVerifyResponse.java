/*
 * A VerifyResponse that also carries a command string, with a getter only.
 */
package com.evromex.model;

public class CancelVerifyResponse extends VerifyResponse {
    private String command;

    public String getCommand() {
        return command;
    }

}
