/*
 * A yes or no answer with the reason for it.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A result and its reason.
 */
public interface IResultReason {

    boolean getResult();

    String getReason();
}
