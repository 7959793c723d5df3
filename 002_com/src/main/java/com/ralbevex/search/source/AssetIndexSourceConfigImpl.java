/*
 * Index-source configuration for asset indexes. Rows are kept in the IndexSourceMetaDataConfig
 * table like any index source; each one is handed out as asset metadata, whose per-type index
 * states are saved with the row's properties.
 */
package com.ralbevex.search.source;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

import java.util.HashMap;
import java.util.Map;

public class AssetIndexSourceConfigImpl extends IndexSourceConfigImpl {

    public AssetIndexSourceConfigImpl(ICS ics) {
        super(ics);
    }

    /**
     * The named source as asset metadata, or null when no source of that name is stored.
     */
    @Override
    public AssetIndexSourceMetadata getConfiguration(String name) {
        IndexSourceMetadata stored = super.getConfiguration(name);
        if (stored == null || stored instanceof AssetIndexSourceMetadata) {
            return (AssetIndexSourceMetadata) stored;
        }
        return new AssetTypeAssetIndexSourceMetadataImpl(stored.getName(), stored.getUniqueIDField(),
                stored.getSearchEngineName(), stored.getDefaultSearchField(), stored.getSortableFields(),
                stored.getFieldDescriptorString(), propertiesOf(stored), null);
    }

    /**
     * The named source as asset metadata; when it has no entry for the asset type and subtype, one
     * holding the source's default status is added, so the caller can change that type's state.
     */
    public AssetIndexSourceMetadata getConfiguration(String name, String assettype, String subtype) {
        AssetIndexSourceMetadata metadata = getConfiguration(name);
        if (metadata != null && assettype != null) {
            boolean present = false;
            for (AssetIndexSourceMetadata.AssetTypeIndexStatusObject o : metadata.getSpecifiedStatusObjs()) {
                if (assettype.equals(o.getAssetType())
                        && (subtype == null ? o.getSubtype() == null : subtype.equals(o.getSubtype()))) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                metadata.setAssetTypeIndexStatus(assettype, subtype, metadata.getDefaultStatus());
            }
        }
        return metadata;
    }

    private static Map<String, String> propertiesOf(IndexSourceMetadata stored) {
        Map<String, String> ret = new HashMap<String, String>();
        for (String key : stored.getPropertyNames()) {
            ret.put(key, stored.getProperty(key));
        }
        return ret;
    }
}
