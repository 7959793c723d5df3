/*
 * Thrown when a required parameter of a call or tag is missing; the message names the parameter.
 */
package com.zalralix.xcelerate.common;

/**
 * A required parameter is missing.
 */
public class MissingParameterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MissingParameterException(String message) {
        super(message);
    }
}
