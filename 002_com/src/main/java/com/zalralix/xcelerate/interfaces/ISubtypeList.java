/*
 * A list of subtype names.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A list of subtypes.
 */
public interface ISubtypeList {

    void addType(String subtype);

    String[] getAllSubtypes();
}
