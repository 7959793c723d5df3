package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import oracle.javatools.annotations.Exported;

/**
 * Service for creating links.
 */
@Exported
public interface LinkFactory {

	/**
	 * Creates a link for a given url name.
	 *
	 * @param urlName the name of target url or name of link configuration
	 * @param linkInfo the object storing additional data for link generation
	 *
	 * @return link URL
	 *
	 * @throws AssetAccessException
	 */
	String makeLink(String urlName, LinkInfo linkInfo) throws com.ralbevex.assetapi.common.AssetAccessException;

	/**
	 * Creates a blob server link.
	 *
	 * @param linkInfo the object storing additional data for link generation
	 *
	 * @return link URL
	 *
	 * @throws AssetAccessException
	 */
	String makeBlobLink(BlobLinkInfo linkInfo) throws com.ralbevex.assetapi.common.AssetAccessException;

	/**
	 * Creates a link from the given link information.
	 *
	 * @param linkInfo the object storing additional data for link generation
	 *
	 * @return link URL
	 * @throws AssetAccessException
	 */
	String makeLink(LinkInfo linkInfo) throws com.ralbevex.assetapi.common.AssetAccessException;


}
