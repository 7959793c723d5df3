/*
 * Declares the operations that add, save, read, search and delete tags attached to assets, working
 * with Tag records and with TagNode trees of system tags. Several methods come in overloads.
 * addTag and saveTags each have a form that takes skipDuplicates and skipSplitCheck flags.
 * getAllTags is overloaded as a name with a system flag, or as a list of asset ids. Only the write
 * methods declare AssetAccessException; the read methods declare none.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * This interface provides methods to manage tags.
 */
@Exported
public interface TagManager {

	public void addTag(String assetName, AssetId assetId)
			throws AssetAccessException;

	public void addTag(String attrName, String attrType, String attrValue,
			AssetId asset) throws AssetAccessException;

	public void saveTags(List<Tag> attrs) throws AssetAccessException;

	public List<Tag> getTags(String type, AssetId asset);

	public List<AssetId> getAssets(String assetName, String assetType);

	/**
	 * 
	 * @param tagname
	 *            the tagname attribute
	 * @param tagtype
	 *            the tag type
	 * @param preicate
	 *            the comparator
	 * @param asset
	 *            the asset id
	 * @return list of assetIds.
	 */
	public List<AssetId> getAssets(String tagname, String tagtype,
			String preicate, String asset);

	public List<Tag> getAllTags(String assetName, boolean system);

	public void removeTag(String assetName, String assetType, AssetId asset)
			throws AssetAccessException;

	public void deleteVoids() throws AssetAccessException;

	/**
	 * Unlike the overload above, this form and getCommonTags take a list of asset ids and return
	 * tag names as plain strings, not Tag records.
	 */
	public List<String> getAllTags(List<AssetId> assetIds);

	public List<String> getCommonTags(List<AssetId> assetIds);

	public List<String> getSystemTags();

	public void saveTags(List<AssetId> assetIds, String[] namesToAdd,
			String[] namesToDelete) throws AssetAccessException;

	public List<TagNode> getSystemTagTree();

	public List<TagNode> getSystemTagTree(List<String> subTypes);

	public List<Tag> getTags(String name, AssetId asset, boolean system);

	/**
	 * Unlike the single-argument saveTags, this overload returns a List<Tag>, and it takes the
	 * same two skip flags as the six-argument addTag.
	 */
	public List<Tag> saveTags(List<Tag> attrs, boolean skipDuplicates,
			boolean skipSplitCheck) throws AssetAccessException;

	public void addTag(String assetName, String assetType, String attrValue,
			AssetId asset, boolean skipDuplicates, boolean skipSplitCheck)
			throws AssetAccessException;

	public void deleteTags(AssetId asset, boolean isMultivalued, boolean markVoid)
			throws AssetAccessException;
}
