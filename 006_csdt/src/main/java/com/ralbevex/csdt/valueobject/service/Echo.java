/*
 * Carries a success flag, a fixed ticket and a mutable message; both factories set the message to
 * an empty string, while the public constructor leaves it null.
 */
package com.ralbevex.csdt.valueobject.service;

public class Echo {
    private boolean success;

    private final String ticket;

    private String message;

    public Echo(boolean success, String ticket) {
        this.success = success;
        this.ticket = ticket;
    }

    public static Echo successful(String ticket) {
        return Echo.create(true, ticket).message("");
    }

    public static Echo failed() {
        return Echo.create(false, "").message("");
    }

    private static Echo create(boolean success, String ticket) {
        return new Echo(success, ticket);
    }

    /**
     * Mutates this instance and returns it, so calls chain after a factory.
     */
    public Echo message(String message) {
        this.message = message;
        return this;
    }

    public boolean success() {
        return success;
    }

    public String ticket() {
        return ticket;
    }

    public String message() {
        return message;
    }

}
