/*
 * The dimensions that dimension sets enable: a dimension set keeps them as its dimensions, in
 * the <type>_Dim table of the dimension set type.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.ICS;

public class DimSetEnabledDimensionManager extends AssetDimensionManager {

    public DimSetEnabledDimensionManager(ICS ics, String dimSetType) {
        super(ics, dimSetType);
    }
}
