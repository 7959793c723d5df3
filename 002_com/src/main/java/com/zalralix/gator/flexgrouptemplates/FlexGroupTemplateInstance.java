/*
 * A flex parent definition asset: the definition of flex parents, naming their attributes, the
 * definitions of their own parents and their filters.
 */
package com.zalralix.gator.flexgrouptemplates;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.common.BaseFlexDefInstance;

public class FlexGroupTemplateInstance extends BaseFlexDefInstance
{
    private static final long serialVersionUID = 1L;

    public FlexGroupTemplateInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }
}
