/*
 * Declares one SiteCatalog entry as named string attributes, with typed setters and getters for
 * common ones and a generic get and set by name. An entry converts to and from PageData and moves
 * through an ICS context with gather and scatter under a prefix. clone and copyFrom duplicate its
 * state, and writeObject serializes it to an ObjectOutputStream.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract interface ISiteCatalogEntry
{
  /**
   * Attribute name strings for the generic get and set, such as PAGENAME for pagename; SITECATALOG
   * is a separate name string.
   */
  public static final String PAGENAME = "pagename";
  public static final String ROOTELEMENT = "rootelement";
  public static final String PAGECRITERIA = "pagecriteria";
  public static final String DEFAULTARGS = "defaultarguments";
  public static final String CSCACHEINFO = "cscacheinfo";
  public static final String SSCACHEINFO = "sscacheinfo";
  public static final String ACL = "acl";
  public static final String CSSTATUS = "csstatus";
  public static final String PAGELETONLY = "pageletonly";

  public static final String SITECATALOG = "SiteCatalog";

  public abstract void gather(ICS ics, String prefix);

  public abstract void scatter(ICS ics, String prefix);

  /**
   * Takes all four page criteria strings in a single call.
   */
  public abstract void setDefaultPageCriteria(String criteria1, String criteria2, String criteria3, String criteria4);

  public abstract boolean usesAttribute(String name);

  public abstract Object clone();

  public abstract void copyFrom(ISiteCatalogEntry other);

  public abstract PageData getPageData();

  public abstract void setPageData(PageData pageData);

  public abstract void set(String name, String value);

  public abstract void setReferringId(String referringName, String substituteId);

  public abstract void setPagename(String pagename);

  public abstract void setRootelement(String rootelement);

  public abstract void setResArgs(String name, String value);

  public abstract void setCacheInfo(String cacheInfo);

  public abstract void setAcl(String acl);

  public abstract void setCsstatus(String csstatus);

  public abstract String get(String name);

  public abstract String getPagename();

  public abstract String getRootelement();

  /**
   * Separate from setResArgs, although both take a name and value pair.
   */
  public abstract void updateDefaultArgument(String name, String value);

  /**
   * Declared public on the interface, so callers can invoke it directly and must then handle
   * IOException themselves.
   */
  public abstract void writeObject(ObjectOutputStream out)
    throws IOException;
}
