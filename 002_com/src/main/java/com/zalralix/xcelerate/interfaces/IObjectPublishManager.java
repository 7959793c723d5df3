/*
 * Declares install and removal of a store, plus data operations that are all keyed by a session
 * id. Those operations add FTVAL rows, send rows into a MirrorQueue, read the data back as an
 * IListBasic, and delete the mirror session.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.publish.MirrorQueue;

public interface IObjectPublishManager {
   void install() throws AssetException;

   void deinstall() throws AssetException;

   void addData(String sessionId, FTVAL[] data) throws AssetException;

   void sendRows(String sessionId, MirrorQueue queue) throws AssetException;

   IListBasic readData(String sessionId) throws AssetException;

   void deleteMirrorSession(String sessionId) throws AssetException;
}
