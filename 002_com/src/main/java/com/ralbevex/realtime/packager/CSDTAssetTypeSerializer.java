/*
 * Writes an asset type for the developer tools' export: checks that the data is an
 * AssetTypeWrapper (the type's descriptor with its system table rows) and writes it in the XML
 * form that SimpleDeserializerImpl reads back.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.realtime.AssetTypeWrapper;

public class CSDTAssetTypeSerializer extends TypedManifestSerializer {

	public CSDTAssetTypeSerializer() {
		super(AssetTypeWrapper.class);
	}
}
