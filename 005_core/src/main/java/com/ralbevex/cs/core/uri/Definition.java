/*
 * Describes a URI independently of its text: scheme, authority, container and application type,
 * parameters, attributes, fragment, session encoding and satellite context. Three nested classes
 * act as closed sets of named constants. Each keeps a private list of all its instances, which
 * backs an iterator and a lookup by name through valueOf. Assemblers read these values when
 * building URIs and produce them when parsing URIs.
 */
package com.ralbevex.cs.core.uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.javatools.annotations.Exported;

/**
 * Describes the parts of a URI: scheme, authority, application type,
 * parameters, attributes and fragment.
 */
@Exported
public interface Definition
{

  /** used for logging*/
  static public final String LOG_NAME = "oracle.wcsites.uri.definition";
    
  /**
   * Gets the URI scheme that is currently defined.
   *
   * @return the scheme
   */
  String getScheme ( );

  /**
   * Gets the authority of the URI.
   */
  String getAuthority ( );

  /**
   * Returns one of the ContainerType constants; AbstractAssembler.assemble refuses PORTLET.
   */
  ContainerType getContainerType ( );

  AppType getAppType ( );

  /**
   * gets the value of a URI parameter.
   *
   * @param string
   * @return the parameter value
   */
  String getParameter ( String string );
  
  /**
   * This is the multi-valued counterpart of getParameter and matches the name-to-array maps that
   * parseQueryString produces.
   */
  String []getParameters ( String string ); 

  /**
   * Gets the value of a builder attribute value. If the attribute was not
   * set then this returns null.
   *
   * @param string
   * @return
   */
  Object getAttribute ( String string);

  Collection getAttrbuteNames ( );

  /**
   * gets the parameter names that are defined.
   *
   * @return
   */
  Collection getParameterNames ( );
  
  /**
   * Get the fragment or identifying string in the URL 
   */
  public String getFragment();

  /**
   * Gets the flag indicating if the URI that is built or parsed with this
   * definition is cast using session IDs.
   *
   * @return
   */
  boolean sessionEncode ( );
  
  /**
   * Indicates if the URI represents a call to the satellite or it is intended for the Content Server
   * @return
   */
  SatelliteContext getSatelliteContext ( );

  /**
   * Container type.
   * Note: This is exported since it is a parameter in the Assembler (top-level) interface. 
   */
  @Exported
  final class ContainerType
  {

    /**
     * The constructor is private, so these constants are the only instances and comparing with ==
     * is enough, as AbstractAssembler.assemble does for PORTLET.
     */
    public final static ContainerType DEFAULT = new ContainerType("Default");
    public final static ContainerType PORTLET = new ContainerType("Portlet");
    public final static ContainerType SERVLET = new ContainerType("Servlet");

    /**
     * Gets the set of possible container types.
     *
     * @return iterator over ContainerType
     */
    public static Iterator getContainerTypes ( )
    {
      // The iterator runs over a clone of the shared list, so a caller removing through it cannot
      // change the set of known types.
      return ( (ArrayList) types.clone( ) ).iterator( );
    }

    /**
     * gets the ContainerType for the name given.
     *
     * @param string
     * @return the ContainerType or null if it was not found.
     */
    public static ContainerType valueOf ( String string )
    {
      // Matches names exactly and in order; valueOf("Portlet") returns PORTLET, while "portlet" or
      // null returns null.
      ContainerType t;
      for (Iterator i = ContainerType.getContainerTypes( ); i.hasNext( ); )
      {
        t = (ContainerType) i.next( );
        if (t.toString( ).equals(string))
          return t;
      }
      return null;
    }

    /* (non-Javadoc)
    the type name
    */
    public String toString ( )
    {
      return type;
    }

    /**
     * This is the name returned by toString and matched by valueOf.
     */
    private String type;

    private ContainerType (
        String sType )
    {
      type = sType;
    }

    /**
     * Static initialisers run in textual order, so the constants above already exist when this
     * list is filled. A new constant must also be added below, or getContainerTypes and valueOf
     * will not see it.
     */
    private static ArrayList types;

    static
    {
      types = new ArrayList( );
      types.add(DEFAULT);
      types.add(PORTLET);
      types.add(SERVLET);
    }
  }

  @Exported
  final class AppType
  {
    /**
     * Each name is also part of an assembler property key through Assembler's PROP_URIBASE
     * constants; for example "BlobServer" gives "path.BlobServer", so renaming a constant changes
     * which configuration entry is read.
     */
    public final static AppType CONTENT_SERVER = new AppType(
        "ContentServer");
    public final static AppType BLOB_SERVER = new AppType("BlobServer");
    public final static AppType CATALOG_MANAGER = new AppType(
        "CatalogManager");
    public final static AppType TREE_MANAGER = new AppType("TreeManager");
    public final static AppType COOKIE_SERVER = new AppType("CookieServer");
    public final static AppType CACHE_SERVER = new AppType("CacheServer");
    public final static AppType PAGE_DISPATCH_SERVER = new AppType(
        "PageDispatchServer");
    public final static AppType DISPATCH_MANAGER = new AppType("DispatchManager");
    public final static AppType SYNC_SEED_DISPATCH_SERVER = new AppType("SyncSeedDispatchServer");
    public final static AppType SEED_DISPATCH_SERVER = new AppType("SeedDispatchServer");

    /**
     * Gets the set of possible app types.
     *
     * @return iterator over AppType
     */
    public static Iterator getAppTypes ( )
    {
      // Uses the same clone-before-iterating approach as ContainerType, so the shared list cannot
      // be altered through the iterator.
      return ( (ArrayList) types.clone( ) ).iterator( );
    }

    /**
     * gets the AppType for the name given.
     *
     * @param string
     * @return the AppType or null if it was not found.
     */
    public static AppType valueOf ( String string )
    {
      // Matches names exactly; valueOf("TreeManager") returns TREE_MANAGER, and any unlisted or
      // null name returns null.
      AppType t;
      for (Iterator i = AppType.getAppTypes( ); i.hasNext( ); )
      {
        t = (AppType) i.next( );
        if (t.toString( ).equals(string))
          return t;
      }
      return null;
    }

    /* (non-Javadoc)
    the type name
    */
    public String toString ( )
    {
      return type;
    }

    private String type;

    private AppType (
        String type )
    {
      this.type = type;
    }

    private static ArrayList types;

    /**
     * getAppTypes returns the types in this order, and a constant missing from this list cannot be
     * found by valueOf.
     */
    static
    {
      types = new ArrayList( );
      types.add(CONTENT_SERVER);
      types.add(BLOB_SERVER);
      types.add(CATALOG_MANAGER);
      types.add(TREE_MANAGER);
      types.add(COOKIE_SERVER);
      types.add(CACHE_SERVER);
      types.add(PAGE_DISPATCH_SERVER);
      types.add(DISPATCH_MANAGER);
      types.add(SYNC_SEED_DISPATCH_SERVER);
      types.add(SEED_DISPATCH_SERVER);
    }
  }

  /** Indicates whether the URI targets the satellite server or the content server.
   */
  @Exported
  final class SatelliteContext
  {
    /**
     * These names contain a space, so valueOf needs "Satellite Server" or "Content Server"
     * exactly.
     */
    public final static SatelliteContext SATELLITE_SERVER = new SatelliteContext("Satellite Server");
    public final static SatelliteContext CONTENT_SERVER = new SatelliteContext("Content Server");

    /**
     * Gets the set of possible states (SATELLITE_SERVER, CONTENT_SERVER).
     *
     */
    public static Iterator getSatelliteContexts ( )
    {
      return ( (ArrayList) types.clone( ) ).iterator( );
    }

    /**
     * gets the SatelliteContext for the name given.
     *
     * @param string
     * @return the SatelliteContext or null if it was not found.
     */
    public static SatelliteContext valueOf ( String string )
    {
      SatelliteContext t;
      for (Iterator i = getSatelliteContexts( ); i.hasNext( ); )
      {
        t = (SatelliteContext) i.next( );
        if (t.toString( ).equals(string))
          return t;
      }
      return null;
    }

    /**
     * toString method
     */
    public String toString ( )
    {
      return context;
    }

    private String context;

    /** 
     * Satellite context constructor 
     * */
    SatelliteContext(
        String c )
    {
      // Unlike in the other two classes, this constructor is package-private; an instance created
      // elsewhere in the package is not added to the types list, and valueOf never returns it.
      context = c;
    }

    private static ArrayList types;

    static
    {
      types = new ArrayList( );
      types.add(SATELLITE_SERVER);
      types.add(CONTENT_SERVER);
    }
  }

 
}
