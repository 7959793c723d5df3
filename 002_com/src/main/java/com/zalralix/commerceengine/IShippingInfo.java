/*
 * The shipping details of an order.
 */
package com.zalralix.commerceengine;

public interface IShippingInfo extends IPropertyList
{

}
