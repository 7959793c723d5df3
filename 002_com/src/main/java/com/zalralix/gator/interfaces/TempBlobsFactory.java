/*
 * Hands out the temporary-blob store of an ICS.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.blobservice.TempBlobs;

public class TempBlobsFactory
{
    private TempBlobsFactory()
    {
    }

    public static ITempBlobs make(ICS ics) throws AssetException
    {
        return new TempBlobs(ics);
    }
}
