/*
 * Runs the request-cache side of a request: get builds one manager per application alias and key,
 * and that manager reads the generator's security, size, timeout and criteria settings once.
 * handleRequest initializes the request, applies those settings to the cacher, then dispatches to
 * flush or serve according to the request's command, and always finishes with requestExit. serve
 * checks login and privileges, then does one of three things: answers from the cacher, builds and
 * stores a missing response through the shared KeyThrottle, or generates an uncached response.
 * flush clears every entry or the entry for one criteria list. The app object is cast to
 * IFTRequestGenerator throughout, so it must implement that interface.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.RequestCaching.FTRequestCacheCommand;
import COM.AldeNo.Common.RequestCaching.IFTRequestGenerator;
import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.util.KeyThrottle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that handles the common caching operations, such as flush and serve.
 */

class FTRequestCacheManager {

   private final Log                                  log = LogFactory.getLog("oracle.wcsites.blobserver");
   /**
    * Registry of managers keyed by app alias followed by the cache key; it is only read and
    * written inside the synchronized get.
    */
   private static Map<String, FTRequestCacheManager>  requestHash = new HashMap<String, FTRequestCacheManager>(4);
   /**
    * One throttle shared by every manager; serve passes qryKey to it as the key when it has to
    * build a missing response.
    */
   private static KeyThrottle                         _throttle = new KeyThrottle();
   /**
    * Returns the manager for the application and key, creating it on first use.
    * @param app ftAppLogic - application which initializes the manager and caches its properties
    * @param key String - cache key
    */
   static synchronized protected FTRequestCacheManager get(ftAppLogic app, String key) {
      // Alias and key are concatenated with no separator, so for example alias "ab" with key "c"
      // and alias "a" with key "bc" get the same manager.
      String cacheKey = app.alias() + key;
      FTRequestCacheManager cm = requestHash.get(cacheKey);
      if (cm == null) {
         cm = new FTRequestCacheManager(app);
         requestHash.put(cacheKey, cm);
      }
      return cm;
   }

   // properties
   boolean m_bSecurity = false;
   /**
    * Stays 0 when app.init() fails in the constructor, which makes bCache false in serve, so that
    * manager never caches a response.
    */
   int m_nCacheTimeout;
   int m_nCacheSize;
   /**
    * Passed to SetCacheCriteria on every request unless security is on.
    */
   String m_strCacheCriteria;

   /**
    * Reads and caches the application's request cache properties.
    */
   FTRequestCacheManager(ftAppLogic app) {
      IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
      if (app.init()) {
         reqGen.loadProperties();

         // cache properties
         m_bSecurity = reqGen.useSecurity();
         m_nCacheSize = reqGen.getCacheSize();
         m_nCacheTimeout = reqGen.getCacheTimeout();
         m_strCacheCriteria = reqGen.getCacheCriteria();
      }
   }

   /**
    * Handles a flush or serve request.
    * @param app ftAppLogic
    * @param error exception class the manager throws
    * @return int 0 if the page was not cached, 1 if cached
    * @throws RequestCacheError
    */
   int handleRequest(ftAppLogic app, RequestCacheError error) throws RequestCacheError {
      int iRes = 0;
      IFTRequestGenerator reqGen = (IFTRequestGenerator) app;
      IFTRequestCacher reqCacher = null;
      try {
         if(!app.init()) {
            throw error.INIT();
         }

         reqGen.loadProperties();
         reqCacher = reqGen.getRequestCacher();
         reqGen.requestInit();  // derived classes can override this to add
         // custom functionality based on request type
         if(log.isDebugEnabled()) {
            app.logInput();
         }

         FTRequestCacheCommand rcCommand = reqGen.getRequestCacheCommand();

         // With security on, any existing cache for the app is deleted and no criteria are set;
         // serve still decides caching from m_nCacheSize and useCache.
         if (m_bSecurity) {
            reqCacher.DeleteCache(app);
            log.debug(app.alias()+" not caching. Security enabled.");
         }
         else if(!reqCacher.SetCacheCriteria(app, m_strCacheCriteria, m_nCacheSize, m_nCacheTimeout)) {
            log.debug("Failed to set cache criteria for " + app.alias());
         }

         String qryKey = reqGen.getCriteriaKey();
         FTValList qryList = reqGen.getCriteria();

         // Requests made by the DefaultReader session user skip any blob table named in the
         // comma-separated wcsites.excludeTablesForBlobServer value. Entries are compared exactly
         // as split, without trimming, so "a, b" excludes "a" and " b". Returning 0 here still
         // runs the finally block, which calls ErrorHandler and requestExit.
         if ("DefaultReader".equals(app.getICS().GetSSVar("username"))) {
        	 String excludeTableString = KeyValueStoreProvider.getStore().getValue("wcsites.excludeTablesForBlobServer").toString();
        	 List<String> excludeTableList = Arrays.asList(excludeTableString.split(","));
        	 if(excludeTableList.contains(qryList.getValString("blobtable"))) 
        		 return iRes;
        	 
		 }

         // A flush reports success by appending an ftStatusCode whose command and reason are both
         // the command string, then wraps the output in formbase.html.
         if (rcCommand.isFlush()) {
            app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
            flush(app, error, rcCommand, qryKey, qryList);
            String strCmd = rcCommand.getCommandString();
            ftStatusCode estatus = new ftStatusCode();

            estatus.setCommand(strCmd);
            estatus.setReason(strCmd);
            estatus.setResult(true);

            app.addToResults(estatus.getString() + "\n");
            app.dump(app.alias() + " flush succeeded.");

            app.wrapperPage("formbase.html");
         }
         else if (rcCommand.isServe()) {
            iRes = serve(app, error, qryKey, qryList);
         }
         else {
            throw error.INIT_COMMAND();
         }
      }
      catch (RequestCacheError rqce) {
         // A RequestCacheError is rethrown unchanged and any other exception is wrapped by
         // error.EXCEPTION; both paths mark the response as not cached first.
         app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
         throw rqce;
      }
      catch (Exception e) {
         app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
         throw error.EXCEPTION(e);
      }
      finally {
         // iRes is 1 only after serve used the cache path, so ErrorHandler runs after flushes,
         // uncached serves, exclusions and failures; reqCacher is still null if the failure
         // happened before getRequestCacher.
         if(iRes == 0 && reqCacher != null) {
            reqCacher.ErrorHandler(app);
         }
         reqGen.requestExit();  // derived classes can override this to add
         // custom functionality based on request type
      }
      return iRes;
   }


   /**
    * Handle the 'serve' command
    * @param app ftAppLogic
    * @param error exception class the manager throws
    * @param qryKey String - cache key value
    * @param qryList FTValList - cache criteria
    * @return 0 if the page was not cached, 1 if cached
    * @throws RequestCacheError
    */
   int serve(ftAppLogic app, RequestCacheError error, String qryKey, FTValList qryList) throws RequestCacheError {

      IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
      IFTRequestCacher reqCacher = reqGen.getRequestCacher();

      // security check
      try {
         // A login failure and missing serve privileges both raise SECURITY_SERVE after marking
         // the response as not cached.
         app.checkLogin();
      }
      catch(Exception e) {
         app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
         throw error.SECURITY_SERVE();
      }

      if(!reqGen.hasServePrivs()) {
         app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
         throw error.SECURITY_SERVE();
      }

      // Caching needs a positive configured size and useCache() returning true; for example, a
      // size of 0 always takes the else branch and returns 0.
      boolean bCache = (m_nCacheSize > 0) && reqGen.useCache();

      if (bCache) {
         // attempt to serve the page from the cache

         if (reqCacher.ServeFromCache(app, qryList, reqGen.getHeaderNames(), reqGen.getHeaderValues())) {
            // A hit is answered entirely by ServeFromCache and returns 0 at once, skipping the
            // throttle and the deps handling below.
            app.setCacheStatus(ftCacheStatus.STATUS_CACHED);
            return 0;
         }

         // On a miss the work is wrapped in GenerateResponse and run by the throttle under qryKey;
         // the generator's own errors (no such row or data) go on as they are, any other
         // exception is wrapped by error.EXCEPTION.
         GenerateResponse throttleOp = new GenerateResponse(app, reqGen, reqCacher, qryList);
         try {
            _throttle.execute(qryKey, throttleOp);
         } catch (RequestCacheError e) {
            throw e;
         } catch (Exception e) {
            throw error.EXCEPTION(e);
         }
         app.setCacheStatus(ftCacheStatus.STATUS_CACHED);

         

         /*
          * Decide where to put the deps so that the parent page,
          * when called later on, can use them and properly expire.
          */
         String allDepsStr = throttleOp.getDeps();
         // A co-resident client receives the deps as an ICS object. A remote client receives them
         // as serialized params written to the output, unless the app is a BlobServer. For a
         // BlobServer they become an extra fwcs_deps header when the string passes goodString, and
         // appending to both header lists keeps names and values index-aligned.
         if (app.clientIsCoResidentSS()) {
        	 app.getICS().SetObj("fwcs_deps", allDepsStr.toString());
         }
         else if (app.clientIsSS()) { 
        	 Map<String, String> ssParams = new HashMap<String, String>();
        	 ssParams.put("fwcs_deps", allDepsStr.toString());
        	 if(!( app instanceof BlobServer)) {
        		 app.writeBytes(CacheHelper.serializeParams(ssParams));
        	 } else {
        		  String str = allDepsStr.toString();
        		 if(Utilities.goodString(str)){
        		    reqGen.getHeaderNames().add("fwcs_deps");
        		    reqGen.getHeaderValues().add(allDepsStr.toString());  
        		 }
        		
        	 }
        		 
         }
       // The response fetched or generated inside the throttle is sent to the request object after
       // any deps output.
       throttleOp.getCachedResponse().respond(app.iRequestObject);

      }
      else {
         app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
         // The uncached path generates the response directly and makes serve return 0.
         reqGen.generateResponse(app.iRequestObject, false);
         log.debug(app.alias() + " generated response for " + qryKey + ". Response will not be cached");
      }
      return (bCache)? 1 : 0;
   }

  /**
   * Throttle job that checks the cache first and only generates and stores a response when nothing
   * is found; serve reads its results back after execute returns.
   */
  private static class GenerateResponse implements KeyThrottle.Function {
      private ftAppLogic _app;
      private IFTRequestGenerator _reqGenerator;
      private IFTRequestCacher _reqCacher;
      private FTValList _criteria;
      private FTCachedResponse _cachedResponse;
      /**
       * Set only when doWork generated and stored a response; it stays null when getFromCache
       * already found one.
       */
      private String deps;

      public void doWork() throws Exception {
          // Checking again here means a response that another request added after serve's
          // ServeFromCache miss is reused instead of being generated a second time.
          _cachedResponse = _reqCacher.getFromCache(_app, _criteria);
          if (null == _cachedResponse) {
             _cachedResponse = _reqGenerator.generateResponseInMemory();
             deps = _reqCacher.AddToCache(_app, _criteria, _cachedResponse);
          }
      }

      GenerateResponse(ftAppLogic app, IFTRequestGenerator reqGenerator, IFTRequestCacher reqCacher, FTValList criteria) {
         _app = app;
         _reqGenerator = reqGenerator;
         _reqCacher = reqCacher;
         _criteria = criteria;
      }

      FTCachedResponse getCachedResponse() {
         return _cachedResponse;
      }
      
      public String getDeps() {
    	 return deps;
      }
   };


   /**
    * Handle the 'flush' command
    * @param app ftAppLogic
    * @param error exception class the manager throws
    * @param rcCommand FTRequestCacheCommand - command (flush, flushall, serve), variables and values for the command
    * @throws RequestCacheError
    */
   void flush(ftAppLogic app, RequestCacheError error, FTRequestCacheCommand rcCommand, String qryKey, FTValList qryList) throws RequestCacheError {

      // security check
      try {
         // Same order as serve: login check, then privilege check, and both raise SECURITY_FLUSH;
         // the not-cached status is set by handleRequest instead.
         app.checkLogin();
      }
      catch(Exception e) {
         throw error.SECURITY_FLUSH();
      }

      IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
      IFTRequestCacher reqCacher = reqGen.getRequestCacher();

      if(!(reqGen.hasFlushPrivs())) {
         throw error.SECURITY_FLUSH();
      }

      // flushall clears every entry for the app; otherwise only the entry for the criteria list is
      // removed, and a null list removes nothing.
      if (rcCommand.isFlushAll()) {
         log.debug(app.alias() + " flushing all entries from cache.");
         reqCacher.ClearCache(app);
      }
      else if (qryList != null) { // flush from cache
         log.debug(app.alias() + " flushing " + qryKey + " from cache.");
         reqCacher.RemoveFromCache(app, qryList);
      }
   }


   /**
    * Fills vlist from the criteria names that ftUtil.arguments splits out of ccriteria at commas.
    * The name equal to skey takes svalue, every other name takes app.param, and only values
    * passing ftUtil.goodString are stored; the method returns how many were stored. For example,
    * ccriteria "blobtable,blobkey" with skey "blobkey", svalue "7" and no blobtable parameter
    * stores blobkey=7 and returns 1.
    */
   public final static int listFromCC(ftAppLogic app, String ccriteria, FTValList vlist, String skey, String svalue) {
      Vector cc = ftUtil.arguments(ccriteria, ',');
      int added = 0;
      int sz = cc.size();
      for (int i = 0; i < sz; ++i) {
         String s = (String)cc.elementAt(i);
         String v;
         if (skey.equals(s))
            v = svalue;
         else
            v = app.param(s);
         if (ftUtil.goodString(v)) {
            vlist.setValString(s, v);
            added++;
         }
      }
      return added;
   }
}
