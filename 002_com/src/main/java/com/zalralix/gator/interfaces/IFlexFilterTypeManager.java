/*
 * The flex filter asset types and the attribute type each works on.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IFlexFilterTypeManager
{
    String getAttributeType(String filterType) throws AssetException;
}
