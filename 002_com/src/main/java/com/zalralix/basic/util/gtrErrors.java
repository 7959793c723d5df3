/*
 * Root of the error-number classes: each component's subclass defines its own band of negative
 * error numbers below its own base.
 */
package com.zalralix.basic.util;

public class gtrErrors
{

}
