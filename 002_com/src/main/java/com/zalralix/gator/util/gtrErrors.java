/*
 * Error-number root of the gator components (catalog, commerce data); their subclasses define
 * their bands.
 */
package com.zalralix.gator.util;

public class gtrErrors extends com.zalralix.basic.util.gtrErrors
{

}
