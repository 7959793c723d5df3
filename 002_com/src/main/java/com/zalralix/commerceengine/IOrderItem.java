/*
 * One item of an order, with its offer and item errors.
 */
package com.zalralix.commerceengine;

public interface IOrderItem extends IPropertyList
{

}
