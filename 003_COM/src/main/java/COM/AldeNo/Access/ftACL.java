/*
 * Manages the SystemACL table: it defines the table's three columns (name, access bit mask,
 * description), limits stored access values to the defined privilege bits, and turns a
 * comma-separated ACL string into a map. That map is cached in a LinkedCache or a timed hashtable,
 * chosen by the rsCacheOverInCache property. getACLManager picks StandardACL or ExtendedACL, and
 * these subclasses supply grab, addACL, updateACL and processStringList. hasMatch and hasPrivs
 * compare a record's ACL map with a user's map, where a user's map values are Integer privilege
 * masks.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.StringLengthComparator;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Use this class to view and modify the acl list.
  * Retrieve the information needed
  * about the acl or change that information and store it.
  */
public abstract class ftACL
    extends ftDBTable
{

	 /**
	  * The value is set once in the constructor. It is true unless the property is exactly
	  * "false", and it selects aclCache over aclhash in validateACL.
	  */
	 private boolean rsCacheOverInCache;
	 static final Log log = LogFactory.getLog( "oracle.wcsites.session" );
     protected static final Log log_auth = LogFactory.getLog( "oracle.wcsites.auth" );


    protected boolean seedir() {
		return(false);
    }

	/** Sets table as a system table.
	  * It will not be represented (ever) in the SystemInfo table.
	  */
	public boolean systemt()
	{
		// Returning true keeps this table out of the SystemInfo table.
		return(true);	// this name will not be in the system table
	}

	/**
	 * These two caches are static and shared by every instance. Which one is used depends on each
	 * instance's rsCacheOverInCache.
	 */
	static ftTimedHashtable aclhash = null;
      private static LinkedCache aclCache;
	final static String aclhashKey = "acl->aclhash";

    static public final String aclname(){ return("aclname"); }
    static public final String access(){ return("cataccess"); }
    static public final String description(){ return("description"); }

	/**
	 * Each privilege is a single bit, so privileges combine with OR. For example, read | write is
	 * 3.
	 */
	public final static int read = 1;
	public final static int write = 2;
	public final static int create = 4;
	public final static int destroy = 8;
	public final static int retrieve = 0x10;
	public final static int rtaudit = 0x20;
	public final static int rtadmin = 0x40;	
	
	/**
	 * allprivs is the OR of all seven bits (0x7f = 127). reqprivs is read | write | create |
	 * destroy, which is 15.
	 */
	final static int allprivs = 0x7f;
	final static int reqprivs = (read | write | create | destroy);
	
 

	public final String getKey()
	{
		return(aclname());
	} // getKey()


   
    public static ftACL getACLManager( ftAppLogic app )
    {
        // get the appropriate acl manager
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        // An empty cs.manageACL setting selects StandardACL. Any other value is passed to
        // ExtendedACL as its logic string.
        String logic = kvStore.getValue( "cs.manageACL", "" ).toString();
        if( !ftUtil.goodString( logic ) )
            return new StandardACL( app );

        return new ExtendedACL( app, logic );
    }


   
    public static ftACL newACL( ftAppLogic app ) {
        return new StandardACL( app );
    }


	/** overrideable method.
	  */
    protected boolean dograb()
	{
		// This calls the superclass grab directly, so it bypasses the abstract grab declared here
		// and any subclass override of it.
		return(super.grab());
	} // dograb()


    protected ftACL( ftAppLogic app )
    {
		super( app, "SystemACL" );
		addColName(aclname(),-1);   /* key */
		addColName(access(),-1);   /* cataccess */
		addColName(description(),-1);   /* description */
         // app.getProperty returning null also counts as "not false", so the LinkedCache path is
         // the default.
         rsCacheOverInCache = !"false".equals( app.getProperty( ftMessage.rsCacheOverInCache ) );

	}


	/** Extend or change definitions for table.
	  */
	public boolean updateDB()
	{
		// The minimum widths here match those declared in createTable (32, 4 and 128). A narrower
		// existing column forces a recreate.
		boolean bBad = getColSize(aclname()) < 32;
		bBad |= getColSize(access()) < 4;
		bBad |= getColSize(description()) < 128;

		if (bBad)
			return(recreate()); // no default grants for acl

		return(true);	// changes are ok if told to recreate, otherwise nothing was done
	}


	public final boolean createTable(List oList)
	{
        // The 32-character width of aclname is why getFilteredACL drops longer names.
        oList.add( new ColumnDefinition( app, aclname(), 12, new Integer(32), null, new ColumnConstraint( app, 4 )) );
        oList.add( new ColumnDefinition( app, access(), 4, null, null, new ColumnConstraint( app, 2 )) );
        oList.add( new ColumnDefinition( app, description(), 12, new Integer(128), null, new ColumnConstraint( app, 1 )) );

		return(super.createTable(oList));
	} // createTable()


	/** Called to validate data being set or updated.
	  *
	  * @param n is column name, v is value for that column
	  *
	  * @return string to be used as new value for column
	  * Return <code>null</code> to force set/update method to fail.
	  */

	protected String validateParam(int colnum,String n,String v,int type)
	{
		String result = v;
		try
		{
			// Any bits outside allprivs are masked off instead of rejecting the value. For
			// example, "255" becomes "127". A value that is not a number throws, and the method
			// then returns null, which makes the set or update fail.
			if(access().equals(n))	// only allow privilege bits within allprivs
			{
				int iValue = Integer.parseInt(v);
		
				if((iValue & allprivs) != iValue)
				{	// too much access has been requested
log.debug(getName() + ": " + "No access allowed for requested action." + " = " + v);
					result = Integer.toString(iValue & allprivs);
				}
			} // access ones
		}
		catch(Exception e)
		{
log.error("Exception validating data for table " + getName(),e);
			result = null;
		}
		return(result);
	}




    /*
        check the acl names that are valid
            string length? <= 32 (invalid aclnames dont make it into acl hashtable)
        @return filtered List of valid acls
    */
    protected List getFilteredACL( List list )
    {
        List filteredList = new ArrayList();
        if( list != null ) {
            for( Iterator it = list.iterator(); it.hasNext(); ) {
                String acl = (String)it.next();
                // Null entries and names longer than 32 characters are dropped, so they never
                // reach processStringList or the cache.
                if( acl != null && acl.length() <= 32 ) {
                    filteredList.add( acl );
                }
            }
        }
        return( filteredList );
    }



	public Map validateACL( String vallist )
	{
        // An empty list returns null rather than an empty map.
        if( ftUtil.emptyString( vallist ) ) {
            log_auth.debug( "Validating against an empty acl list" );
			return null;
        }

		try
		{
            Map saved;
            // Both caches are keyed by dsnKey(vallist), so the same string for the same table gets
            // the same map back. A cache error is logged, and the map is rebuilt below.
            if (rsCacheOverInCache) {
                saved = (aclCache != null) ? (Map)aclCache.get( dsnKey( vallist )) : null;
            } else {
                syncKillHash(aclhashKey);
                saved = (aclhash != null) ?
                  (Map)aclhash.get( dsnKey( vallist ) ) : null;
			}
            if( null != saved )
                return saved;
        } catch( Exception e ) {
            log_auth.error( e.getMessage(), e );
        }

        // vallist is split at commas. If no entries come out, the result is null.
        List allacls = (ArrayList)ftUtil.arguments( new ArrayList(), vallist, "," );
		if( allacls.isEmpty() )
			return null;

        List list = getFilteredACL( allacls );
		// The map is ordered by StringLengthComparator rather than by the names' natural order.
		Map aclList = new TreeMap( StringLengthComparator.COMPARATOR );

        // Whatever processStringList leaves in list is reported as unknown or duplicate.
        processStringList(aclList, list);
        if( !list.isEmpty() && log_auth.isWarnEnabled() ) {
            StringBuilder bf = new StringBuilder( "Unknown or duplicate acls in acl list: " );
            bf.append( vallist );
            for( Iterator it = list.iterator(); it.hasNext(); ) {
                bf.append( "\n " ).append( it.next() );
            }
            log_auth.debug( bf );
        }

		// The cache is created on first use and only when cachesize is positive. A cachetimeout of
		// 0 gives a config with only a size. Otherwise the timeout in minutes is converted to
		// seconds, so 5 becomes 300.
		if( rsCacheOverInCache) {
			 if (null == aclCache && cachesize > 0) {
				 getCacheAbs();
				 getCacheSync();
				 CacheRegionConfig conf = cachetimeout == 0
						 ? new CacheRegionConfigImpl(cachesize)
						 : new CacheRegionConfigImpl(cachesize, false,
																 cachetimeout * 60,
																 cachetimeout * 60,
																 false, false, -1);
				 aclCache =
					  LinkedCacheProvider.INSTANCE.createIfAbsent(aclhashKey, conf);
			 }
			 // The entry is stored with dsnKey(getName()) as a third argument alongside its own
			 // key.
			 if (null != aclCache)
				 aclCache.put(dsnKey(vallist), aclList, dsnKey(getName()));
		} else {
			 if (aclhash == null && cachesize > 0) {
				 getCacheAbs();
				 getCacheSync();
				 // The timeout is converted to milliseconds here, so 5 minutes becomes 300000.
				 aclhash = ftTimedHashtable.getInstance(aclhashKey, cachesize,
																		cachetimeout * 60 *
																		1000, !bCacheAbs, false);
			 }
			 if (aclhash != null)
				 aclhash.put(dsnKey(vallist), aclList);
		}
		return( aclList );
	} // validateACL()


    public abstract boolean grab();

    abstract boolean addACL( String aclname, int iAccess );

    abstract boolean updateACL( String aclname, int iACcess );

    abstract void processStringList( Map aclList, List list );



	/** Accepts two maps and returns true if any element
	  * in one hashtable also exists in the other hashtable.
	  */
	public boolean hasMatch(Map tblhash,Map userhash)
	{
		boolean result = false;
		if(null != tblhash && null != userhash)
		{
			Iterator iterator = tblhash.keySet().iterator();
			while(iterator.hasNext() && !result)
			{
				// The loop stops at the first record key that the user also holds.
				result = userhash.containsKey(iterator.next());
			}
		}
		return(result);
	}


    protected boolean hasPrivs( Map tblhash, Map userhash, int requestedPrivs, boolean bExact )
	{
		// A record with no ACLs is open to everyone, even a user with no ACLs.
		if( tblhash == null || tblhash.size() == 0 )
			return true;	// no privileges required to access this record

		if( userhash == null || userhash.size() == 0 )
			return false;	// user likely has no rights

		Iterator iterator = tblhash.keySet().iterator();
		while( iterator.hasNext() )
		{
            String name = (String)iterator.next();
            Integer ii;
            if( (ii = (Integer)userhash.get(name)) != null )
            {
                // With bExact, every requested bit must be present; otherwise any one is enough.
                // For example, a mask of 3 checked against read | create (5) fails the exact test
                // but passes the other.
                int mask = ii;
                if( bExact )
                {
                    if( (mask & requestedPrivs) == requestedPrivs )
                        return( true );
                }
                else
                {
                    if( (mask & requestedPrivs) != 0 )
                        return( true );
                }
            }
		}


        // matches in tblhash are not in the users privileges
        return false;
    } // hasPrivs()

	/** Add hashtables to the list that keeps track of the
	  * hashtables that need to be cleaned up if
	  * the table gets updated, deleted from, or dropped.
	  * @param caches List that receives the key values.
	  * These values are used to remove the cached items.
	  */
    public void getLinkedCaches( List caches )
	{
	  // Only the aclhash key is registered here.
	  caches.add(aclhashKey);
	}



}	// class ftACL
