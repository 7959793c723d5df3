/*
 * An order: buyer, items, addresses, shipping, tax and payment details.
 */
package com.zalralix.commerceengine;

public interface IOrder extends IPropertyList
{
}
