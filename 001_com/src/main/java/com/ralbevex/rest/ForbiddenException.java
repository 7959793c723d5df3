/*
 * ServiceException reported to the client as HTTP 403 (the user may not do this).
 */
package com.ralbevex.rest;

public class ForbiddenException extends ServiceException {

    public ForbiddenException(String msg) {
        super(msg);
    }

    @Override
    public int getHTTPErrorCode() {
        return 403;
    }
}
