/*
 * Field definition of an asset association: its name, description, multiplicity and the child
 * asset types and subtypes it may hold. Associations are always editable and never required.
 */
package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.def.AssetAssociationDef;

import java.util.ArrayList;
import java.util.List;

public class AssocFieldDefinition extends FieldDefinition {

    public AssocFieldDefinition(AssetAssociationDef assocDef) {
        setName(assocDef.getName());
        setDescription(assocDef.getDescription());
        setEditable(true);
        setRequired(false);
        setMetadata(false);
        setMultivalued(assocDef.isMultiple());
        List<String> types = new ArrayList<String>();
        if (assocDef.getLegalChildAssetTypes() != null) {
            types.addAll(assocDef.getLegalChildAssetTypes());
        }
        if (assocDef.getChildAssetType() != null && !types.contains(assocDef.getChildAssetType())) {
            types.add(assocDef.getChildAssetType());
        }
        setLegalAssetTypes(types);
        if (assocDef.getSubTypes() != null) {
            setLegalSubtypes(new ArrayList<String>(assocDef.getSubTypes()));
        }
    }
}
