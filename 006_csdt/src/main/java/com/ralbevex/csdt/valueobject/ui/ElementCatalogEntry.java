/*
 * Mutable serializable bean for one element-catalog record: the element's name, description, file
 * type, storage path, parameter strings and content. It has no logic of its own. Element, Template
 * and SiteCatalogEntry each hold one and forward their element fields to it. Copies made by their
 * copy constructors share the same instance, so a change here is seen by every object holding it.
 */
package com.ralbevex.csdt.valueobject.ui;

import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;

import java.io.Serializable;

public class ElementCatalogEntry implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Name of the element; the wrapping classes read and write it as the root element.
     */
    private String elementName;

    private String elementDescription;

    private ElementFileType elementType;

    private String storagePath;

    /**
     * Free-form parameter string, exposed by SiteCatalogEntry as its arguments.
     */
    private String elementParameters;

    /**
     * Second parameter string, exposed by SiteCatalogEntry as its additional arguments.
     */
    private String additionalElementParameters;

    /**
     * Element body. All fields start null, and no setter checks its input.
     */
    private String content;

    /**
     * @return the elementName
     */
    public String getElementName()
    {
        return elementName;
    }

    /**
     * @param elementName
     *            the elementName to set
     */
    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    /**
     * @return the elementDescription
     */
    public String getElementDescription()
    {
        return elementDescription;
    }

    /**
     * @param elementDescription
     *            the elementDescription to set
     */
    public void setElementDescription(String elementDescription)
    {
        this.elementDescription = elementDescription;
    }

    /**
     * @return the elementType
     */
    public ElementFileType getElementType()
    {
        return elementType;
    }

    /**
     * @param elementType
     *            the elementType to set
     */
    public void setElementType(ElementFileType elementType)
    {
        this.elementType = elementType;
    }

    /**
     * @return the storagePath
     */
    public String getStoragePath()
    {
        return storagePath;
    }

    /**
     * @param storagePath
     *            the storagePath to set
     */
    public void setStoragePath(String storagePath)
    {
        this.storagePath = storagePath;
    }

    /**
     * @return the elementParameters
     */
    public String getElementParameters()
    {
        return elementParameters;
    }

    /**
     * @param elementParameters
     *            the elementParameters to set
     */
    public void setElementParameters(String elementParameters)
    {
        this.elementParameters = elementParameters;
    }

    /**
     * @return the additionalElementParameters
     */
    public String getAdditionalElementParameters()
    {
        return additionalElementParameters;
    }

    /**
     * @param additionalElementParameters
     *            the additionalElementParameters to set
     */
    public void setAdditionalElementParameters(String additionalElementParameters)
    {
        this.additionalElementParameters = additionalElementParameters;
    }

    public String getContent()
    {
        return this.content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
