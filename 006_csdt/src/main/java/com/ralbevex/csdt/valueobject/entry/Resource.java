/*
 * Minimal identity of a server object: id, type and fw_uid. The constructor is private, so
 * instances come only from create() and are filled by chaining the setters, as the bean
 * transformers do.
 */
package com.ralbevex.csdt.valueobject.entry;

public class Resource {

    private String id;

    private String fwuid;

    private String type;

    public static Resource create() {
        return new Resource();
    }

    private Resource() {
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public String getFwuid() {
        return fwuid;
    }

    public Resource setId(final String id) {
        this.id = id;
        return this;
    }

    public Resource setType(final String type) {
        this.type = type;
        return this;
    }

    public Resource setFwuid(final String fwuid) {
        this.fwuid = fwuid;
        return this;
    }
}
