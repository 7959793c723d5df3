/*
 * The flex parent (group) asset types: which of them use a given attribute type.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IFlexGroupTypeManager
{
    IList getAllOfAttrType(String attributeType) throws AssetException;
}
