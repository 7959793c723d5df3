/*
 * One named argument of an argument list.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A named argument.
 */
public interface IArgument {

    String getName();

    String getValue();
}
