/*
 * A node of a tree table (such as the site plan): it has a parent, a rank among its siblings and
 * a node code, and lists its children.
 */
package com.zalralix.framework.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

public interface IAbstractNode extends IAbstractObject
{
    void Set(String field, String value);

    String GetNodeCode();

    void SetNodeCode(String sNodeCode);

    Integer GetNodeRank();

    void SetNodeRank(Integer iNodeRank);

    void SetParent(IAbstractNode oParent);

    /** The children of the node, optionally only those of one object type or node code, in the given order. */
    IList Children(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sCode, String sOrder);
}
