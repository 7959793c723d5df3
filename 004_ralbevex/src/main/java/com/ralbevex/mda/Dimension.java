/*
 * Mutable dimension record identified by an AssetId. It has a name and a group string, and setters
 * let callers change all three.
 */
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import oracle.javatools.annotations.Exported;

/**
 * 
 * Represents the content server dimension model
 */
@Exported
public interface Dimension {
	
	AssetId getId();
	void setId(AssetId id);
	
	String getName();
	void setName(String name);
	
	String getGroup();
	void setGroup(String group);
	
}
