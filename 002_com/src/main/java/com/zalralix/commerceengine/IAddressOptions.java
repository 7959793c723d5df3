/*
 * The fields an address of a store may hold, with their types and legal values.
 */
package com.zalralix.commerceengine;

public interface IAddressOptions extends IPropertyList
{

}
