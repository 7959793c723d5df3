/*
 * Caches whole request responses in memory, keyed by a string built from the request values named
 * in the cache criteria. Two storage modes are fixed in the constructor: a named LinkedCache
 * region that can also record blob dependencies, or a named ftTimedHashtable holding
 * cacheTimerElement entries that is checked through the inherited syncKillHash before reads.
 * SetCacheCriteria must run first; it stores the criteria list in a static table shared by every
 * instance with the same name and creates the store, and until then lookups miss and adds are
 * refused. A global on/off switch, a response-size limit and missing criteria values can each keep
 * a response out of the cache.
 */
package COM.AldeNo.Platform.Common;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.Common.BlobServer;
import COM.AldeNo.Common.FResultCacher;
import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * DefaultMEMORYRequestCacher
 *
 * DefaultMEMORYRequestCacher is the standard MEMORY based implementation
 * of the Request Result Cache Interface. This implementation will
 * keep the cached results in the memory in hashtables.
 *
 */
public class DefaultMEMORYRequestCacher extends FResultCacher implements IFTRequestCacher
{
    private final Log log = LogFactory.getLog("oracle.wcsites.blobserver");

    private String  m_Name;
    /**
     * Static and keyed by cache name, so all instances using the same name share one criteria
     * list; the first registration wins.
     */
    private static Hashtable s_hCriteria = new Hashtable();
    /**
     * Static, so DeleteCache on any instance turns off reads and writes for every instance of this
     * class in the JVM.
     */
    private static boolean s_bCaching = true;
    /**
     * Timeout in seconds as given to SetCacheCriteria; handed to each cacheTimerElement in the
     * hashtable mode.
     */
    private int m_nTimeout = 0;
    private int allowedBlobSize = 0;

    protected ftAppLogic app;

    /**
     * Stays null until SetCacheCriteria runs in LinkedCache mode; every LinkedCache path checks it
     * and treats null as a miss or a refused write.
     */
    private LinkedCache requestCache=null;
    boolean rsCacheOverInache=false;
    SysItem item=null;


    public DefaultMEMORYRequestCacher(ftAppLogic app, String cachename) {
	super(cachename, app.getFResultCacherConfig(cachename));
     
      // True unless the property is exactly "false", so an unset property selects the LinkedCache
      // mode.
      rsCacheOverInache=!"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));

	this.app=app;

	m_Name = cachename.replace(":","-");  // no colons in the hash name
	if(log.isDebugEnabled()){
	log.debug(" Name of the cache "+m_Name);}

    item=new SysItem(app);
    try{
    // bs.maxFileSize is given in MB
    String blobMaxSize=app.GetProperty("bs.maxFileSize");
	// A value of 5 gives 5 * 1000 * 1000 = 5,000,000 bytes; if the property is unset or not a
	// number the limit stays 0, which AddToCache treats as no limit.
	allowedBlobSize=blobMaxSize!=null?Integer.parseInt(blobMaxSize)*1000*1000:0;
	}catch(Exception ex){
    log.warn("Wrong value of bs.maxFileSize is set. It should be number in mb",ex);
	}
    }

    public void ErrorHandler(ftAppLogic app) {
    }

    /**
     *
     * getFromCache returns an object from the memory cache.
     *
     * @param app reference to the application
     * @param criteriaList
     *
     * @return Object Returns object on success and null on failure
     *
     */
    public FTCachedResponse getFromCache(ftAppLogic app, FTValList criteriaList)
    {

	log.trace("MEMORYRequestCacher.getFromCache begin");

	// Once DeleteCache has cleared the static switch, every lookup misses.
	if (!s_bCaching) return null;
	if (rsCacheOverInache){
		if(null==requestCache) return null;
		String hashCode = getHashcode(criteriaList);
		return (FTCachedResponse)requestCache.get(hashCode);
	}
	
        //
  	// do a sync, see if the cache needs expunging or is not there at all.
	//
	synchronized (this)
	{
	    // make the app available while syncing
	    this.app = app;
	    // app is set only while the instance lock is held and cleared afterwards, so concurrent
	    // callers on this instance never leave their app behind; after this runs, the field is
	    // null for later code such as _getDeps.
	    syncKillHash(m_Name);
	    this.app = null;
	}


        ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
        // No table under this name means criteria were never set here or the table was removed, so
        // the lookup misses.
        if (hCache == null) return null;

        String hashCode = getHashcode(criteriaList);

        cacheTimerElement ele = (cacheTimerElement)hCache.get(hashCode);

	if (log.isTraceEnabled())
	    if (ele==null)
		log.trace("MEMORYRequestCacher.getFromCache (" + m_Name + ") did not locate a result for: " + hashCode);
	    else
		log.trace("MEMORYRequestCacher.getFromCache (" + m_Name + ") returned a result for: " + hashCode);

	return (null == ele) ? null : (FTCachedResponse)ele.getData();
    }

    /**
     *
     * SetCacheCriteria sets the cache criteria, size and timeout
     *
     * @param app reference to the application
     * @param criteria comma separated list of criteria
     * @param size cache size
     * @param timeout timeout in seconds
     *
     * @return boolean Returns true
     *
     */
    public boolean SetCacheCriteria(ftAppLogic app, String criteria, int size, int timeout)
    {
	// Stores the size and a timeout in whole minutes in the inherited fields before choosing a
	// storage mode.
	m_nTimeout = timeout;
	cachesize = size;
	// calculate the time in minutes
	if (timeout > 0) {
	    cachetimeout = timeout / 60;
	} else {
	    // never expire
	    cachetimeout = 5256000;
	}

	// Rounds partial minutes up: timeout 90 gives 90 / 60 = 1, and 90 % 60 = 30 adds one, so 2
	// minutes; a non-positive timeout leaves the never-expire value untouched.
	if (( timeout % 60) > 0 )  
	    cachetimeout++;
      
        ftTimedHashtable hCache;
        if(rsCacheOverInache){
            if(null==requestCache){
                if(log.isDebugEnabled()){
                log.debug(" Creating the cache "+m_Name +"  with "+ cachetimeout);}
                // The region's two time limits are minutes converted back to seconds, so the
                // 90-second example becomes 120 seconds.
                CacheRegionConfig config = new CacheRegionConfigImpl(size, false, cachetimeout*60, cachetimeout*60,false,false,0l);
                requestCache=LinkedCacheProvider.INSTANCE.createIfAbsent(m_Name, config);
            }
            // In this mode criteria already registered for the name are kept, so a later call with
            // different criteria changes nothing.
            Vector oldCriteria = (Vector)s_hCriteria.get(m_Name);
            if (oldCriteria != null) {
                return true;
            }
            Vector v = ftUtil.arguments(criteria, ',');
            s_hCriteria.put(m_Name, v);
            return true;
        
        }
	hCache = ftTimedHashtable.findHash(m_Name);

        Vector oldCriteria = (Vector)s_hCriteria.get(m_Name);
        // Fast check without the lock; the same check is repeated inside the lock so only one
        // thread registers criteria and creates the table.
        if (oldCriteria != null && hCache != null)
        {
            return true;
        }
        synchronized(s_hCriteria)
        {
            hCache = ftTimedHashtable.findHash(m_Name);

            oldCriteria = (Vector)s_hCriteria.get(m_Name);
            if (oldCriteria != null && hCache != null)
            {
                return true;
            }

            Vector v = ftUtil.arguments(criteria, ',');
            s_hCriteria.put(m_Name, v);

            // Converts minutes to milliseconds, for example 2 minutes to 120000.
            hCache = ftTimedHashtable.getInstance(m_Name, size, cachetimeout * 60 * 1000, true, false);

            log.debug("Setting cache criteria [" + criteria + "] for [" + m_Name + "]");

            return true;
        }
    }

    /**
     *
     * ServeFromCache returns an object from the memory cache.
     *
     * @param app reference to the application
     * @param criteriaList
     *
     * @return boolean Returns true on success and false on failure
     *
     */
    public boolean ServeFromCache(ftAppLogic app, FTValList criteriaList, List headerNames, List headerValues)
    {
	log.trace("Begin: MEMORYRequestCacher.ServeFromCache");

	boolean bRC=false;
	if (!s_bCaching) return bRC;
	
	// LinkedCache mode: on a hit, the stored dependency string is passed on before the response is
	// written.
	if (rsCacheOverInache){
		if(null==requestCache) return bRC;
		String hashCode = getHashcode(criteriaList);
		FTCachedResponse response=(FTCachedResponse)requestCache.get(hashCode);
		if (response != null) {
			String allDepsStr=response.getDependency();
			// A co-resident SS client receives the dependencies as the ICS object fwcs_deps;
			// another SS client gets them serialized and written ahead of the response, except for
			// BlobServer, where they are added once as an fwcs_deps header of the request's headers.
			if (app.clientIsCoResidentSS()) {
				app.getICS().SetObj("fwcs_deps",allDepsStr.toString());
			} else if (app.clientIsSS()) {
				Map<String,String> ssParams=new HashMap<String,String>();
				ssParams.put("fwcs_deps",allDepsStr.toString());
				if(!(app instanceof BlobServer)){
					app.writeBytes(CacheHelper.serializeParams(ssParams));
				}else if(Utilities.goodString(allDepsStr.toString())){
			 		if(headerNames!=null && !headerNames.contains("fwcs_deps")){
						headerNames.add("fwcs_deps");
			    			headerValues.add(allDepsStr.toString());
			 	    		}
				}
			}
		// The cached bytes go out with the headers this request asks for.
		new FTCachedResponse(headerNames, headerValues, response.getResponseBytes()).respond(app.iRequestObject);
		bRC=true;
		} else {
			if(log.isDebugEnabled()){log.debug("Failed to find result in MEMORY cache (" + m_Name+"): " + hashCode);}
		}
	}
	// do a sync, see if the cache needs expunging or is not there at all.
	synchronized (this)
	{
	    // make the app available while syncing
	    log.trace("MEMORYRequestCacher.ServeFromCache about to sync cache with cluster");
	    this.app = app;
	    syncKillHash(m_Name);
	    this.app = null;
	}

	// Hashtable mode: a missing table returns the current result instead of failing.
	ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
	if (hCache == null) return bRC;
	if (log.isTraceEnabled()) log.trace("Fetched cache: " + m_Name + " in MEMORYRequestCacher.ServeFromCache");

	String hashCode = getHashcode(criteriaList);
	cacheTimerElement ele = (cacheTimerElement)hCache.get(hashCode);

	if (ele != null)
	{
	    if(log.isDebugEnabled()) log.debug("Fetched result from MEMORY cache (" + m_Name+"): " + hashCode);

	    FTCachedResponse response = (FTCachedResponse) ele.getData();
	    // A stored element whose data is null counts as a miss.
	    if ( response != null)
	    {
		new FTCachedResponse(headerNames, headerValues, response.getResponseBytes()).respond(app.iRequestObject);
		bRC = true;
	    }
	}
	else
	{
	    if(log.isDebugEnabled()) log.debug("Failed to find result in MEMORY cache (" + m_Name+"): " + hashCode);
	}

	return bRC;
    }

    public void DeleteCache(ftAppLogic app)
    {
	s_bCaching = false;
    }

    public String AddToCache(ftAppLogic app, FTValList criteriaList, FTCachedResponse response)
    {
	if (!s_bCaching) return null;
	// Responses larger than the bs.maxFileSize limit are never stored; a limit of 0 skips this
	// check.
	if (allowedBlobSize>0 && allowedBlobSize<response.getFileSize())return null;
	    
	    // In LinkedCache mode the return value is the dependency string: "" when no region exists,
	    // null when none was found, otherwise the comma-joined item list.
	    if (rsCacheOverInache){
		String deps="";
		if(null==requestCache) {
			log.debug("Failed to cache [" + m_Name + "] result to memory. Cache criteria has not been set.");
            		}else {
				String hashCode = getHashcode(criteriaList);
				if (hashCode == null) {
					log.debug("Failed to cache [" + m_Name + "] result to memory.");
					return null;
            				}
				deps=_getDeps(criteriaList);
				// With dependencies the entry is stored with them so it can be tied to those
				// items; it always depends on its table, whose row changes (killCacheHash) drop it.
				if(null!=deps) {
					response.setDependency(deps);
					requestCache.put(hashCode,response,deps);
				}
				requestCache.put(hashCode,response,criteriaList.getValString("blobtable"));
            			}
		return deps;
		
	    }
        log.debug("Adding cached request for [" + m_Name + "].");
	ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
	if (hCache == null)
	{
    	    log.debug("Failed to cache [" + m_Name + "] result to memory. Cache criteria has not been set.");
	    return null;
	}

        String hashCode = getHashcode(criteriaList);
        if (hashCode == null)
	{
          log.debug("Failed to cache [" + m_Name + "] result to memory.");
	    return null;
	}

        // The element carries the timeout in seconds and its target table; add() places it there,
        // and this mode always returns null. The blob's table is linked, so its row changes empty it.
        cacheTimerElement newElement = new cacheTimerElement(hashCode, response, m_nTimeout, hCache);
	newElement.add();
	hCache.addLinks(Collections.singletonList(criteriaList.getValString("blobtable")));
        log.debug("Added cached results for [" + m_Name + "] to memory");
        return null;
    }

    /**
     * Joins with commas and no trailing comma, for example a, b, c into "a,b,c"; an empty
     * collection gives "".
     */
    private String convert(Collection<String> list) {
        String res = "";
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
            String s = iterator.next();
            res += s + (iterator.hasNext() ? "," : "");
        }
        return res;
    }
    /**
     * Dependencies are looked up only for blob requests, whose criteria contain both blobtable and
     * blobwhere; any other request, a null list or any lookup exception yields null.
     */
    private String _getDeps(FTValList criteriaList) {
        String ret = null;
        // dependencies are only resolved for blob requests
        if (null!=criteriaList) {
            ICS ics = null;
            try{
                ics=(null==app) ? Factory.newCS(): app.getICS();
            } catch (Exception e){
        
            }

            Set<String> keys = criteriaList.keySet();
            if(keys.contains("blobtable") && keys.contains("blobwhere")){
                String blobkey = null;

                try{

                    Map params=new HashMap();
                    params.put("blobtable",criteriaList.getValString("blobtable"));
                    params.put("blobkey",criteriaList.getValString("blobkey"));
                    params.put("blobcol",criteriaList.getValString("blobcol"));
                    params.put("blobwhere",criteriaList.getValString("blobwhere"));

                    // The four blob parameters are combined by CacheHelper into the key that
                    // SysItem uses to find the items behind the blob.
                    blobkey = CacheHelper.blobKeyFromMap(params);

                    Collection<String> deps = item.findItemsForBlobKey(blobkey);
                    if (deps !=null) {
                        ret =  convert(deps);
                      }
                } catch (Exception ie) {
                        if(log.isWarnEnabled()){ 
                            log.warn("Dependency resolution failed for blob cache key; skipping fallback dependency SQL",ie);
                        }
                }

            } 
        }
        return ret;
    }


    /**
     *
     * RemoveFromCache removes an object from the memory cache.
     *
     * @param app reference to the application
     * @param criteriaList
     *
     */
    public void RemoveFromCache(ftAppLogic app, FTValList criteriaList)
    {
	    log.debug("Removing cached result for [" + m_Name + "].");
	    if(rsCacheOverInache){
		if(null==requestCache) {
			log.debug("Failed to delete cached [" + m_Name + "] result from memory. Cache criteria has not been set.");
            		return;
            		}
		String hashCode = getHashcode(criteriaList);
        	if (hashCode == null)
            		{
				log.debug("Failed to delete cached [" + m_Name + "] results.");
				return;
	    			}
		requestCache.remove(hashCode);
		return;
		}
        ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
	if (hCache == null)
	{
    	    log.debug("Failed to delete cached [" + m_Name + "] result from memory. Cache criteria has not been set.");
	    return;
	}

        String hashCode = getHashcode(criteriaList);
        if (hashCode == null)
	{
          log.debug("Failed to delete cached [" + m_Name + "] results.");
	    return;
	}

        // In hashtable mode the single entry is removed and then the inherited killCacheHash runs
        // under the instance lock with app set for that call only.
        hCache.remove(hashCode);

	synchronized (this)
	{
	    // make the app available while killing the cache
	    this.app = app;
	    super.killCacheHash();
	    this.app = null;
	}

        log.debug("Deleted cached [" + m_Name + "] results from memory.");
   }

   /**
    *
    * ClearCache clears the cache
    *
    * @param app reference to the application
    *
    */
   public void ClearCache(ftAppLogic app)
   {

	log.debug("Clearing result cache for [" + m_Name + "].");
   
	synchronized (this)
	{
	    // make the app available while killing the cache
	    this.app = app;
	    // Clears through the inherited killCacheHash only; the LinkedCache region is not touched
	    // here.
	    killCacheHash();
	    this.app = null;
	}
    }


    /**
     * The key joins the value of each criterion, in criteria order, each preceded by
     * File.separatorChar: criteria c,cid with values Page and 12 give "/Page/12" on a system whose
     * separator is /.
     */
    protected String getHashcode(FTValList criteriaList)
    {
        Vector criteria = (Vector) s_hCriteria.get(m_Name);
        if (criteria == null)
        {
            log.debug("Failed to map criteria to memory cache for [" + m_Name + "], no cache criteria set.");
            // Without registered criteria no key can be formed, and callers treat null as a miss
            // or a refused write.
            return null;
        }
        StringBuilder hashCode = new StringBuilder();
        try {  // Data from criteriaList could be null at some point.
                Enumeration crit = criteria.elements();
                while (crit.hasMoreElements()) {
                    hashCode.append(File.separatorChar).append(criteriaList.getValString((String)crit.nextElement()));
                }
        } catch (NullPointerException e) {
		// Sometimes we're called with null data; report the missing
		// criteria when debugging is enabled.
		 if (log.isDebugEnabled()) {
			// When debug logging is enabled, each criterion whose value is null is listed, for
			// example "[cid] ", and null is returned.
			StringBuilder missingCriteria = new StringBuilder();
			Enumeration crit = criteria.elements();
			while (crit.hasMoreElements()) {
			    String critName = (String)crit.nextElement();
			    String critVal = criteriaList.getValString(critName);
			    if (critVal == null) {
				missingCriteria.append('[').append(critName).append("] ");
			    }
			}
		  log.debug("Failed to map criteria to memory cache for [" + m_Name + "], missing criteria values for " + missingCriteria);
		  return null;
		}
        }
        return hashCode.toString();
    }

  /**
   * Uses the key unchanged.
   */
  @Override
  final protected String dsnKey(String key) {
    // Final override that returns the key as given, so subclasses cannot alter it.
    return key;
  }

}
