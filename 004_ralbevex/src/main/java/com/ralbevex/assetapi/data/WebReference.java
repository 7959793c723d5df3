/*
 * Declares a mutable data holder for a web reference. It carries the webroot and asset URL, an
 * HTTP status, a pattern id, a default flag, template, wrapper and params strings, a redirect URL
 * and redirect webroot, a device group, an href, the asset id and type, and created and modified
 * dates, each with a getter and a setter.
 */
package com.ralbevex.assetapi.data;

import java.util.Date;

import oracle.javatools.annotations.Exported;

/**
 * This is a DTO representing a webreference.
 */
@Exported
public interface WebReference {

	public String getWebRoot();

	public void setWebRoot(String webRoot);

	public String getAssetUrl();

	public void setAssetUrl(String assetUrl);

	/**
	 * The status and pattern id are boxed Integer and Long, unlike the primitive default flag, so
	 * they can hold null.
	 */
	public Integer getHttpStatus();

	public void setHttpStatus(Integer httpStatus);

	public Long getPatternid();

	public void setPatternid(Long patternid);

	public boolean isDefault();

	public void setDefault(boolean isDefault);

	public String getTemplate();

	public void setTemplate(String template);

	public String getWrapper();

	public void setWrapper(String wrapper);

	public String getParams();

	public void setParams(String params);

	public Date getModifiedDate();

	public void setModifiedDate(Date modifiedDate);

	public Date getCreatedDate();

	public void setCreatedDate(Date createdDate);

	public void setRedirectUrl(String redirecturl);

	public String getRedirectUrl();

	public void setDeviceGroup(String deviceGroup);

	public String getDeviceGroup();

	public String getHref();

	public void setHref(String href);

	public String getRedirectWebRoot();

	public void setRedirectWebRoot(String redirectWebRoot);

	/**
	 * The asset id here is a String, not an AssetId, and it is paired with a separate asset type
	 * string.
	 */
	public String getAssetid();

	public void setAssetid(String assetId);

	public String getAssettype();

	public void setAssettype(String assetType);

}
