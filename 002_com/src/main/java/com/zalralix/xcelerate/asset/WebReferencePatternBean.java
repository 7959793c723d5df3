/*
 * A web reference pattern as a bean: the pattern that builds an asset's url under a web root,
 * the asset type (and optional subtype, device group and field) it applies to, the site, the
 * template and wrapper that render it, and its parameters.
 */
package com.zalralix.xcelerate.asset;

import java.io.Serializable;

/**
 * A web reference pattern.
 */
public class WebReferencePatternBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String webroot;
    private String pattern;
    private String assettype;
    private String subtype;
    private String field;
    private String dgroup;
    private String template;
    private String wrapper;
    private String publication;
    private String params;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebroot() {
        return webroot;
    }

    public void setWebroot(String webroot) {
        this.webroot = webroot;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getAssettype() {
        return assettype;
    }

    public void setAssettype(String assettype) {
        this.assettype = assettype;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getDgroup() {
        return dgroup;
    }

    public void setDgroup(String dgroup) {
        this.dgroup = dgroup;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getWrapper() {
        return wrapper;
    }

    public void setWrapper(String wrapper) {
        this.wrapper = wrapper;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
