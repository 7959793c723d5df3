/*
 * Mutable row describing one sites-side item, with its site list held as a single string rather
 * than an array. Setters return the instance for chaining, and toString gives a one-line label of
 * all fields.
 */
package com.ralbevex.csdt.valueobject.entry;

public class SitesEntry {

    private String type;

    private String id;

    private String name;

    private String description;

    private String modifiedDate;

    private String sites;

    public static SitesEntry create() {
        return new SitesEntry();
    }

    public String getType() {
        return this.type;
    }

    public SitesEntry setType(final String type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public SitesEntry setId(final String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public SitesEntry setName(final String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public SitesEntry setDescription(final String description) {
        this.description = description;
        return this;
    }

    public String getModifiedDate() {
        return this.modifiedDate;
    }

    public SitesEntry setModifiedDate(final String modifiedDate) {
        this.modifiedDate = modifiedDate;
        return this;
    }

    public String getSites() {
        return this.sites;
    }

    public SitesEntry setSites(final String sites) {
        this.sites = sites;
        return this;
    }

    @Override
    public String toString() {
        // Unset fields print as "null". For sites "A", type "Page", id "1", name "Home" and
        // nothing else set, the result is "[A:Page:1] Home (null) (null)".
        return "[" + sites +  ":" + type + ":" + id +  "] " + name + " (" + description + ") (" + modifiedDate + ")";
    }
}
