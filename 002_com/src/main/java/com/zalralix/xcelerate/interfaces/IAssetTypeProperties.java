/*
 * Declares the properties of an asset type, which tell the user interface and the framework
 * what the type supports.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

/**
 * The properties of an asset type.
 */
public interface IAssetTypeProperties {

    void setCanAddSubtypes(boolean b);

    void setIsCoreAssetType(boolean b);

    void setRenderUsingTemplate(boolean b);

    void setCanPreview(boolean b);

    void setIsFlexAsset(boolean b);

    void setCanEditAssetType(boolean b);

    void setNameMustBeUnique(boolean b);

    /** Sets a variable for each property. */
    void toVariables(ICS ics);
}
