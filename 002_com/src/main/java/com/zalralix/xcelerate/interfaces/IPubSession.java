/*
 * Extends ISession with publish data: an object id, a PubContext, target and delivery type names,
 * factors read through an ICS context, and a published list. It also holds a status message and an
 * asset count, both of which can be changed.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.publish.PubContext;

public interface IPubSession extends ISession
{
  public abstract String GetObjectId();

  public abstract void setContext(PubContext context);

  public abstract String getPubTarget();

  public abstract IList getPublished(ICS ics);

  public abstract FTValList loadFactors(ICS ics);

  public abstract String getFactor(ICS ics, String name);

  public abstract String getDeliveryType();

  public abstract String getTargetName();

  public abstract String getDeliveryTypeName();

  public abstract String getStatusMsg();

  public abstract void setStatusMsg(String msg);

  /**
   * The asset count is read and written as a String, not as a number.
   */
  public abstract String getAssetCount();

  public abstract void setAssetCount(String assetCount);
}
