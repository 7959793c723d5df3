/*
 * An element of a presentation object: its name, data, attributes and child elements.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface IPresentationElement
{
    String getElementName();

    String getData();

    String getAttributeValue(String attribute);

    int getChildrenCount();

    IPresentationElement getChild(int index);

    IList getChildValueList(String element);

    IList getChildValueList(String element, String attribute);
}
