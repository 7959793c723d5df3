/*
 * The flex asset types: which of them use a given attribute type.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IFlexAssetTypeManager
{
    IList getAllOfAttrType(String attributeType) throws AssetException;
}
