/*
 * A publishing target (destination).
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A publishing target.
 */
public interface IPubTarget {

    String getID();

    String getName();
}
