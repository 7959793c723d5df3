/*
 * A store of the commerce engine and its settings.
 */
package com.zalralix.commerceengine;

public interface IStore extends IPropertyList
{

}
