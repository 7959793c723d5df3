/*
 * Index-source metadata for asset indexes: besides the generic settings it maps asset attributes
 * to field descriptors and keeps, per asset type and subtype, whether the type is indexed.
 */
package com.ralbevex.search.source;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

import java.util.List;
import java.util.Map;

public interface AssetIndexSourceMetadata extends IndexSourceMetadata {

    /**
     * Index state of one asset type: indexed, not indexed, indexing suspended, or a type that
     * cannot be indexed at all.
     */
    public enum AssetTypeIndexStatusEnum {
        ENABLED, DISABLED, PAUSED, NOTSUPPORTED
    }

    /**
     * Index state of one asset type and subtype (null for every subtype), with the fields indexed
     * for it (null for every field of the source).
     */
    public interface AssetTypeIndexStatusObject {

        String getAssetType();

        String getSubtype();

        AssetTypeIndexStatusEnum getStatus();

        void setStatus(AssetTypeIndexStatusEnum status);

        List<String> getFields();
    }

    public FieldDescriptor getFieldDescriptor(AttributeDef attributeDef);

    /** Descriptors of the attributes of the asset type definition, keyed by attribute name. */
    public Map<String, FieldDescriptor> getFieldDescriptors(AssetTypeDef assetDef);

    /** Like getFieldDescriptors, also covering the parent attributes of a flex definition. */
    public Map<String, FieldDescriptor> getAllFieldDescriptors(AssetTypeDef assetDef);

    public boolean indexableField(String assettype, String subtype, String fieldname);

    public AssetTypeIndexStatusEnum getAssetTypeIndexStatus(String assettype, String subtype);

    public void setAssetTypeIndexStatus(String assettype, String subtype, AssetTypeIndexStatusEnum status);

    public List<AssetTypeIndexStatusObject> getSpecifiedStatusObjs();

    public void setStatusLists(List<AssetTypeIndexStatusObject> objects);

    /** Status of the asset types that have no entry of their own. */
    public AssetTypeIndexStatusEnum getDefaultStatus();
}
