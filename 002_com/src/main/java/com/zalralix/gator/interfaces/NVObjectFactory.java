/*
 * Hands out new, empty name/value objects.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.gator.nvobject.NVObject;

public class NVObjectFactory
{
    private NVObjectFactory()
    {
    }

    public static INVObject makeNVObject()
    {
        return new NVObject();
    }
}
