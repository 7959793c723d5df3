/*
 * One error reported by the engine: error code, attribute name and message.
 */
package com.zalralix.commerceengine;

public interface IError extends IPropertyList
{

}
