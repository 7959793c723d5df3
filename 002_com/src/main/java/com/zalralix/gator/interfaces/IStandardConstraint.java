/*
 * A standard or like constraint: an attribute of an attribute type must hold one of a list of
 * values.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface IStandardConstraint extends IConstraint
{
    String getAttributeTypeName();

    String getAttributeName();

    IList getAttributeValueList();

    boolean getImmediateOnly();

    boolean getCaseInsensitive();
}
