/*
 * Mutable holder for one web reference: an asset URL under a web root, plus HTTP status, redirect
 * target, template, wrapper, pattern id, device group and a default flag. The constructors fill
 * the core fields, setters fill the rest, and equals compares every field.
 */
package com.ralbevex.assetapi.data;

import java.util.Date;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public class WebReferenceImpl implements WebReference {
	protected static final transient Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

	private Date modified;

	private Date created;

	private String webroot;

	private String url;

	private String redirecturl;

	private Integer httpstatus;

	/**
	 * Stays null unless supplied to the seven-argument constructor or set later.
	 */
	private Long patternid = null;

	/**
	 * Read and written through isDefault and setDefault.
	 */
	private boolean flag;

	private String wrapper;

	private String template;

	private String params;

	private String devicegroup;

	private String href;

	private String redirectWebRoot;

	private String assetid;

	private String assettype;

	/**
	 * The first parameter becomes webroot. patternid and wrapper stay null, and flag stays false.
	 */
	public WebReferenceImpl(String host, String url, Integer httpstatus, String template) {
		this(host, url, httpstatus, null, false, template, null);
	}

	public WebReferenceImpl(String webroot, String url, Integer httpstatus, Long patternid, boolean flag,
			String template, String wrapper) {
		this.webroot = webroot;
		this.url = url;
		this.httpstatus = httpstatus;
		this.patternid = patternid;
		this.flag = flag;
		this.template = template;
		this.wrapper = wrapper;

	}

	public Date getModifiedDate() {
		return modified;
	}

	public void setModifiedDate(Date modified) {
		this.modified = modified;
	}

	public String getAssetUrl() {
		return url;
	}

	public void setAssetUrl(String url) {
		this.url = url;
	}

	public Integer getHttpStatus() {
		return httpstatus;
	}

	public void setHttpStatus(Integer httpstatus) {
		this.httpstatus = httpstatus;
	}

	public Long getPatternid() {
		return patternid;
	}

	public void setPatternid(Long patternid) {
		this.patternid = patternid;
	}

	public boolean isDefault() {
		return flag;
	}

	public void setDefault(boolean flag) {
		this.flag = flag;
	}

	public String getWrapper() {
		return wrapper;
	}

	public void setWrapper(String wrapper) {
		this.wrapper = wrapper;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;

	}

	public Date getCreatedDate() {
		return created;
	}

	public void setCreatedDate(Date createddate) {
		this.created = createddate;
	}

	public void setRedirectUrl(String url) {
		redirecturl = url;
	}

	public String getRedirectUrl() {

		return redirecturl;
	}

	public void setDeviceGroup(String deviceGroup) {
		devicegroup = deviceGroup;

	}

	public String getDeviceGroup() {
		return devicegroup;
	}

	public String getWebRoot() {
		return webroot;
	}

	public void setWebRoot(String webRoot) {
		webroot = webRoot;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getRedirectWebRoot() {
		return redirectWebRoot;
	}

	public void setRedirectWebRoot(String redirectWebroot) {
		this.redirectWebRoot = redirectWebroot;

	}

	@Override
	public String toString() {
		// No separator is written between the URL and the web root. For example, url "/a" with
		// webroot "site" gives "AssetURL= /aWebRoot= site".
		StringBuilder returnString = new StringBuilder("AssetURL= ");
		returnString.append(url);
		returnString.append("WebRoot= ");
		returnString.append(webroot);
		return returnString.toString();
	}

	public String getAssetid() {
		return assetid;
	}

	@Override
	public void setAssetid(String assetid) {
		this.assetid = assetid;
	}

	public String getAssettype() {
		return assettype;
	}

	@Override
	public void setAssettype(String assettype) {
		this.assettype = assettype;
	}

	/**
	 * Only objects of exactly the same runtime class can be equal. Identity returns true at once.
	 */
	@Override
	public boolean equals(Object obj) {
		if (null != obj && obj.getClass() == getClass()) {
			if (obj == this) {
				return true;
			}
			WebReferenceImpl webReference = (WebReferenceImpl) obj;
			// Every field of this object must be non-null and equal to the other's, and the
			// default flags must match. So two distinct objects that both have a null params field
			// compare unequal.
			return null != this.getAssetUrl() && this.getAssetUrl().equals(webReference.getAssetUrl())
					&& null != this.getCreatedDate() && this.getCreatedDate().equals(webReference.getCreatedDate())
					&& null != this.getDeviceGroup() && this.getDeviceGroup().equals(webReference.getDeviceGroup())
					&& null != this.getHref() && this.getHref().equals(webReference.getHref())
					&& null != this.getHttpStatus() && this.getHttpStatus().equals(webReference.getHttpStatus())
					&& null != this.getModifiedDate() && this.getModifiedDate().equals(webReference.getModifiedDate())
					&& null != this.getParams() && this.getParams().equals(webReference.getParams())
					&& null != this.getPatternid() && this.getPatternid().equals(webReference.getPatternid())
					&& null != this.getRedirectUrl() && this.getRedirectUrl().equals(webReference.getRedirectUrl())
					&& null != this.getRedirectWebRoot()
					&& this.getRedirectWebRoot().equals(webReference.getRedirectWebRoot()) && null != this.getTemplate()
					&& this.getTemplate().equals(webReference.getTemplate()) && null != this.getWebRoot()
					&& this.getWebRoot().equals(webReference.getWebRoot()) && null != this.getWrapper()
					&& this.getWrapper().equals(webReference.getWrapper()) && null != this.getAssetid()
					&& this.getAssetid().equals(webReference.getAssetid()) && null != this.getAssettype()
					&& this.getAssettype().equals(webReference.getAssettype())
					&& this.isDefault() == webReference.isDefault();
		}
		return false;
	}

}
