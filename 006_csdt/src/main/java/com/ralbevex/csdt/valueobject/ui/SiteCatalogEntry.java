/*
 * Serializable bean for a site-catalog record. Page name and the pagelet-only flag are its own
 * fields, cache settings are forwarded to a CacheInfo, and the root element name and argument
 * strings are forwarded to an ElementCatalogEntry. Calls go straight through, so getCacheRules()
 * and getAcls() hand back CacheInfo's live collections.
 */
package com.ralbevex.csdt.valueobject.ui;

import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule.CachingSystem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SiteCatalogEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final CacheInfo cacheInfo;

    private String pageName;

    private boolean pageletOnly;

    private final ElementCatalogEntry elementCatalogEntry;

    public SiteCatalogEntry()
    {
        this(null);
    }

    public SiteCatalogEntry(SiteCatalogEntry siteCatalogEntry)
    {
        super();
        // The copy constructor shares the source's CacheInfo and ElementCatalogEntry, so cache and
        // argument changes on either object show in both. pageName and pageletOnly are not copied
        // and start as null and false.
        this.cacheInfo = siteCatalogEntry == null ? new CacheInfo() : siteCatalogEntry.cacheInfo;
        this.elementCatalogEntry = siteCatalogEntry == null ? new ElementCatalogEntry() : siteCatalogEntry.elementCatalogEntry;
    }

    public String getPageName()
    {
        return pageName;
    }

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    public String getRootElement()
    {
        return elementCatalogEntry.getElementName();
    }

    public void setRootElement(String rootElement)
    {
        elementCatalogEntry.setElementName(rootElement);
    }

    public boolean isPageletOnly()
    {
        return pageletOnly;
    }

    public void setPageletOnly(boolean pageletOnly)
    {
        this.pageletOnly = pageletOnly;
    }

    public CacheRule getCacheRule()
    {
        return cacheInfo.getCacheRule();
    }

    public void setCacheRule(CacheRule cacheRule)
    {
        // CacheInfo rebuilds its map of cache rules per caching system here, dropping any earlier
        // edits made through getCacheRules().
        cacheInfo.setCacheRule(cacheRule);
    }

    public Map<CachingSystem, String> getCacheRules()
    {
        return cacheInfo.getCacheRules();
    }

    public String getCacheCriteria()
    {
        return cacheInfo.getCacheCriteria();
    }

    public void setCacheCriteria(String cacheCriteria)
    {
        cacheInfo.setCacheCriteria(cacheCriteria);
    }

    public List<String> getAcls()
    {
        return cacheInfo.getAcls();
    }

    /**
     * @return the arguments
     */
    public String getArguments()
    {
        // Arguments are stored as the catalog entry's element parameters, so these two names refer
        // to one value.
        return elementCatalogEntry.getElementParameters();
    }

    /**
     * @param arguments
     *            the arguments to set
     */
    public void setArguments(String arguments)
    {
        elementCatalogEntry.setElementParameters(arguments);
    }

    /**
     * @return the additionalArguments
     */
    public String getAdditionalArguments()
    {
        // Likewise stored as the catalog entry's additional element parameters.
        return elementCatalogEntry.getAdditionalElementParameters();
    }

    /**
     * @param additionalArguments
     *            the additionalArguments to set
     */
    public void setAdditionalArguments(String additionalArguments)
    {
        elementCatalogEntry.setAdditionalElementParameters(additionalArguments);
    }
}
