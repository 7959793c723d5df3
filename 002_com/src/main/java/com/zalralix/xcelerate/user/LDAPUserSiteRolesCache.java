/*
 * Holds, per user ID, a map from publication ID to role list in one shared, named cache region
 * whose entries carry a timeout. Storage is static: the first constructed instance reads size and
 * timeout from properties and creates either a LinkedCache region or an ftTimedHashtable. The
 * choice is fixed at class load by whether LinkedCacheProvider is active. Instances only route
 * put, get and remove to whichever store exists, so an instance must be constructed before those
 * calls; the static clear works even if none has been.
 */
package com.zalralix.xcelerate.user;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.zalralix.xcelerate.interfaces.IRoleList;

import java.util.Map;

/**
 * Class to cache the user name and  the corresponding site roles.
 */
public class LDAPUserSiteRolesCache
{
    //Name of the cache
	private static final String cacheName	= "LDAPUserSiteRolesCache";

	//If RSCache is over LinkedCache
    private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
    
    //Used to check whether intialize the cache called previously or not.
	private static boolean initialized	= false;
    
    //Used to cache the user data if RSCache is over TimedHashTable
	private static ftTimedHashtable userSiteRolesTimedHashtable = null;
	
    //Used the cache the user data if RSCache is over LinkedCache
	private static LinkedCache userSiteRolesLinkedCache = null;
	
    //Time out for the cache entries.
	private static final int ONE_HOUR = 3600; //1hour (3600 seconds)
	
	/**
     * Constructor, which will initialise the cache.
     */
    public LDAPUserSiteRolesCache()
    {
    	//if cache is not initialized
        if(!initialized)
        {
        	// Defaults of 50 entries and 3600 seconds apply when the properties are absent.
        	int size = 50;
        	int timeout = ONE_HOUR;
           	try
            {
           		// Properties are read through a new ICS obtained from Factory.
           		ICS ics = Factory.newCS();
               
           		if (null != ics.GetProperty("cc.LDAPUserSiteRolesCacheCSz"))
           		{
               		size = Integer.parseInt(ics.GetProperty("cc.LDAPUserSiteRolesCacheCSz"));
           		}
           		if (null != ics.GetProperty("cc.LDAPUserSiteRolesCacheTimeout"))
           		{
               		timeout = Integer.parseInt(ics.GetProperty("cc.LDAPUserSiteRolesCacheTimeout"));
           		}
            }
            catch(Exception e)
            {
            	// Any failure, including a non-numeric property value, resets both values to the
            	// defaults. A valid size is therefore dropped when only the timeout fails to
            	// parse.
            	size = 50;
            	timeout = ONE_HOUR;
            }
            
            //Check condition whether RSCache is over LinkedCache
            if (rsCacheOverLinkedCache)
	    	{
	    		// The same timeout value fills both timeout positions of the region config.
	    		CacheRegionConfig config = new CacheRegionConfigImpl(size, false, timeout, 
	    				timeout, false, false, 0L);
	    		userSiteRolesLinkedCache = LinkedCacheProvider.INSTANCE.createIfAbsent(
	    				cacheName, config);
	    	}
	    	//RSCache is over TimedHashTable
		    else
		    {
		    	userSiteRolesTimedHashtable = ftTimedHashtable.getInstance(cacheName, size, timeout, false, false);
		    }
            // Set only after a store exists, so a constructor that throws earlier leaves the next
            // construction to try again.
            initialized = true;
        }
    }
       
    /**
     * This method adds the given user name and site roles to cache.
     * 
     * @param userID user name to add
     * @param siteRoles role to add
     */    
    public void put(String userID, Map<String, IRoleList> siteRoles)
    {
    	//check whether RSCache is over LinkedCache 
    	if (rsCacheOverLinkedCache)
    	{
    		userSiteRolesLinkedCache.put(userID, siteRoles);
    	}
    	//RSCache is over TimedHashTable
    	else
    	{
    		userSiteRolesTimedHashtable.put(userID, siteRoles);
    	}
	}

    /**
     * This method returns the site roles associated with given user name
     * from the cache.
     * 
     * @param userID user name to get corresponding role
     * @return Map<String, IRoleList>, site roles associated with given user name
     */    
    public Map<String, IRoleList> get(String userID)
    {
    	Map<String, IRoleList> ret=null;
    	//checks whether RSCache is over LinkedCache
    	if (rsCacheOverLinkedCache)
    	{
    		// null when no entry is held for this user ID.
    		ret = (Map<String, IRoleList>)userSiteRolesLinkedCache.get(userID);
    	}
    	//RSCache is over TimedHashTable
    	else
    	{
    		ret = (Map<String, IRoleList>)userSiteRolesTimedHashtable.get(userID);
    	}
    	return ret;
    }

    /**
     * This method removes the site roles associated with given user name
     * from the cache.
     * 
     * @param userID user name to remove
     */    
    public void remove(String userID)
    {
    	//checks whether RSCache is over LinkedCache
    	if (rsCacheOverLinkedCache)
    	{
    		userSiteRolesLinkedCache.remove(userID);
	    }
    	//RSCache is over TimedHashTable
	    else
	    {
    		userSiteRolesTimedHashtable.remove(userID);
	    }
    }

	/**
	 * Used to clear the cache tree.
	 */
	public static void clear()
	{
    	//checks whether RSCache is over LinkedCache
	    if (rsCacheOverLinkedCache && null!=userSiteRolesLinkedCache)
	    {
		    userSiteRolesLinkedCache.clear();
	    }
    	//RSCache is over TimedHashTable
	    else if( null !=userSiteRolesTimedHashtable)
	    {
                userSiteRolesTimedHashtable.clear();
	    }
	}
}
