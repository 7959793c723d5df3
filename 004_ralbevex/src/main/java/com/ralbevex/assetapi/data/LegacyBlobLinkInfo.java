/*
 * Declares a fluent holder for the extra settings a legacy blob server URL needs on top of
 * BlobLinkInfo, covering where the blob is stored, caching, session insertion, page assembly, URL
 * scheme and authority, the CSBlobid value and inline link optimization. Every setter returns E,
 * the implementing type, so a caller can chain the calls in one expression and still end up with
 * the concrete holder. That holder can then be handed to LinkFactory.makeBlobLink. Each setter is
 * paired with a getter that reads the stored setting back when the link is built. The only way
 * shown to set the blob location is forBlobTable, which takes all four location values in one
 * call, so they are always supplied together.
 */
package com.ralbevex.assetapi.data;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Provides additional data for creating a legacy blob server url.
 *
 * @param <E> the type of link information holder. Declaration of the return
 *            type of setter methods helps to make the code more compact.
 *
 * @see BlobLinkInfo
 */
@Exported
public interface LegacyBlobLinkInfo<E extends LegacyBlobLinkInfo> extends BlobLinkInfo<E> {

	/**
	 * Sets the blob table containing blob data and how to locate the blob in it.
	 *
	 * @param blobTable name of blob table
	 * @param key the key for linking to blob table data
	 * @param where the value used to locate the blob
	 * @param columnName name of the column holding the blob
	 *
	 * @return self reference
	 */
	E forBlobTable(String blobTable, String key, String where, String columnName);

	/**
	 * Enables or disables blob cache creation or reuse.
	 *
	 * @param blobCache if {@code true}, blob cache is enabled
	 *
	 * @return self reference
	 */
	E useBlobCache(boolean blobCache);

    /**
     * Defines whether the session entries insertion is enabled.
     *
     * @param session session insertion will be performed if true, otherwise not
     *
     * @return self reference
     */
    E addSession (boolean session);

	/**
	 * Sets the name of assembler used to display page content within link URL.
	 *
	 * @param assembler the name of component used to assemble the page content.
	 *
	 * @return self reference
	 */
	E useAssembler(String assembler);

	/**
	 * Sets the satellite context.
	 *
	 * @param satelliteContext the satellite context
	 *
	 * @return self reference
	 */
	E forSatelliteContext(String satelliteContext);

	/**
	 * Sets the parent of the asset for which the link will be produced.
	 *
	 * @param parent the parent of the asset for which the link will be
	 *            produced.
	 *
	 * @return self reference
	 */
	E forParent(List<AssetId> parent);

	/**
	 * Sets the name of template fragment.
	 *
	 * @param fragment name of the fragment
	 *
	 * @return self reference
	 */
	E forFragment(String fragment);

	/**
	 * Sets container type.
	 *
	 * @param containerType the container type name
	 *
	 * @return self reference
	 */
	E forContainerType(String containerType);

	/**
	 * Sets a protocol or scheme for a blob URL, like http, https, ftp or others.
	 *
	 * @param scheme the protocol scheme for the blob URL, like http, https etc.
	 *
	 * @return self reference
	 */
	E forScheme(String scheme);

	/**
	 * Sets a domain for a blob URL.
	 *
	 * @param authority the domain name for the blob URL
	 *
	 * @return self reference
	 */
	E forAuthority(String authority);

	/**
	 * Sets the CSBlobid parameter value for the blob server link.
	 *
	 * @param id string to be used as CSBlobid parameter value in blob server
	 *            link
	 *
	 * @return self reference
	 */
	E useCsBlobid(String id);

	/**
	 * In case of Inline linking, this parameter, if set to true, will instruct the Inline Link formatter to create a link that doesn't do an extra refresh
	 * of the requested page (e.g adding session variables, or setting request variable).
	 *
	 * @param optimization whether the link should be optimized
	 *
	 * @return self reference
	 */
	E optimize(boolean optimization);

    /**
	 * @return name of blob table specified for blob links
	 */
	String getBlobTable();

	/**
	 * @return blob key specified for blob table links
	 */
	String getBlobKey();

	/**
	 * Read side of the where argument, the third argument of forBlobTable, which locates the
	 * blob's row within the blob table. getBlobTable and getBlobKey read back the first two
	 * arguments of that same call, so together these getters describe a single blob location.
	 */
	String getBlobWhere();

	/**
	 * Read side of the columnName argument, the last argument of forBlobTable, naming the column
	 * of the blob table that holds the blob data.
	 */
	String getBlobColumnName();

	/**
	 * Returns blob cache flag status.
	 *
	 * @see #useBlobCache(boolean)
	 */
	boolean getBlobCache();

    /**
     * Get the current value for session insertion.
     *
     * @return current setting value.
     */
    boolean getSession ();

	/**
	 * @return the page/pagelet assembler name specified for the link
	 */
	String getAssembler();

	/**
	 * @return the satellite context defined for a link
	 */
	String getSatelliteContext();

	/**
	 * @return the parent list defined for a link
	 */
	List<AssetId> getParent();

	/**
	 * @return the fragment name for link.
	 */
	String getFragment();

	/**
	 * @return the container type set for link.
	 */
	String getContainerType();

	/**
	 * @return the scheme (protocol) set for blob link.
	 */
	String getScheme();

	/**
	 * @return the authority set for blob link.
	 */
	String getAuthority();

	/**
	 * @return the CSBlobid parameter value set for blob server link.
	 */
	String getcsBlobid();

	/**
	 * @return the Inline Link optimization flag.
	 */
	boolean getOptimize();

}
