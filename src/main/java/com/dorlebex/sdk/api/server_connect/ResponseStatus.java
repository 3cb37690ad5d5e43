/*
 * Mutable holder for the success flag and the message or error code of a reply, filled through its
 * setters; a new instance reports false and null until they are called.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * The status part of a server reply: whether the call succeeded, and the server's message or error
 * code (null when the reply had none).
 */
public class ResponseStatus {

    private boolean isSuccessful;
    private String errorCode;

    public ResponseStatus() {
    }

    public boolean getIsSuccessful() {
        return isSuccessful;
    }

    public void setIsSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
