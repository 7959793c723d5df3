/*
 * Declares a store of temporary values addressed by string id. It covers install and removal, a
 * validity check, and reads of one field or of a field across a list of ids. Values are written
 * from strings, byte arrays or an IListBasic, and removed singly or all together.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

public abstract interface ITempObjects
{
  public abstract void install()
    throws AssetException;

  public abstract void deinstall()
    throws AssetException;

  public abstract boolean isValid(String id)
    throws AssetException;

  public abstract String getTempObject(String id, String field)
    throws AssetException;

  public abstract IListBasic getTempObjects(IList ids, String field)
    throws NoSuchFieldException, AssetException;

  /**
   * Each setTempObject overload returns a String. The two-string form takes the value first, while
   * the three-string form takes the fieldname first.
   */
  public abstract String setTempObject(String value, String name)
    throws AssetException;

  public abstract String setTempObject(String fieldname, String value, String id)
    throws AssetException;

  public abstract String setTempObject(byte[] bytes, String name)
    throws AssetException;

  /**
   * Can throw NoSuchFieldException as well as AssetException, like getTempObjects and
   * setTempObjects.
   */
  public abstract String getTempObjectId(String fieldname)
    throws NoSuchFieldException, AssetException;

  public abstract IListBasic setTempObjects(IListBasic objectsList, String name)
    throws NoSuchFieldException, AssetException;

  public abstract void deleteTempObject(String id)
    throws AssetException;

  public abstract void flushAll()
    throws AssetException;
}
