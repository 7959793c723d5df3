package com.ralbevex.cs.core.webreference;

import java.io.Serializable;
import java.util.Date;

/**
 * Description: This class implements Serializable to store a webreference
 * record. There are basic Setters and Getters operations defined to store a
 * webreference record. We follow the JAVA naming convention for this class. All
 * the method names translate to the WebReferences database entries.
 *
 */

public class WebReferencesBean implements Serializable {

    /**
     * Standard Serialization constant.
     */
    private static final long serialVersionUID = 4848742735159243535L;

    /**
     * Attribute id.
     */
    private String id = null;

    /**
     * Attribute web root.
     */
    private String webroot;

    /**
     * Attribute Asset URL.
     */
    private String assetURL;

    /**
     * Attribute redirect URL.
     */
    private String redirectURL;

    /**
     * Attribute redirect web root.
     */
    private String redirectWebRoot;

    /**
     * Attribute assetid.
     */
    private String assetid;

    /**
     * Attribute assettype.
     */
    private String assettype;

    /**
     * Attribute for field.
     */
    private String field;

    /**
     * Attribute for http status.
     */
    private int httpstatus;

    /**
     * Attribute for pattern id.
     */
    private long patternid;

    /**
     * Attribute for default flag.
     */
    private boolean isDefault;

    /**
     * Template.
     */
    private String template;

    /**
     * Wrapper.
     */
    private String wrapper;

    /**
     * Parameters.
     */
    private String params;

    /**
     * Date asset is modified.
     */
    private Date modifieddate;

    /**
     * Date asset is created.
     */
    private Date createddate;

    /**
     * Device group.
     */
    private String dgroup;

    /**
     * Field index.
     */
    private String fieldIndex;

    /**
     * Field value.
     */
    private String fieldValue;

    /**
     * Start date attribute.
     */
    private Date startDate = null;

    /**
     * End date attribute.
     */
    private Date endDate = null;

    /**
     * Default constructor.
     */
    public WebReferencesBean() {
        super();
    }

    /**
     * Getter for the field index.
     *
     * @return a string with the field index form the webreferences table.
     */
    public String getFieldIndex() {
        return fieldIndex;
    }

    /**
     * Setter for the field index.
     *
     * @param fieldIndex a string representing the field index from thie
     * webreferences table.
     */
    public void setFieldIndex(String fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    /**
     * Getter for the redirect URL.
     *
     * @return a string representing the redirect url field in the webreferences
     * table
     */
    public String getRedirectURL() {
        return redirectURL;
    }

    /**
     * SETTER for the redirect Url.
     *
     * @param redirectURL a string representing the redirect url field in the
     * webreferences table
     */
    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    /**
     * Getter for the created date.
     *
     * @return a Date representing the created date of the webreferences table.
     */
    public Date getCreateddate() {
        return createddate;
    }

    /**
     * Setter for the createddate.
     *
     * @param createddate a Date representing the created date of the
     * webreferences table.
     */
    public void setCreateddate(Date createddate) {
        this.createddate = createddate;
    }

    /**
     * GETTER for the webReference entry Id.
     *
     * @return a string representing the id of the webreferences entry.
     */
    public String getId() {
        return id;
    }

    /**
     * SETTER for the webReference entry Id.
     *
     * @param id a string representing the id of the webreferences entry.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * GETTER for the web root field.
     *
     * @return a string representing the web root entry.
     */
    public String getWebRoot() {
        return webroot;
    }

    /**
     * SETTER for the web root field.
     *
     * @param webroot a string representing the web root entry.
     */
    public void setWebRoot(String webroot) {
        this.webroot = webroot;
    }

    /**
     * GETTER method for the asset URL field.
     *
     * @return a string representing the asset URL.
     */
    public String getAssetURL() {
        return assetURL;
    }

    /**
     * SETTER method for the asset URL.
     *
     * @param url a string representing the asset url.
     */
    public void setAssetURL(String url) {
        this.assetURL = url;
    }

    /**
     * GETTER for the asset id entry.
     *
     * @return a string representing the id number of the asset.
     */
    public String getAssetid() {
        return assetid;
    }

    /**
     * SETTER for the asset id entry.
     *
     * @param assetid a string representing the id number of the asset.
     */
    public void setAssetid(String assetid) {
        this.assetid = assetid;
    }

    /**
     * GETTER method for the asset type field.
     *
     * @return a string representing the asset type.
     */
    public String getAssettype() {
        return assettype;
    }

    /**
     * SETTER method for the asset type.
     *
     * @param assettype a string representing the asset type.
     */
    public void setAssettype(String assettype) {
        this.assettype = assettype;
    }

    /**
     * GETTER method for the field.
     *
     * @return a string representing the field.
     */
    public String getField() {
        return field;
    }

    /**
     * SETTER method for the field.
     *
     * @param field a string representing the field.
     */
    public void setField(String field) {
        this.field = field;
    }

    /**
     * GETTER method for the http status entry.
     *
     * @return an int representing the http status.
     */
    public int getHttpstatus() {
        return httpstatus;
    }

    /**
     * SETTER method for the http status entry.
     *
     * @param httpstatus an int representing the http status.
     */
    public void setHttpstatus(final int httpstatus) {
        this.httpstatus = httpstatus;
    }

    /**
     * GETTER method for the pattern id field.
     *
     * @return a long representing the pattern id field.
     */
    public long getPatternid() {
        return patternid;
    }

    /**
     * SETTER method for the pattern id field.
     *
     * @param patternid a long representing the pattern id from the
     * webreferences table.
     */
    public void setPatternid(long patternid) {
        this.patternid = patternid;
    }

    /**
     * GETTER method for the default entry.
     *
     * @return a boolean representing the default flag from the webreferences
     * table.
     */
    public boolean getDefault() {
        return isDefault;
    }

    /**
     * SETTER method for the default entry.
     *
     * @param aDefault a boolean representing the default flag from the
     * webreferences table.
     */
    public void setDefault(final boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * GETTER method for the template name.
     *
     * @return a string representing the template name from the webreferences
     * table.
     */
    public String getTemplate() {
        return template;
    }

    /**
     * SETTER method for the template name.
     *
     * @param template a string representing the template name from the
     * webreferences table.
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * GETTER method for the wrapper entry.
     *
     * @return a string representing the wrapper entry from the webreferences
     * table.
     */
    public String getWrapper() {
        return wrapper;
    }

    /**
     * SETTER method for the wrapper entry.
     *
     * @param wrapper a string representing the wrapper entry from the
     * webreferences table.
     */
    public void setWrapper(String wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * GETTER method for the parameters.
     *
     * @return a string representing the params entry from the webreferences
     * table.
     */
    public String getParams() {
        return params;
    }

    /**
     * SETTER method for the parameters.
     *
     * @param params a string representing the params entry from the
     * webreferences table.
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Getter method for the modified date.
     *
     * @return a Date representing the modified date field from the
     * webreferences table.
     */
    public Date getModifieddate() {
        return modifieddate;
    }

    /**
     * Setter method for the modified date.
     *
     * @param modifieddate a Date representing the modified date field from the
     * webreferences table.
     */
    public void setModifieddate(Date modifieddate) {
        this.modifieddate = modifieddate;
    }

    /**
     * Getter method for the redirect web Root.
     *
     * @return a string representing the redirect web root field from the
     * webreferences table.
     */
    public String getRedirectWebRoot() {
        return redirectWebRoot;
    }

    /**
     * Setter method for the redirect web root.
     *
     * @param redirectWebRoot a string representing the redirect web root field
     * from the webreferences table.
     */
    public void setRedirectWebRoot(String redirectWebRoot) {
        this.redirectWebRoot = redirectWebRoot;
    }

    /**
     * GETTER method for the device group.
     *
     * @return a string representing the device group from the webreferences
     * table.
     */
    public String getDeviceGroup() {
        return dgroup;
    }

    /**
     * Setter for the device group.
     *
     * @param value a string representing the device group from the
     * webreferences table.
     */
    public void setDevicegroup(String value) {
        dgroup = value;
    }

    /**
     * GETTER method for the field value.
     *
     * @return a string representing the field value from the webreferences
     * table.
     */
    public String getFieldValue() {
        return fieldValue;
    }

    /**
     * SETTER method for the field value.
     *
     * @param fieldValue a string representing the field value from the
     * webreferences table.
     */
    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    /**
     * To print some basic information about the URL.
     *
     * @return a string object with information about the asset
     */
    @Override
    public String toString() {
        StringBuilder returnString = new StringBuilder("AssetURL= ").append(assetURL);
        returnString.append(" AssetID= ").append(assetid);
        returnString.append(" AssetType= ").append(assettype);
        returnString.append(" WebRoot= ").append(webroot);

        return returnString.toString();
    }

    /**
     * GETTER method for the start date.
     *
     * @return a start date associate with the asset.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * SETTER method for the start date.
     *
     * @param startDate a start date associate with the asset.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * GETTER method for the end date attribute.
     *
     * @return a date representing the end date of the asset.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * SETTER method for the end date attribute.
     *
     * @param endDate a date representing the end date of the asset.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Checks equality of all fields of two WebReferencesBeans.
     *
     * @param obj the other WebReferences bean to check equality against this one
     * @return true if obj equals this
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        WebReferencesBean other = WebReferencesBean.class.cast(obj);

        return (assetid == other.getAssetid() || (assetid != null && assetid.equals(other.getAssetid()))) && (assettype == other.getAssettype() || (assettype != null && assettype
                .equals(other.getAssettype())))
                && (assetURL == other.getAssetURL() || (assetURL != null && assetURL.equals(other.getAssetURL())))
                && (createddate == other.getCreateddate() || (createddate != null && createddate
                .equals(other.getCreateddate())))
                && (dgroup == other.getDeviceGroup() || (dgroup != null && dgroup.equals(other.getDeviceGroup())))
                && (endDate == other.getEndDate() || (endDate != null && endDate.equals(other.getEndDate())))
                && (field == other.getField() || (field != null && field.equals(other.getField())))
                && (fieldIndex == other.getFieldIndex() || (fieldIndex != null && fieldIndex
                .equals(other.getFieldIndex())))
                && (fieldValue == other.getFieldValue() || (fieldValue != null && fieldValue
                .equals(other.getFieldValue()))) && httpstatus == other.getHttpstatus()
                && (id == other.getId() || (id != null && id.equals(other.getId()))) && isDefault == other.getDefault()
                && (modifieddate == other.getModifieddate() || (modifieddate != null && modifieddate
                .equals(other.getModifieddate())))
                && (params == other.getParams() || (params != null && params.equals(other.getParams())))
                && patternid == other.getPatternid()
                && (redirectURL == other.getRedirectURL() || (redirectURL != null && redirectURL
                .equals(other.getRedirectURL())))
                && (redirectWebRoot == other.getRedirectWebRoot() || (redirectWebRoot != null && redirectWebRoot
                .equals(other.getRedirectWebRoot())))
                && (startDate == other.getStartDate() || (startDate != null && startDate.equals(other.getStartDate())))
                && (template == other.getTemplate() || (template != null && template.equals(other.getTemplate())))
                && (webroot == other.getWebRoot() || (webroot != null && webroot.equals(other.getWebRoot())))
                && (wrapper == other.getWrapper() || (wrapper != null && wrapper.equals(other.getWrapper())));
    }
}
