/*
 * Temporary blobs: binary data stored for the length of an edit and released or kept after it.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface ITempBlobs
{
    void install() throws AssetException;

    void deinstall() throws AssetException;

    void cleanup() throws AssetException;
}
