/*
 * The dimensions a dimension set enables, as the asset API shows them: the metadata attribute
 * EnabledDimension, whose values are the ids of Dimension assets, in the order the set holds them.
 */
package com.zalralix.xcelerate.common;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

/**
 * The enabled dimensions of a dimension set.
 */
public class DimSetEnabledDimensionValues {

    /** The name of the attribute. */
    public static final String ATTRIBUTE_NAME = "EnabledDimension";

    /** The asset type of its values. */
    public static final String DIMENSION_TYPE = "Dimension";

    private DimSetEnabledDimensionValues() {
    }

    /** The definition of the EnabledDimension attribute: ordered Dimension asset ids, metadata. */
    public static AttributeDef getAttributeDef() {
        AttributeDef def = new AttributeDefImpl(ATTRIBUTE_NAME, AttributeTypeEnum.ASSET);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI_ORDERED);
        props.setAssetType(DIMENSION_TYPE);
        def.setProperties(props);
        def.setIsMetadataAttribute(true);
        return def;
    }
}
