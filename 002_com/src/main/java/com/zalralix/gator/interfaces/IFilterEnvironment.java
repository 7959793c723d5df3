/*
 * What a flex filter is told about where it runs: the ICS, the filter and attribute asset types,
 * and how attribute names map to attribute identifiers.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface IFilterEnvironment
{
    ICS getICS();

    String getFilterType();

    String getAttributeType();

    String getAttributeIdentifier(String attributeName) throws AssetException;
}
