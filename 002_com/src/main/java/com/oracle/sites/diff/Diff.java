/*
 * One entry of a difference list: a piece of text that both texts share (NONE), that only the
 * second text has (INSERT) or that only the first text has (DELETE).
 */
package com.oracle.sites.diff;

public class Diff {

    public enum Operation {
        NONE, INSERT, DELETE
    }

    private final Operation operation;

    private String text;

    public Diff(final Operation operation, final String text) {
        this.operation = operation;
        this.text = text;
    }

    public Operation getOperation() {
        return this.operation;
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.operation + " \"" + this.text + "\"";
    }
}
