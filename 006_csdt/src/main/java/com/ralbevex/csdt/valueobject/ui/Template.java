/*
 * Serializable bean for a template asset that combines several parts. AssetFields holds site, name
 * and description. An ElementCatalogEntry holds element type, path, parameters, content and root
 * element name. A single SiteEntry carries the cache rule, criteria and ACLs, and a map from site
 * name to a per-site SiteEntry holds page names and pagelet parameters. Cache settings always come
 * from that single SiteEntry, never from the per-site entries. Per-site reads create a blank entry
 * on first use, so even getters can grow the map.
 */
package com.ralbevex.csdt.valueobject.ui;

import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule.CachingSystem;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.TemplateUsage;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Template implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final AssetFields assetFields;

    /**
     * Default entry used only for cache data; this class never reads its page name or pagelet
     * parameters.
     */
    private final SiteEntry siteEntry;

    /**
     * Insertion-ordered, so sites come back in the order they were first added or first touched by
     * a per-site getter or setter.
     */
    private final Map<String, SiteEntry> siteEntryMapping;

    private ControllerElement controllerElement;

    private String assetType;

    /**
     * Created on the first call to getSubtypes.
     */
    private List<String> subtypes;

    private TemplateUsage usage;

    // Element Catalog Data
    private final ElementCatalogEntry element;

    private final List<MapParameter> mapParameters;

    public Template()
    {
        this(null);
    }

    public Template(final Template template)
    {
        super();
        // The copy shares the source's AssetFields, ElementCatalogEntry and cache SiteEntry, so
        // edits to those through either object show in both.
        this.assetFields = template == null ? new AssetFields() : template.assetFields;
        this.element = template == null ? new ElementCatalogEntry() : template.element;
        this.siteEntry = template == null ? new SiteEntry() : template.siteEntry;

        // The site map and map-parameter list are new containers filled with the source's own
        // SiteEntry and MapParameter objects. Adding a site or parameter to one template leaves
        // the other alone, while a page-name change on an existing site shows in both.
        this.siteEntryMapping = new LinkedHashMap<String, SiteEntry>();
        if (template != null)
        {
            this.siteEntryMapping.putAll(template.siteEntryMapping);
        }

        // controllerElement, assetType, subtypes and usage are not carried over and start null.
        this.mapParameters = new ArrayList<MapParameter>();
        if (template != null)
        {
            this.mapParameters.addAll(template.getMapParameters());
        }
    }

    public void addSites(final String site)
    {
        // Each call for a new site gets its own blank SiteEntry; an existing site is left as is.
        addSites(site, new SiteEntry());
    }

    public void addSites(final String site, final SiteEntry siteEntry)
    {
        // The first entry stored for a site wins. A later call for the same site, even with a
        // different SiteEntry, is ignored without notice. A null site is accepted as a key, since
        // LinkedHashMap allows it.
        if (!siteEntryMapping.containsKey(site))
        {
            siteEntryMapping.put(site, siteEntry);
        }
    }

    public String getPageName(final String site)
    {
        SiteEntry se = siteEntryMapping.get(site);

        // For an unknown site, a blank entry is stored before reading, so the result is null but
        // the site now appears in the map.
        if (se == null)
        {
            se = new SiteEntry();
            addSites(site, se);
        }
        return se.getPageName();
    }

    public void setPageName(final String site, final String pageName)
    {
        SiteEntry se = siteEntryMapping.get(site);

        // Creates and stores the entry first, so the page name lands in the map rather than in a
        // discarded object.
        if (se == null)
        {
            se = new SiteEntry();
            addSites(site, se);
        }
        se.setPageName(pageName);
    }
    
    public List<PageletParameter> getPageletParameters(final String site)
    {
        SiteEntry se = siteEntryMapping.get(site);

        if (se == null)
        {
            se = new SiteEntry();
            addSites(site, se);
        }
        // Returns the stored entry's live list, so parameters the caller adds stay with that site.
        return se.getPageletParameters();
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

    public String getAssetType()
    {
        return assetType;
    }

    public void setAssetType(String assetType)
    {
        this.assetType = assetType;
    }

    public List<String> getSubtypes()
    {
        if (this.subtypes == null)
        {
            subtypes = new ArrayList<String>();
        }
        return subtypes;
    }

    public TemplateUsage getUsage()
    {
        return usage;
    }

    public void setUsage(TemplateUsage usage)
    {
        this.usage = usage;
    }

    public String getElementDescription()
    {
        return this.element.getElementDescription();
    }

    public void setElementDescription(String elementDescription)
    {
        this.element.setElementDescription(elementDescription);
    }

    public ElementFileType getElementType()
    {
        return this.element.getElementType();
    }

    public void setElementType(ElementFileType type)
    {
        this.element.setElementType(type);
    }

    /**
     * @return the storagePath
     */
    public String getStoragePath()
    {
        return this.element.getStoragePath();
    }

    /**
     * @param storagePath
     *            the storagePath to set
     */
    public void setStoragePath(String storagePath)
    {
        this.element.setStoragePath(storagePath);
    }

    /**
     * @return the elementParameters
     */
    public String getElementParameters()
    {
        return this.element.getElementParameters();
    }

    /**
     * @param elementParameters
     *            the elementParameters to set
     */
    public void setElementParameters(String elementParameters)
    {
        this.element.setElementParameters(elementParameters);
    }

    /**
     * @return the additionalElementParameters
     */
    public String getAdditionalElementParameters()
    {
        return this.element.getAdditionalElementParameters();
    }

    /**
     * @param additionalElementParameters
     *            the additionalElementParameters to set
     */
    public void setAdditionalElementParameters(String additionalElementParameters)
    {
        this.element.setAdditionalElementParameters(additionalElementParameters);
    }

    public String getContent()
    {
        return this.element.getContent();
    }

    public void setContent(String content)
    {
        this.element.setContent(content);
    }

    public List<MapParameter> getMapParameters()
    {
        return mapParameters;
    }

    public String getRootElement()
    {
        return this.element.getElementName();
    }

    public void setRootElement(String rootElement)
    {
        element.setElementName(rootElement);
    }

    public CacheRule getCacheRule()
    {
        return siteEntry.getCacheRule();
    }

    public void setCacheRule(CacheRule cacheRule)
    {
        // Only the default SiteEntry is updated; per-site entries in the map keep their own cache
        // settings.
        siteEntry.setCacheRule(cacheRule);
    }

    public Map<CachingSystem, String> getCacheRules()
    {
        return siteEntry.getCacheRules();
    }

    public String getCacheCriteria()
    {
        return siteEntry.getCacheCriteria();
    }

    public void setCacheCriteria(String cacheCriteria)
    {
        siteEntry.setCacheCriteria(cacheCriteria);
    }

    public List<String> getAcls()
    {
        return siteEntry.getAcls();
    }
}
