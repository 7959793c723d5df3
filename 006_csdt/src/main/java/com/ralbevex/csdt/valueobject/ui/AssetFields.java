/*
 * Serializable holder of the fields every asset bean of the wizards shares: the chosen site, the
 * list of sites the asset is shared to (a live list callers add to), the name and the
 * description.
 */
package com.ralbevex.csdt.valueobject.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AssetFields implements Serializable
{

    private static final long serialVersionUID = 1L;

    private final List<String> sites = new ArrayList<String>();

    private String site;

    private String name;

    private String description;

    public List<String> getSites()
    {
        return sites;
    }

    public String getSite()
    {
        return site;
    }

    public void setSite(String site)
    {
        this.site = site;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
