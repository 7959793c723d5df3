/*
 * Declares a mutable tag record holding a name, type, value, the tagged asset, an updated date
 * kept as a String, and a status, each with a setter and a getter.
 */
package com.ralbevex.assetapi.data;

import oracle.javatools.annotations.Exported;

/**
 * Represents a tag.
 */
@Exported
public interface Tag {

	public void setName(String name);

	public void setType(String type);

	public void setValue(String value);

	public void setAsset(AssetId asset);

	public void setUpddateddate(String updatedDate);

	public void setStatus(String status);

	String getName();

	String getType();

	String getValue();

	public AssetId getAsset();

	String getUpddateddate();

	String getStatus();

}
