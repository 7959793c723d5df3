/*
 * The offer of a store for one item: price and the other terms the engine quotes.
 */
package com.zalralix.commerceengine;

public interface IOffer extends IPropertyList
{

}
