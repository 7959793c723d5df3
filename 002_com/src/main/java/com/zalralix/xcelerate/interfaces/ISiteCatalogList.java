/*
 * Declares a collection of ISiteCatalogEntry objects. It can be filled singly or from a PageData
 * array, looked up by page name or root element, counted, cleared and serialized.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.ContentServer.PageData;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract interface ISiteCatalogList
{
  /**
   * Repeats constant values that ISiteCatalogEntry also declares.
   */
  public static final String SITECATALOG = "SiteCatalog";
  public static final String PAGENAME = "pagename";
  public static final String ROOTELEMENT = "rootelement";

  public abstract void writeObject(ObjectOutputStream out)
    throws IOException;

  public abstract void add(ISiteCatalogEntry entry);

  public abstract void add(PageData[] pages);

  public abstract ISiteCatalogEntry get(String pagename);

  public abstract ISiteCatalogEntry[] getAll();

  public abstract ISiteCatalogEntry[] getByElement(String rootelement);

  public abstract void remove(ISiteCatalogEntry entry);

  public abstract int count();

  public abstract void clear();

  /**
   * Returns a single entry and takes no argument to select it.
   */
  public abstract ISiteCatalogEntry getOne();
}
