/*
 * One default argument of a pagelet: a name and a value. Two parameters are equal when both the
 * name and the value are.
 */
package com.ralbevex.csdt.valueobject.service;

import java.util.Objects;

public class PageletParameter {

    private final String name;
    private final String value;

    private PageletParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static PageletParameter create(String name, String value) {
        return new PageletParameter(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PageletParameter)) {
            return false;
        }
        PageletParameter that = (PageletParameter) other;
        return Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
