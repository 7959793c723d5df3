/*
 * One rule allowing or denying a SAFE function to listed roles for a state id.
 */
package com.ralbevex.assetapi.site;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * SAFE Permission Model.
 * 
 */
@Exported
public interface SAFEPermission {

	public List<String> getRoles();

	public Permission.AssetSafeFunctionEnum getFunction();

	public boolean isAllowed();

	public String getStateId();
}
