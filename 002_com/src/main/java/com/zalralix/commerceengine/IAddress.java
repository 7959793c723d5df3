/*
 * A postal address of an order.
 */
package com.zalralix.commerceengine;

public interface IAddress extends IPropertyList
{

}
