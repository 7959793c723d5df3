/*
 * A template as the UI lists it: its name and the URL of its thumbnail image.
 */
package com.ralbevex.services.beans.asset.basic.template;

public class TemplateBean {

    private String tname;
    private String thumbnailUrl;

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
