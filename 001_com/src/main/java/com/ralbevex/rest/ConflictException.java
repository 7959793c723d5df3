/*
 * ServiceException reported to the client as HTTP 409 (the request conflicts with the resource's
 * state).
 */
package com.ralbevex.rest;

public class ConflictException extends ServiceException {

    public ConflictException(String msg) {
        super(msg);
    }

    @Override
    public int getHTTPErrorCode() {
        return 409;
    }
}
