/*
 * Base of the objects kept in Content Server tables: field values are read by column name.
 */
package com.zalralix.framework.interfaces;

public interface IAbstractBase
{
    String Get(String field);
}
