/*
 * A buyer known to the commerce engine: identity, challenges and payment accounts.
 */
package com.zalralix.commerceengine;

public interface IUser extends IPropertyList
{

}
