/*
 * An object kept in an object table, identified by its generated object id.
 */
package com.zalralix.framework.interfaces;

public interface IAbstractObject extends IAbstractBase
{
    Long GetObjectId();

    /** The type of the object: the name of the table it is kept in. */
    String GetObjectType();
}
