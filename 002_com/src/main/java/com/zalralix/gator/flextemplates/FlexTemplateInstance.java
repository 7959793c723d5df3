/*
 * A flex definition asset: the definition of flex assets, naming their attributes, the
 * definitions of their parents and their filters.
 */
package com.zalralix.gator.flextemplates;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.common.BaseFlexDefInstance;

public class FlexTemplateInstance extends BaseFlexDefInstance
{
    private static final long serialVersionUID = 1L;

    public FlexTemplateInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }
}
