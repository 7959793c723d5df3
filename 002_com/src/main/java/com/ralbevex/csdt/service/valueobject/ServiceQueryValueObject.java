/*
 * The parameters of one CSDT service call as the CSDTService element passes them in, and the
 * response text the service leaves for the element. Resources are given as "type:id,id;type:*",
 * site names comma separated, dates as "yyyy-MM-dd HH:mm:ss".
 */
package com.ralbevex.csdt.service.valueobject;

/**
 * Plain mutable holder with no checks: each field keeps the Java default, null for strings and
 * false for booleans, until a setter runs, and the setters store whatever they get, null or empty
 * included.
 */
public class ServiceQueryValueObject {

    private boolean remote;
    /**
     * Held apart from dataStoreName; toString joins the two with a slash, so base "/data" and name
     * "export" show as "/data/export", and an unset part shows as "null".
     */
    private String dataStoreBaseDir;
    private String dataStoreName;
    private String ids;
    private String sourceSiteNames;
    private String targetSiteNames;
    private String modifiedSince;
    private String fileNames;
    private String dsKeys;
    private boolean isDeps;
    private boolean isIdMapping;
    /**
     * Kept as text, unlike the two flags above it; nothing here parses or checks its value.
     */
    private String forceImport;
    /**
     * Left out of toString, so printing the object never shows the response.
     */
    private String response;

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public String getDataStoreBaseDir() {
        return dataStoreBaseDir;
    }

    public void setDataStoreBaseDir(String dataStoreBaseDir) {
        this.dataStoreBaseDir = dataStoreBaseDir;
    }

    public String getDataStoreName() {
        return dataStoreName;
    }

    public void setDataStoreName(String dataStoreName) {
        this.dataStoreName = dataStoreName;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getSourceSiteNames() {
        return sourceSiteNames;
    }

    public void setSourceSiteNames(String sourceSiteNames) {
        this.sourceSiteNames = sourceSiteNames;
    }

    public String getTargetSiteNames() {
        return targetSiteNames;
    }

    public void setTargetSiteNames(String targetSiteNames) {
        this.targetSiteNames = targetSiteNames;
    }

    public String getModifiedSince() {
        return modifiedSince;
    }

    public void setModifiedSince(String modifiedSince) {
        this.modifiedSince = modifiedSince;
    }

    public String getFileNames() {
        return fileNames;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    /**
     * Comma-separated data-store keys ("type-id") of the resources to delete.
     */
    public String getDsKeys() {
        return dsKeys;
    }

    public void setDsKeys(String dsKeys) {
        this.dsKeys = dsKeys;
    }

    /**
     * These accessors use getIsX and setIsX names, so bean introspection sees properties named
     * isDeps and isIdMapping, not deps and idMapping.
     */
    public boolean getIsDeps() {
        return isDeps;
    }

    public void setIsDeps(boolean isDeps) {
        this.isDeps = isDeps;
    }

    public boolean getIsIdMapping() {
        return isIdMapping;
    }

    public void setIsIdMapping(boolean isIdMapping) {
        this.isIdMapping = isIdMapping;
    }

    public String getForceImport() {
        return forceImport;
    }

    public void setForceImport(String forceImport) {
        this.forceImport = forceImport;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // Prints every field but the response in a fixed order; string concatenation turns a null
        // field into the text "null", so unset fields do not make this throw.
        return "ServiceQueryValueObject[remote=" + remote + ", dataStore=" + dataStoreBaseDir + "/" + dataStoreName
                + ", ids=" + ids + ", sourceSites=" + sourceSiteNames + ", targetSites=" + targetSiteNames
                + ", modifiedSince=" + modifiedSince + ", fileNames=" + fileNames + ", dsKeys=" + dsKeys
                + ", deps=" + isDeps
                + ", idMapping=" + isIdMapping + ", forceImport=" + forceImport + "]";
    }
}
