/*
 * Resolves an incoming host and page pair to a WebReference for the servlet Resolver contract,
 * trying the shared web reference cache first and a WebReferencesManager database lookup second.
 * Database hits are converted by WebRefCacheUtil.toRef and written back into the cache, so later
 * requests for the same pair skip the database. Start and end dates are checked on every request
 * after lookup, so cached entries need no expiry tied to those dates.
 */
package oracle.ralbevex.sites.webreference.resolver;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Servlet.Resolver;

import com.ralbevex.cache.WebRefCache;
import com.ralbevex.cache.WebReference;
import com.ralbevex.cache.ehcache.WebRefCacheProvider;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.xcelerate.asset.WebReferencesManager;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import oracle.ralbevex.sites.webreference.webrefcache.WebRefCacheUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CachedWebReferenceResolver implements Resolver {

    /**
     * Obtained once per resolver instance and may be null; in that case every request goes to the
     * database and nothing is ever cached.
     */
    WebRefCache cache = WebRefCacheProvider.getCache();
    private static Log _log = LogFactory.getLog("oracle.wcsites.webreference");

    public CachedWebReferenceResolver() {
        if (null == cache) {
            _log.warn("Cache for CachedWebReferenceResolver is not initialized. This probably means that cs-cache.xml is not in the classpath. Please check configuration");
        }
    }

    /*
     * Looks up the web reference in the cache, falling back to the database,
     * and marks it as 404 when outside its start/end date window.
     */
    @Override
    public WebReference resolve(HttpServletRequest request, String lookupPage,
            String lookupHost) {

        // The cache key order is host then page, matching the put in getWebReferenceFromDB.
        WebReference ret = null == cache ? null : cache.get(lookupHost,
                lookupPage);
        if (null == ret) {
            if (_log.isDebugEnabled()) {
                _log.debug("fetching from Database as required Webreference is not available in cache for lookuppage : "
                        + lookupPage
                        + " and lookuphost: "
                        + lookupHost);
            }
            ret = getWebReferenceFromDB(lookupPage, lookupHost);

        } else if (_log.isDebugEnabled()) {
            _log.debug("Required Webreference is available in cache for lookuppage : "
                    + lookupPage
                    + " and lookuphost: "
                    + lookupHost);
        }

        if (null != ret) {
            // The 404 override below is applied to the value returned by copy(), so the instance
            // obtained from the cache or database is not itself modified here.
            ret = ret.copy();
            final Date now = new Date();
            // Outside the window, for example a start date tomorrow or an end date yesterday, the
            // status becomes 404 while every other field, including the resolved URL, is kept; a
            // null date leaves that side open.
            if (ret.getStartDate() != null && now.before(ret.getStartDate()))
                ret.setHttpstatus(404);
            if (null != ret.getEndDate() && now.after(ret.getEndDate()))
                ret.setHttpstatus(404);
        }

        return ret;
    }

    /**
     * Returns null when no reference exists or when any step fails; each failure is logged and
     * swallowed, so resolve never receives an exception from here.
     */
    private WebReference getWebReferenceFromDB(final String lookupPage,
            final String lookupHost) {
        WebReference ret = null;
        try {
            final ICS ics = Factory.newCS();
            final WebReferencesManager mgr = new WebReferencesManager(ics);
            try {
                WebReferencesBean webRef = mgr.getWebReference(lookupHost,
                        lookupPage);
                if (webRef != null) {
                    try {
                        ret = WebRefCacheUtil.toRef(ics, webRef);

                        // References whose stored status is already 404 are not cached, so each
                        // request for them repeats the database lookup.
                        if (null != ret && null != cache && ret.getHttpstatus() != 404) {
                            try {
                                cache.put(lookupHost, lookupPage, ret);
                            } catch (Exception e) {
                                _log.error(
                                        "Error putting webreference into cache",
                                        e);
                            }
                        }
                    } catch (Exception e) {
                        _log.error(
                                "Error getting the webreference from cacheutil",
                                e);
                    }

                }
            } catch (Exception e) {
                _log.error("Error getting webreference from webreferencesmanager", e);
            }
        } catch (Exception e) {
            _log.error("Error looking up WebReference", e);
        }
        return ret;
    }
}
