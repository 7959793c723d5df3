/*
 * Lists the available generators as an IList and loads a single one by name as an
 * IPreviewURLGenerator.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IPreviewgenManager {
   IList findGenerators() throws AssetException;

   IPreviewURLGenerator loadGenerator(String name) throws AssetException;
}
