/*
 * ServiceException reported to the client as HTTP 405 (the method is not allowed on the resource).
 */
package com.ralbevex.rest;

public class OperationNotAllowedException extends ServiceException {

    public OperationNotAllowedException(String msg) {
        super(msg);
    }

    @Override
    public int getHTTPErrorCode() {
        return 405;
    }
}
