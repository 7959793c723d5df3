package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.data.AssetId;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * A single row of attribute values from a query result.
 *
 */
@Exported
public interface AssetResultRow {
    /**
     * @return the ID of the asset
     */
    AssetId getId();
    /**
     * @return a list of attribute names available in the result
     */
    List<String> getAttributeNames();
    /**
     * Get the value of the attribute.
     * @param attributeName the name of the attribute
     * @return the attribute value
     */
	Object getValue(String attributeName);
}
