/*
 * Hands out the blob service of an ICS.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.blobservice.BlobService;

public class BlobServiceFactory
{
    private BlobServiceFactory()
    {
    }

    public static IBlobService make(ICS ics) throws AssetException
    {
        return new BlobService(ics);
    }
}
