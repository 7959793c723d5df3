/*
 * Declares storage of key type and key value pairs addressed by a site id and a name, plus
 * clearing all keys and listing them as an IList.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;

public abstract interface IMappableAssetInstance
{
  public abstract void setKey(Long siteId, String name, String keyType, String keyValue);

  public abstract String getKeyType(Long siteId, String name);

  public abstract String getKeyValue(Long siteId, String name);

  public abstract void clearKeys();

  public abstract IList getAllKeys();
}
