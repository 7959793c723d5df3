/*
 * Carries an AccessResponse out of a lambda run elsewhere (such as a progress dialog's runnable)
 * to the code that started it.
 */
package com.ralbevex.csdt.server;

public class ResponseContainer<T> {

    private volatile AccessResponse<T> response;

    public void response(AccessResponse<T> response) {
        this.response = response;
    }

    public AccessResponse<T> response() {
        return response;
    }
}
