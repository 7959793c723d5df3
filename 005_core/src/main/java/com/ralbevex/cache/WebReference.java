/*
 * A web reference as resolved for serving: the vanity URL of an asset on a web root, what it
 * resolves to (resolvedURL) and the HTTP status to answer with (200, 301/302 redirects, 404).
 * Kept in the WebRefCache and written as XML.
 */
package com.ralbevex.cache;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Carries one web reference as a mutable bean: plain fields with paired getters and setters, a
 * no-argument constructor, a field-by-field copy, and status predicates that read only httpstatus.
 * JAXB can map it to the webreference XML element through its bean properties, and Java
 * serialization can store it whole. Nothing is checked on set, so the object can hold any
 * combination of values, including null strings, null dates and a status of 0.
 */
@XmlRootElement(name = "webreference")
public class WebReference implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String assetid;
	private String assettype;
	private boolean isDefault;
	private String field;
	private String webRoot;
	/**
	 * Starts at 0 after construction, so isRedirect, isPermanentRedirect, isTemporaryRedirect and
	 * isNotFound all answer false until a status is set.
	 */
	private int httpstatus;
	private String redirectURL;
	private String redirectWebRoot;
	private java.util.Date modifieddate;
	private java.util.Date createddate;
	private String params;
	private long patternid;
	private java.util.Date startDate;
	private java.util.Date endDate;
	private String devicegroup;
	private String resolvedURL;
	private String webreferenceURL;
	private String template;
	private String wrapper;

	/**
	 * JAXB needs a no-argument constructor to build instances when reading XML, and copy uses it
	 * to create the new instance.
	 */
	public WebReference() {
	}

	/** @return a copy whose changes do not touch this reference */
	public WebReference copy() {
		// Each field is assigned by hand, so a field added to the class stays at its default in
		// copies unless a line for it is added here as well.
		WebReference r = new WebReference();
		r.assetid = assetid;
		r.assettype = assettype;
		r.isDefault = isDefault;
		r.field = field;
		r.webRoot = webRoot;
		r.httpstatus = httpstatus;
		r.redirectURL = redirectURL;
		r.redirectWebRoot = redirectWebRoot;
		r.modifieddate = modifieddate;
		r.createddate = createddate;
		r.params = params;
		r.patternid = patternid;
		r.startDate = startDate;
		r.endDate = endDate;
		r.devicegroup = devicegroup;
		r.resolvedURL = resolvedURL;
		r.webreferenceURL = webreferenceURL;
		r.template = template;
		r.wrapper = wrapper;
		return r;
	}

	/**
	 * Only 301 and 302 count, so another 3xx status such as 307 yields false here and in both
	 * predicates below.
	 */
	public boolean isRedirect() {
		return isPermanentRedirect() || isTemporaryRedirect();
	}

	public boolean isPermanentRedirect() {
		return httpstatus == 301;
	}

	public boolean isTemporaryRedirect() {
		return httpstatus == 302;
	}

	public boolean isNotFound() {
		return httpstatus == 404;
	}

	public String getAssetid() {
		return assetid;
	}

	public void setAssetid(String assetid) {
		this.assetid = assetid;
	}

	public String getAssettype() {
		return assettype;
	}

	public void setAssettype(String assettype) {
		this.assettype = assettype;
	}

	/**
	 * Together with setDefault this forms a boolean bean property named default under the
	 * JavaBeans is-prefix naming rule.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getWebRoot() {
		return webRoot;
	}

	public void setWebRoot(String webRoot) {
		this.webRoot = webRoot;
	}

	public int getHttpstatus() {
		return httpstatus;
	}

	/**
	 * Any int is accepted; only 301, 302 and 404 have a predicate, so other values are simply
	 * stored and reported by toString.
	 */
	public void setHttpstatus(int httpstatus) {
		this.httpstatus = httpstatus;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getRedirectWebRoot() {
		return redirectWebRoot;
	}

	public void setRedirectWebRoot(String redirectWebRoot) {
		this.redirectWebRoot = redirectWebRoot;
	}

	public java.util.Date getModifieddate() {
		return modifieddate;
	}

	public void setModifieddate(java.util.Date modifieddate) {
		this.modifieddate = modifieddate;
	}

	public java.util.Date getCreateddate() {
		return createddate;
	}

	public void setCreateddate(java.util.Date createddate) {
		this.createddate = createddate;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public long getPatternid() {
		return patternid;
	}

	public void setPatternid(long patternid) {
		this.patternid = patternid;
	}

	public java.util.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}

	public java.util.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate;
	}

	public String getDevicegroup() {
		return devicegroup;
	}

	public void setDevicegroup(String devicegroup) {
		this.devicegroup = devicegroup;
	}

	public String getResolvedURL() {
		return resolvedURL;
	}

	public void setResolvedURL(String resolvedURL) {
		this.resolvedURL = resolvedURL;
	}

	public String getWebreferenceURL() {
		return webreferenceURL;
	}

	public void setWebreferenceURL(String webreferenceURL) {
		this.webreferenceURL = webreferenceURL;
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

	@Override
	public String toString() {
		// Null fields print as the text null; a reference /shoes resolving to /catalog/shoes with
		// status 301 prints as /shoes -> /catalog/shoes (301).
		return webreferenceURL + " -> " + resolvedURL + " (" + httpstatus + ")";
	}
}
