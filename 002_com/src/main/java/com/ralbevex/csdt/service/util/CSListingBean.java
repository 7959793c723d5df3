/*
 * One resource of the content server as the CSDT services list it: its type (an asset type, or
 * "@" and the kind of a non-asset resource such as @ELEMENTCATALOG), its id (the asset id, or the
 * resource's name), name, description, last modification date and the sites it belongs to.
 */
package com.ralbevex.csdt.service.util;

public class CSListingBean {

    private final String type;
    private final String id;
    private final String name;
    private final String description;
    private final String modifiedDate;
    private final String sites;

    public CSListingBean(String type, String id, String name, String description, String modifiedDate, String sites) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.description = description;
        this.modifiedDate = modifiedDate;
        this.sites = sites;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getSites() {
        return sites;
    }
}
