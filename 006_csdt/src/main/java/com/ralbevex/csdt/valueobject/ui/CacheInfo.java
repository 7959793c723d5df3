/*
 * Holds a page's cache settings: a chosen CacheRule, a map of rule strings per caching system
 * derived from that rule, a cache-criteria string and a lazily created ACL list. Setting the rule
 * rebuilds the map. Any edits made to it through getCacheRules() must therefore come after
 * setCacheRule, or they are discarded.
 */
package com.ralbevex.csdt.valueobject.ui;

import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule.CachingSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CacheInfo implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String cacheCriteria ;

    private List<String> acls;

    private CacheRule cacheRule;

    /**
     * Insertion-ordered map keyed by CachingSystem, so entries follow the order of
     * CachingSystem.values(); it stays null until first read through getCacheRules().
     */
    private Map<CachingSystem, String> cacheRules;

    public CacheRule getCacheRule()
    {
        return cacheRule;
    }

    public void setCacheRule(CacheRule cacheRule)
    {
        this.cacheRule = cacheRule;
        setSystemCacheRules(cacheRule);
    }

    private void setSystemCacheRules(CacheRule cacheRule)
    {
        // Going through the getter first creates the map if needed, so the direct puts below never
        // see a null field. A null rule makes the switch throw NullPointerException after the
        // clear.
        getCacheRules().clear();
        switch (cacheRule)
        {
            case CACHED:
            case UNCACHED:
                for (CachingSystem each : CachingSystem.values())
                {
                    cacheRules.put(each, cacheRule.globalCaching());
                }
                break;

            case ADVANCED:
                for (CachingSystem each : CachingSystem.values())
                {
                    cacheRules.put(each, each.defaultCaching());
                }
                break;

            // Any other rule value leaves the map empty after the clear.
            default:
                break;
        }
    }

    public Map<CachingSystem, String> getCacheRules()
    {
        if (this.cacheRules == null)
        {
            this.cacheRules = new LinkedHashMap<CachingSystem, String>();
        }
        return this.cacheRules;
    }

    public String getCacheCriteria()
    {
        return cacheCriteria;
    }

    public void setCacheCriteria(String cacheCriteria)
    {
        this.cacheCriteria = cacheCriteria;
    }

    public List<String> getAcls()
    {
        if (this.acls == null)
        {
            this.acls = new ArrayList<String>();
        }
        return this.acls;
    }
}
