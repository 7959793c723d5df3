/*
 * Declares one method that builds a preview URL string from six strings and an FTValList, and that
 * may throw AssetException.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;

public interface IPreviewURLGenerator {
   String generatePreviewURL(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, FTValList args) throws AssetException;
}
