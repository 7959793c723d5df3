/*
 * Plain serializable bean for a controller: site, name and description live in an AssetFields
 * object, while package name and content are its own fields.
 */
package com.ralbevex.csdt.valueobject.ui;

import java.io.Serializable;

public final class Controller implements Serializable
{

    private static final long serialVersionUID = 1L;

    private final AssetFields assetFields;

    private String packageName;

    private String content;

    public Controller()
    {
        this(null);
    }

    public Controller(final Controller controller)
    {
        super();
        // The copy constructor reuses the source's AssetFields instance, so site, name and
        // description changes show through both objects. packageName and content are not copied
        // and start null.
        this.assetFields = controller == null ? new AssetFields() : controller.assetFields;
    }

    public String getSite()
    {
        return assetFields.getSite();
    }

    public void setSite(String site)
    {
        assetFields.setSite(site);
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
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

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
