/*
 * ServiceException reported to the client as HTTP 400 (the request is malformed).
 */
package com.ralbevex.rest;

public class BadRequestException extends ServiceException {

    public BadRequestException(String msg) {
        super(msg);
    }

    @Override
    public int getHTTPErrorCode() {
        return 400;
    }
}
