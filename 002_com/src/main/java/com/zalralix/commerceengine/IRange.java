/*
 * A range of values, such as the start and end of a date range.
 */
package com.zalralix.commerceengine;

public interface IRange extends IPropertyList
{

}
