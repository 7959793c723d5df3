/*
 * The properties of an asset type, set by each asset type class in its getAssetTypeProperties.
 * A new instance has every property false; toVariables gives each property to the page as a
 * variable of the same name in lower case, holding "true" or "false".
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

/**
 * Implementation of IAssetTypeProperties.
 */
public class AssetTypeProperties implements IAssetTypeProperties {

    private boolean canAddSubtypes;
    private boolean isCoreAssetType;
    private boolean renderUsingTemplate;
    private boolean canPreview;
    private boolean isFlexAsset;
    private boolean canEditAssetType;
    private boolean nameMustBeUnique;
    private boolean isAssetMakerAsset;
    private boolean usesSitePlanTree;

    public void setCanAddSubtypes(boolean b) {
        canAddSubtypes = b;
    }

    public void setIsCoreAssetType(boolean b) {
        isCoreAssetType = b;
    }

    public void setRenderUsingTemplate(boolean b) {
        renderUsingTemplate = b;
    }

    public void setCanPreview(boolean b) {
        canPreview = b;
    }

    public void setIsFlexAsset(boolean b) {
        isFlexAsset = b;
    }

    public void setCanEditAssetType(boolean b) {
        canEditAssetType = b;
    }

    public void setNameMustBeUnique(boolean b) {
        nameMustBeUnique = b;
    }

    public void setIsAssetMakerAsset(boolean b) {
        isAssetMakerAsset = b;
    }

    public void setUsesSitePlanTree(boolean b) {
        usesSitePlanTree = b;
    }

    public void toVariables(ICS ics) {
        ics.SetVar("canaddsubtypes", String.valueOf(canAddSubtypes));
        ics.SetVar("iscoreassettype", String.valueOf(isCoreAssetType));
        ics.SetVar("renderusingtemplate", String.valueOf(renderUsingTemplate));
        ics.SetVar("canpreview", String.valueOf(canPreview));
        ics.SetVar("isflexasset", String.valueOf(isFlexAsset));
        ics.SetVar("caneditassettype", String.valueOf(canEditAssetType));
        ics.SetVar("namemustbeunique", String.valueOf(nameMustBeUnique));
        ics.SetVar("isassetmakerasset", String.valueOf(isAssetMakerAsset));
        ics.SetVar("usessiteplantree", String.valueOf(usesSitePlanTree));
    }
}
