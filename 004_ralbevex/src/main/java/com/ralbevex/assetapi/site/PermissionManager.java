/*
 * Checks and manages SAFE permissions for each asset, and checks asset-type permissions for each
 * user. The checks return a boolean for one user and one function, while the get and set methods
 * move whole lists of SAFEPermission rules.
 */
package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetId;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Abstracts operations for Permissions
 * 
 * 
 */
@Exported
public interface PermissionManager {

	/**
	 * Determines if permission is granted
	 * 
	 * @param userName   The user name to check permission
	 * @param assetId    The calling asset's id
	 * @param stateId    The state id of the asset.
	 * @param function  The function to check the permission for.
	 * @return isPermissionGranted       Is permission granted
	 * @throws SiteAccessException  if there is an access exception
	 */
	public boolean isSAFEPermissionGranted(String userName, AssetId assetId,
			String stateId, Permission.AssetSafeFunctionEnum function)
			throws SiteAccessException;

	/**
	 * Each rule carries its own roles, function, allow flag and state id, so the list can be
	 * edited and passed back to setSAFEPermission.
	 */
	public List<SAFEPermission> getSAFEPermissions(AssetId assetId)
			throws SiteAccessException;

	/**
	 * Takes the asset's whole rule list, unlike Permission.setSAFEPermission, which sets one
	 * function for one role and state.
	 */
	public void setSAFEPermission(String userName, AssetId assetId,
			List<SAFEPermission> permissions) throws SiteAccessException;

	/**
	 * Asset-type check keyed by site, subtype and type for a NEW or SEARCH function, with no
	 * AssetId involved.
	 */
	public boolean isAssetPermissionGranted(String userName, String site,
			String subType, String assetType, Permission.AssetFunctionEnum function)
			throws SiteAccessException;

	/**
	 * 
	 * @return list of all permission functions.
	 * @throws SiteAccessException
	 */
	public List<CCFunction> listFunctions() throws SiteAccessException;
}
