/*
 * The connection settings of a commerce engine, such as its stores and credentials.
 */
package com.zalralix.commerceengine;

public interface IEngineProperties extends IPropertyList
{
    boolean isRequiredProperty(String name);
}
