package com.ralbevex.assetapi.data;

import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 *
 * Describes an URL link to a BLOB field. The blob link is described by the asset id that contain it
 * and by the name of the attribute holding the blob.
 * Attributes of a link object can be linked with each of the setter methods which
 * return the link. The link is formed by assembling the parts. To Build a link
 * to a blob field you need to specify forAssetField using the AssetId 
 * of the Asset whose field is going to be used and the BLOB attribute.
 */
@Exported
public interface BlobLinkInfo<T extends  BlobLinkInfo> {

	/**
	 * Specify which (attachment) field is going to be served.
	 * The appropriate MIME type for the blob field is going to be used even if
	 * the MIME type does not match the filetype (which means a .doc might get
	 * a application/pdf mime-type)
	 * @param aid the AssetId that has the (attachment) field to be served.
	 * @param fieldName the name of the (attachment) field that should be served.
	 * @return
	 */
	T forAssetField(AssetId aid, String fieldName);

	/**
	 * Add parameters to the URL
	 * @param attributes a list of parameter names as keys and values as values.
	 */
	T parameters(Map<String, String> attributes);

	/**
	 * Specifiy that a different mime-type than determined by the file name
	 * and extension should be send as the mime type in the HTTP header.
	 * @param mimeType the mime-type like "text/javascript"
	 */
	T useMIMEType(String mimeType);

	/**
	 * Specifies the webroot to use in the URL of the link.
	 * 
	 * @param site the site to use e.g. "examplesite"
	 */
	T useWebroot(String site);

	// The following are the accessor methods that provide access to the set attributes.

	/**
	 * Returns asset to be used for the BLOB generation
	 * @return
	 */
	AssetId getAsset();

	/**
	 * Returns the field name that contains the (attachment) field to be served.
	 * @return
	 */
	String getFieldName();

	/**
	 * Gets the parameters to be appended to the URL
	 * @return the list of parameter names as keys and values as values.
	 */
	Map<String, String> getParameters();

	/**
	 * Gets the MIME type used for the link or null if the MIME type specified
	 * as the file extension/format is used
	 * @return the mime-type like "text/javascript"
	 */
	String getMIMEType();

	/**
	 * Gets the webroot to use in the URL of the link.
	 * 
	 * @return the site to use e.g. "examplesite"
	 */
	String getWebroot();

}
