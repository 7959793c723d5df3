/*
 * Field definition of an asset attribute (or parent group, or slot): taken from the attribute's
 * definition and properties; asset-valued attributes refer to the asset types their properties
 * name.
 */
package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;

import java.util.ArrayList;
import java.util.List;

public class AttributeDefinition extends FieldDefinition {

    public AttributeDefinition(AttributeDef attributeDef) {
        setName(attributeDef.getName());
        setDescription(attributeDef.getDescription());
        setRequired(attributeDef.isDataMandatory());
        setMetadata(attributeDef.isMetaDataAttribute());
        AttributeDefProperties props = attributeDef.getProperties();
        if (props != null) {
            setEditable(props.isEditable());
            setMultivalued(props.getValueCount() != null
                    && props.getValueCount() != AttributeDefProperties.ValueCount.SINGLE
                    && props.getValueCount() != AttributeDefProperties.ValueCount.SINGLEUNIQUE);
            List<String> types = new ArrayList<String>();
            if (props.getAssetTypeDef() != null) {
                types.addAll(props.getAssetTypeDef());
            }
            if (props.getAssetType() != null && !types.contains(props.getAssetType())) {
                types.add(props.getAssetType());
            }
            setLegalAssetTypes(types);
        }
    }
}
