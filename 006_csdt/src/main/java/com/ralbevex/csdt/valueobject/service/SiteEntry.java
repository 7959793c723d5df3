/*
 * Holds the settings of one site entry as plain string properties, read and written only through
 * matching getters and setters. Nothing is parsed, validated or defaulted, so every unset property
 * reads as null and any conversion, such as of pubId, is left to callers.
 */
package com.ralbevex.csdt.valueobject.service;

public class SiteEntry {

    /**
     * Every field is a String, so any numeric or flag meaning is up to callers, which must also
     * handle null.
     */
    private String siteName;
    private String pubId;
    private String siteEntryName;
    private String siteEntryDescription;
    private String pageName;
    private String rootElement;
    private String controller;
    private String template;
    private String csElementId;
    private String csWrapper;
    private String pageletonly;
    private String useExistingCatalog;
    private String defaultArguments;
    private String totalPageletParams;
    private String cacheCriteria;
    private String csCacheRule;
    private String ssCacheRule;
    private String acl;
    private String csStatus;

    public String getSiteName() {
        return siteName;
    }

    /**
     * Setters return void, so unlike those of MapParameter they cannot be chained; each call
     * overwrites the field, accepting null.
     */
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getPubId() {
        return pubId;
    }

    /**
     * Stored exactly as given; no check ties pubId to siteName.
     */
    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getSiteEntryName() {
        return siteEntryName;
    }

    public void setSiteEntryName(String siteEntryName) {
        this.siteEntryName = siteEntryName;
    }

    public String getSiteEntryDescription() {
        return siteEntryDescription;
    }

    public void setSiteEntryDescription(String siteEntryDescription) {
        this.siteEntryDescription = siteEntryDescription;
    }

    public String getRootElement() {
        return rootElement;
    }

    public void setRootElement(String rootElement) {
        this.rootElement = rootElement;
    }

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getCsElementId() {
        return csElementId;
    }

    /**
     * The id is kept as text with no lookup against any element.
     */
    public void setCsElementId(String csElementId) {
        this.csElementId = csElementId;
    }

    public String getCsWrapper() {
        return csWrapper;
    }

    public void setCsWrapper(String csWrapper) {
        this.csWrapper = csWrapper;
    }

    public String getPageletonly() {
        return pageletonly;
    }

    public void setPageletonly(String pageletonly) {
        this.pageletonly = pageletonly;
    }

    public String getUseExistingCatalog() {
        return useExistingCatalog;
    }

    public void setUseExistingCatalog(String useExistingCatalog) {
        this.useExistingCatalog = useExistingCatalog;
    }

    public String getDefaultArguments() {
        return defaultArguments;
    }

    /**
     * defaultArguments is stored whole, never split into separate arguments here.
     */
    public void setDefaultArguments(String defaultArguments) {
        this.defaultArguments = defaultArguments;
    }

    public String getTotalPageletParams() {
        return totalPageletParams;
    }

    public void setTotalPageletParams(String totalPageletParams) {
        this.totalPageletParams = totalPageletParams;
    }

    public String getCacheCriteria() {
        return cacheCriteria;
    }

    /**
     * cacheCriteria, csCacheRule and ssCacheRule are independent fields; setting one never changes
     * the others.
     */
    public void setCacheCriteria(String cacheCriteria) {
        this.cacheCriteria = cacheCriteria;
    }

    public String getCsCacheRule() {
        return csCacheRule;
    }

    public void setCsCacheRule(String csCacheRule) {
        this.csCacheRule = csCacheRule;
    }

    public String getSsCacheRule() {
        return ssCacheRule;
    }

    public void setSsCacheRule(String ssCacheRule) {
        this.ssCacheRule = ssCacheRule;
    }

    public String getAcl() {
        return acl;
    }

    /**
     * The acl value is stored as one string; nothing here splits or checks it.
     */
    public void setAcl(String acl) {
        this.acl = acl;
    }

    public String getCsStatus() {
        return csStatus;
    }

    /**
     * csStatus is a plain string with no fixed set of allowed values in this class.
     */
    public void setCsStatus(String csStatus) {
        this.csStatus = csStatus;
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * No relation between pageName and siteEntryName or template is enforced; each is set on its
     * own.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

}
