/*
 * Serializable bean for an element asset that forwards its fields to two parts. Site, name and
 * description go to an AssetFields object. Element type, description, root element name, storage
 * path, parameters and content go to an ElementCatalogEntry. Its only state of its own is the list
 * of map parameters.
 */
package com.ralbevex.csdt.valueobject.ui;

import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.service.MapParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Element implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final AssetFields assetFields;

    private final ElementCatalogEntry elementCatalogEntry;

    private final List<MapParameter> mapParameters;

    public Element()
    {
        this(null);
    }

    public Element(final Element element)
    {
        super();
        // Copying reuses the source's AssetFields and ElementCatalogEntry objects rather than
        // making new ones, so a setter called on the copy changes the source too.
        this.assetFields = element == null ? new AssetFields() : element.assetFields;
        this.elementCatalogEntry = element == null ? new ElementCatalogEntry() : element.elementCatalogEntry;

        // The map-parameter list is new for every instance. A copy gets the source's MapParameter
        // objects in the same order, but adding or removing entries on one list leaves the other
        // unchanged.
        this.mapParameters = new ArrayList<MapParameter>();
        if (element != null)
        {
            this.mapParameters.addAll(element.mapParameters);
        }
    }

    public List<String> getSites()
    {
        return assetFields.getSites();
    }

    public String getSite()
    {
        return assetFields.getSite();
    }

    public void setSite(String site)
    {
        assetFields.setSite(site);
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

    public String getElementDescription()
    {
        return this.elementCatalogEntry.getElementDescription();
    }

    public void setElementDescription(String elementDescription)
    {
        this.elementCatalogEntry.setElementDescription(elementDescription);
    }

    public ElementFileType getElementType()
    {
        return this.elementCatalogEntry.getElementType();
    }

    public void setElementType(ElementFileType type)
    {
        this.elementCatalogEntry.setElementType(type);
    }

    /**
     * The root element is stored as the catalog entry's element name.
     */
    public String getRootElement()
    {
        return this.elementCatalogEntry.getElementName();
    }

    public void setRootElement(String rootElement)
    {
        this.elementCatalogEntry.setElementName(rootElement);
    }

    /**
     * @return the storagePath
     */
    public String getStoragePath()
    {
        return this.elementCatalogEntry.getStoragePath();
    }

    /**
     * @param storagePath
     *            the storagePath to set
     */
    public void setStoragePath(String storagePath)
    {
        this.elementCatalogEntry.setStoragePath(storagePath);
    }

    /**
     * @return the elementParameters
     */
    public String getElementParameters()
    {
        // Held in the catalog entry's elementParameters field, the same storage SiteCatalogEntry
        // reads as its arguments.
        return this.elementCatalogEntry.getElementParameters();
    }

    /**
     * @param elementParameters
     *            the elementParameters to set
     */
    public void setElementParameters(String elementParameters)
    {
        this.elementCatalogEntry.setElementParameters(elementParameters);
    }

    /**
     * @return the additionalElementParameters
     */
    public String getAdditionalElementParameters()
    {
        return this.elementCatalogEntry.getAdditionalElementParameters();
    }

    /**
     * @param additionalElementParameters
     *            the additionalElementParameters to set
     */
    public void setAdditionalElementParameters(String additionalElementParameters)
    {
        this.elementCatalogEntry.setAdditionalElementParameters(additionalElementParameters);
    }

    /**
     * Returns the live list, not a copy, so callers fill it in place.
     */
    public List<MapParameter> getMapParameters()
    {
        return mapParameters;
    }

    public String getContent()
    {
        return this.elementCatalogEntry.getContent();
    }

    public void setContent(String content)
    {
        this.elementCatalogEntry.setContent(content);
    }
}
