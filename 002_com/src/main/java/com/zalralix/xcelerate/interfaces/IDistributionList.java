/*
 * Declares the record of the files distributed to each publishing target, used to send only
 * the files that changed.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;

/**
 * The distribution list of publishing targets.
 */
public interface IDistributionList {

    void install() throws AssetException;

    void deinstall() throws AssetException;

    void noteDistributedFiles(String targetID, IList files) throws AssetException, NoSuchFieldException;

    IList getFilesToDistribute(String targetID, IList fileList) throws AssetException, NoSuchFieldException;

    void clearDistribution(String targetID) throws AssetException;

    void deleteTarget(String targetID) throws AssetException;
}
