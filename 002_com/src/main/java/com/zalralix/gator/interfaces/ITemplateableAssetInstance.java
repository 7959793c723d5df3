/*
 * An asset instance that is built from a template asset.
 */
package com.zalralix.gator.interfaces;

public interface ITemplateableAssetInstance
{
    void setTemplateAssetID(String templateAssetID);

    String getTemplateAssetID();
}
