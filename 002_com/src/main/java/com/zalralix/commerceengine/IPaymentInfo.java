/*
 * The payment details of an order or a payment account.
 */
package com.zalralix.commerceengine;

public interface IPaymentInfo extends IPropertyList
{

}
