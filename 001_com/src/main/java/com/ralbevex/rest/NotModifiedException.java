/*
 * ServiceException reported to the client as HTTP 304 (the resource is unchanged).
 */
package com.ralbevex.rest;

public class NotModifiedException extends ServiceException {

    public NotModifiedException(String msg) {
        super(msg);
    }

    @Override
    public int getHTTPErrorCode() {
        return 304;
    }
}
