/*
 * Holds the fields of a Controller that the controller wizard sends to the server, as plain
 * string properties: the site id, name, description and the controller's source in url.
 */
package com.ralbevex.csdt.valueobject.service;

public class Controller {

    private String pubId;
    private String name;
    private String description;
    private String url;

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
