/*
 * Declares the row builder an input source fills, one asset per row. AddNewRow starts a row.
 * Setters then fix the single-valued properties such as unique id, site, flex asset type, names,
 * status and templates. Parent groups and attribute values use Add methods, which may be called
 * repeatedly. The typed attribute methods differ only in the Java type of the value passed:
 * String, Timestamp, Double, Float, Integer or any Object.
 */
package com.zalralix.gatorbulk.interfaces;

import java.sql.Timestamp;

/*
* Prerequisites:
*
* AssetUniqueId
* SiteName
* AssetName
* FlexAssetType
*/
public interface IPopulateDataSlice
{
	/*
	* CALL this for every Asset, before adding attributes
	* and cannot forget values like unique key, parentgroup
	* as well as assettype and sitename and assetname
	*/
	public void
		AddNewRow();

	public void
		SetAssetUniqueId(String assetUniqueId);

	public void
		SetSiteName(String siteName);

	public void
		SetFlexAssetType(String flexAssetType);

	public void
		AddParentGroup(String parentGroupId);

	/**
	 * Takes a parent group id separately from AddParentGroup, so a row can name group links to
	 * remove as well as links to add.
	 */
	public void
		AddParentGroupForDelete(String parentGroupId);

	public void
		SetDefinitionAssetName(String definitionAssetName);

	public void
		SetAssetName(String assetName);

	public void
		SetAssetDescripiton(String assetDesc);

	public void
		SetCreatedByUserName(String userName);

	public void
		SetAssetStatus(String assetStatus);

	public void
		SetRenderTemplateName(String renderTemplateName);

	public void
		SetStartMenuName(String startMenuName);

	public void
		SetApprovalTargetName(String approvalTargetName);

	/*
	* This is called to add a field and its value.
	* One field may receive several values, so the
	* methods may be called several times per field.
	*/
	public void
		AddAttributeValueString(
			String fieldName,
			String fieldValue
		);
	public void
		AddAttributeValueDate(
			String fieldName,
			Timestamp fieldValue
		);
	public void
		AddAttributeValueDouble(
			String fieldName,
			Double fieldValue
		);
	public void
		AddAttributeValueFloat(
			String fieldName,
			Float fieldValue
		);
	public void
		AddAttributeValueInteger(
			String fieldName,
			Integer fieldValue
		);
	/**
	 * Object variant for values whose type fits none of the typed overloads above.
	 */
	public void
		AddAttributeValueObject(
			String fieldName,
			Object fieldValue
		);
}
