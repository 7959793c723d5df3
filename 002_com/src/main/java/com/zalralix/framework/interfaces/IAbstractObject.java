/*
 * An object kept in an object table, identified by its generated object id.
 */
package com.zalralix.framework.interfaces;

public interface IAbstractObject extends IAbstractBase
{
    Long GetObjectId();
}
