/*
 * Plain holder that pairs a ResponseStatus with an untyped payload; both start null, and a reader
 * must cast data to whatever type the producing call put there.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * A parsed server reply: its status and the data it carries.
 */
public class ResultData {

    private ResponseStatus responseStatus;
    private Object data;

    public ResultData() {
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
