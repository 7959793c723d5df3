/*
 * Stores binary data for attributes and hands it back by blob id.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

public interface IBlobService
{
    String saveBinaryData(String blobid) throws AssetException;

    String saveBinaryData(String foldername,String filename, FTVAL data) throws AssetException;

    void releaseBinaryData(String id) throws AssetException;

    IListBasic readBinaryData(String id) throws AssetException;
}
