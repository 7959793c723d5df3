/*
 * ServiceException reported to the client as HTTP 404 (the resource does not exist).
 */
package com.ralbevex.rest;

public class NotFoundException extends ServiceException {

    public NotFoundException(String msg) {
        super(msg);
    }

    @Override
    public int getHTTPErrorCode() {
        return 404;
    }
}
