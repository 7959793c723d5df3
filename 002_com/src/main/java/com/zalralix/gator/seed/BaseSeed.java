/*
 * Base for the gator seed tags: all the argument helpers come from the basic seed base.
 */
package com.zalralix.gator.seed;

public abstract class BaseSeed extends com.zalralix.basic.seed.BaseSeed
{
}
