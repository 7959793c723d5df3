/*
 * Collects the attributes that a filter derives.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IFilterDescription
{
    void addAttribute(String filterIdentifier, String attributeIdentifier, boolean required, boolean multiple) throws AssetException;
}
