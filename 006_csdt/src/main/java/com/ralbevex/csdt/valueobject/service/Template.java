/*
 * Holds the fields of a Template, CSElement, SiteCatalog or ElementCatalog entry that a wizard
 * sends to the server, as plain string properties. WizardUtil posts every property under its
 * name; an unset property reads as null and is left out.
 */
package com.ralbevex.csdt.valueobject.service;

/**
 * A mutable bean of twenty-three String properties, each with a plain getter and setter and
 * nothing else. No constructor is declared, so every property starts as null until its setter
 * runs. Setters store the value exactly as given, with no trimming, conversion or validation.
 * There is no equals or hashCode, so two beans with the same values are still different objects.
 */
public class Template {

    /**
     * The site id is held as text like every other property, so a caller converts any numeric id
     * to a string before setting it.
     */
    private String pubId;
    private String name;
    private String description;
    /**
     * Only a string is stored; the bean does not check that it names a controller the server
     * knows.
     */
    private String controller;
    private String subType;
    private String applicableSubtypes;
    private String ttype;
    private String elementDescription;
    /**
     * Held as a single string, while RootElement in this package carries an id and an element
     * name; this bean keeps whatever one value the caller sets.
     */
    private String rootElement;
    /**
     * Flag-like properties such as this one and pageletonly are strings rather than booleans, so
     * the exact text the caller sets is what gets posted.
     */
    private String useExisting;
    private String urlSpec;
    private String url;
    private String resdetails1;
    private String resdetails2;
    private String pageCriteria;
    private String acl;
    private String csCacheInfo;
    private String ssCacheInfo;
    private String pageName;
    private String pageletonly;
    /**
     * A count kept as a string; nothing here parses it or relates it to arguments, so the caller
     * is the only place its value is decided.
     */
    private String totalPageletParams;
    /**
     * One string for all arguments; the bean does not split it or check its format.
     */
    private String arguments;
    /**
     * Like every property, left null unless set.
     */
    private String mapping;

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

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getApplicableSubtypes() {
        return applicableSubtypes;
    }

    public void setApplicableSubtypes(String applicableSubtypes) {
        this.applicableSubtypes = applicableSubtypes;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getElementDescription() {
        return elementDescription;
    }

    public void setElementDescription(String elementDescription) {
        this.elementDescription = elementDescription;
    }

    public String getRootElement() {
        return rootElement;
    }

    public void setRootElement(String rootElement) {
        this.rootElement = rootElement;
    }

    public String getUseExisting() {
        return useExisting;
    }

    public void setUseExisting(String useExisting) {
        this.useExisting = useExisting;
    }

    public String getUrlSpec() {
        return urlSpec;
    }

    public void setUrlSpec(String urlSpec) {
        this.urlSpec = urlSpec;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResdetails1() {
        return resdetails1;
    }

    public void setResdetails1(String resdetails1) {
        this.resdetails1 = resdetails1;
    }

    public String getResdetails2() {
        return resdetails2;
    }

    public void setResdetails2(String resdetails2) {
        this.resdetails2 = resdetails2;
    }

    public String getPageCriteria() {
        return pageCriteria;
    }

    public void setPageCriteria(String pageCriteria) {
        this.pageCriteria = pageCriteria;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public String getCsCacheInfo() {
        return csCacheInfo;
    }

    public void setCsCacheInfo(String csCacheInfo) {
        this.csCacheInfo = csCacheInfo;
    }

    public String getSsCacheInfo() {
        return ssCacheInfo;
    }

    public void setSsCacheInfo(String ssCacheInfo) {
        this.ssCacheInfo = ssCacheInfo;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageletonly() {
        return pageletonly;
    }

    public void setPageletonly(String pageletonly) {
        this.pageletonly = pageletonly;
    }

    public String getTotalPageletParams() {
        return totalPageletParams;
    }

    public void setTotalPageletParams(String totalPageletParams) {
        this.totalPageletParams = totalPageletParams;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getMapping() {
        return mapping;
    }

    public void setMapping(String mapping) {
        this.mapping = mapping;
    }
}
