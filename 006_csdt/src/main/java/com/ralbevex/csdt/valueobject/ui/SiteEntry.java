/*
 * Serializable bean for a site entry. Site, name and description go to an AssetFields object. Page
 * name, pagelet-only flag, root element name and all cache settings go to a SiteCatalogEntry,
 * which in turn passes cache data to its CacheInfo. The entry itself keeps the pagelet parameters,
 * the element id, a controller element and two flags. The root element is split in two, with the
 * name in the catalog entry and the id in csElementId, and the halves are joined into a
 * RootElement on each read.
 */
package com.ralbevex.csdt.valueobject.ui;

import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule.CachingSystem;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.service.RootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SiteEntry implements Serializable
{

    private static final long serialVersionUID = 1L;

    private final AssetFields assetFields;

    private final SiteCatalogEntry siteCatalogEntry;

    private final List<PageletParameter> pageletParameters;

    /**
     * Id half of the root element; its name half lives in the site catalog entry.
     */
    private String csElementId;

    private ControllerElement controllerElement;

    private boolean wrapperPage;

    private boolean mapToSiteCatalog;

    public SiteEntry()
    {
        this(null);
    }

    public SiteEntry(SiteEntry siteEntry)
    {
        super();
        // Copying shares the source's AssetFields and SiteCatalogEntry, so page, cache and naming
        // changes affect both. The pagelet list is a new list holding the same PageletParameter
        // objects. csElementId, controllerElement and both flags start unset.
        this.assetFields = siteEntry == null ? new AssetFields() : siteEntry.assetFields;
        this.siteCatalogEntry = siteEntry == null ? new SiteCatalogEntry() : siteEntry.siteCatalogEntry;
        this.pageletParameters = new ArrayList<PageletParameter>();
        if (siteEntry != null)
        {
            pageletParameters.addAll(siteEntry.pageletParameters);
        }
    }

    public String getSite()
    {
        return assetFields.getSite();
    }

    public void setSite(String site)
    {
        assetFields.setSite(site);
    }

    public List<String> getSites()
    {
        return assetFields.getSites();
    }

    public String getName()
    {
        return assetFields.getName();
    }

    public void setName(String name)
    {
        assetFields.setName(name);
    }

    public String getDescription()
    {
        return assetFields.getDescription();
    }

    public void setDescription(String description)
    {
        assetFields.setDescription(description);
    }

    /**
     * @return the controllerElement
     */
    public ControllerElement getControllerElement()
    {
        return controllerElement;
    }

    /**
     * @param controllerElement
     *            the controllerElement to set
     */
    public void setControllerElement(ControllerElement controllerElement)
    {
        this.controllerElement = controllerElement;
    }

    public String getPageName()
    {
        return siteCatalogEntry.getPageName();
    }

    public void setPageName(String pageName)
    {
        siteCatalogEntry.setPageName(pageName);
    }

    /**
     * @return the mapToSiteCatalog
     */
    public boolean isMapToSiteCatalog()
    {
        return mapToSiteCatalog;
    }

    /**
     * @param mapToSiteCatalog
     *            the mapToSiteCatalog to set
     */
    public void setMapToSiteCatalog(boolean mapToSiteCatalog)
    {
        this.mapToSiteCatalog = mapToSiteCatalog;
    }

    public RootElement getRootElement()
    {
        // A fresh RootElement is built on every call, so changing the returned object does nothing
        // to this entry; pass it back through setRootElement to store it.
        RootElement rootElement = new RootElement();
        rootElement.setElement(siteCatalogEntry.getRootElement());
        rootElement.setId(csElementId);
        return rootElement;
    }

    public void setRootElement(RootElement rootElement)
    {
        // A null argument throws NullPointerException here, before anything is stored.
        this.csElementId = rootElement.getId();
        siteCatalogEntry.setRootElement(rootElement.getElement());
    }

    public boolean isWrapperPage()
    {
        return wrapperPage;
    }

    public void setWrapperPage(boolean wrapperPage)
    {
        this.wrapperPage = wrapperPage;
    }

    public boolean isPageletOnly()
    {
        return siteCatalogEntry.isPageletOnly();
    }

    public void setPageletOnly(boolean pageletOnly)
    {
        siteCatalogEntry.setPageletOnly(pageletOnly);
    }

    public List<PageletParameter> getPageletParameters()
    {
        // Live list; callers add parameters in place.
        return pageletParameters;
    }

    public CacheRule getCacheRule()
    {
        return siteCatalogEntry.getCacheRule();
    }

    public void setCacheRule(CacheRule cacheRule)
    {
        // Delegates down to CacheInfo, which rebuilds its map of cache rules per caching system
        // for the new rule.
        siteCatalogEntry.setCacheRule(cacheRule);
    }

    public Map<CachingSystem, String> getCacheRules()
    {
        return siteCatalogEntry.getCacheRules();
    }

    public String getCacheCriteria()
    {
        return siteCatalogEntry.getCacheCriteria();
    }

    public void setCacheCriteria(String cacheCriteria)
    {
        siteCatalogEntry.setCacheCriteria(cacheCriteria);
    }

    public List<String> getAcls()
    {
        return siteCatalogEntry.getAcls();
    }
}
