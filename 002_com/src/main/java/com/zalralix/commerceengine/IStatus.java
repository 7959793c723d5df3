/*
 * The outcome of an engine call: a statusCode (0 for success) and a vector of errors.
 */
package com.zalralix.commerceengine;

public interface IStatus extends IPropertyList
{
    void initFromPropertyList(IStatus other);

    void setErrorStatus(String errorCode, String field, String description);
}
