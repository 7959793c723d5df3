/*
 * Maps an in-context editing field name to a FieldDefinition by first classifying the name by
 * prefix and then resolving the matching definition. getFieldType picks the branch. Every branch
 * except slots needs the AssetData so it can reach the asset's AssetTypeDef, while slot
 * definitions are built from the name alone. The class holds only static members and constants, so
 * calls need no set order.
 */
package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.List;

/**
 * Builds field definitions for attributes, associations, slots and parent groups from a field name.
 */
public class FieldDefinitionBuilder {

	/**
	 * Matched by exact equality, not as a prefix, and it selects the static-list branch.
	 */
	public static final String MANUALRECS = "Manualrecs";

	/**
	 * Assoc def prefixes
	 */
	public static final String NAMEDASSOCIATION = "Association-named:";
	/**
	 * Unnamed associations have no suffix, so any name starting with this string resolves to the
	 * association named "-".
	 */
	public static final String UNNAMEDASSOCIATION = "Association-unnamed";

	/**
	 * Attr def prefixes 
	 */
	public static final String ATTRIBUTE_PREFIX = "Attribute_";
	private static final String CSELEMENT = "CSElement";
	private static final String SITEENTRY = "SiteEntry";
	public static final String SLOT_PREFIX = "Slot_";
	/**
	 * Prefixes are stripped by their length, so Slot_Main gives slot Main and Group_Colors gives
	 * parent definition Colors.
	 */
	public static final String GROUP_PREFIX = "Group_";

	private FieldDefinitionBuilder() {
		// no instances
	}

	/**
	 * Returns null when no parent definition matches a Group_ name. The attribute and association
	 * branches instead throw AssetAccessException when nothing matches.
	 */
	public static FieldDefinition getFieldDefinition(String fieldName, AssetData assetData)
			throws NoSuchFieldException, AssetAccessException {
		FieldDefinition fieldDef = null;
			AssetTypeDef typeDef = null;
			AttributeDef attributeDef = null;

			switch (FieldType.getFieldType(fieldName)) {
			case ATTRIBUTE:
				if (assetData == null)
					throw new AssetAccessException(
							"No asset data provided - unable to retrieve asset type definition");
				typeDef = assetData.getAssetTypeDef();
				// The Attribute_ prefix is optional: both Attribute_Title and Title look up Title.
				if (fieldName.startsWith(ATTRIBUTE_PREFIX))
					fieldName = fieldName.substring(ATTRIBUTE_PREFIX.length());
				// The lookup is tried with the flag false first, and it is tried with true only
				// when that finds nothing.
				attributeDef = typeDef.getAttributeDef(fieldName, false);
				if (attributeDef == null)
					attributeDef = typeDef.getAttributeDef(fieldName, true);
				if (attributeDef == null) 
					throw new AssetAccessException("Unable to find attribute with name: '"
							+ fieldName + "' for asset " + assetData.getAssetId() + ". Please check that both attribute and asset exists.\n" +
									"Allowed attribute name values are '" 
									+ MANUALRECS + "', '" + NAMEDASSOCIATION + "<assocName>', '"  
									+ GROUP_PREFIX + "<parentDefinitionName>', <fieldName>'");
				fieldDef = new AttributeDefinition(attributeDef);
				break;
			case STATICLIST:
				if (assetData == null)
					throw new AssetAccessException(
							"No asset data provided - unable to retrieve asset type definition");
				typeDef = assetData.getAssetTypeDef();
				// Only the true-flag lookup is used here, and the name is passed unchanged as
				// Manualrecs.
				attributeDef = typeDef.getAttributeDef(fieldName, true);
				fieldDef = new AttributeDefinition(attributeDef);
				break;
			case ASSOCIATION:
				if (assetData == null)
					throw new AssetAccessException(
							"No asset data provided - unable to retrieve asset type definition");
				typeDef = assetData.getAssetTypeDef();
				List<AssetAssociationDef> assocDefinitions = typeDef.getAssociations();
				String assocName = null;
				// Named associations lose their prefix, so Association-named:Related searches for
				// Related. Matching is by exact, case-sensitive name, and the first match wins.
				if (fieldName.startsWith(UNNAMEDASSOCIATION)) {
					assocName = "-";
				} else {
					assocName = fieldName.substring(NAMEDASSOCIATION.length());
				}
				AssetAssociationDef assocDef = null;
				for (AssetAssociationDef assocDefinition:assocDefinitions) {
					if (assocDefinition.getName().equals(assocName)) {
						assocDef = assocDefinition;
						break;
					}
				}

				if (assocDef == null)
					throw new AssetAccessException("Unknown association name '"
							+ assocName + "' for asset type "
							+ assetData.getAssetId().getType());
				
				fieldDef = new AssocFieldDefinition(assocDef);
				break;
			case STANDALONESLOT:
				// No asset data is needed here: a new ASSET-typed AttributeDefImpl with empty
				// properties is built from the slot name, then marked editable, single-valued,
				// optional and non-metadata.
				String slotName = fieldName.substring(SLOT_PREFIX.length());

				// create a bogus defn to play with
				AttributeDef dummy = new AttributeDefImpl(slotName, AttributeTypeEnum.ASSET);
				AttributeDefProperties props = new AttributeDefProperties();
				dummy.setProperties(props);

				fieldDef = new AttributeDefinition(dummy);
				fieldDef.setEditable(true);
				fieldDef.setMultivalued(false);
				fieldDef.setRequired(false);
				fieldDef.setMetadata(false);

				// since for slots, field type value = legal asset types
				List<String> assetTypes = InSiteEditingUtil.getLegalChildTypes();
				
				if (!assetTypes.contains(CSELEMENT)) 
					assetTypes.add(CSELEMENT);
				
				if (!assetTypes.contains(SITEENTRY)) 
					assetTypes.add(SITEENTRY); 
 

				fieldDef.setLegalAssetTypes(assetTypes);
				fieldDef.setDescription(slotName);
				break;
			case PARENT: 
				if (assetData == null)
					throw new AssetAccessException(
					"No asset data provided - unable to retrieve asset type definition");
				typeDef = assetData.getAssetTypeDef();
				List<AttributeDef> parentDefs = typeDef.getParentDefs();
				String parentDefName = fieldName.substring(GROUP_PREFIX.length());
				
				// The first parent definition whose name equals the suffix wins. With no match,
				// fieldDef stays null.
				for (AttributeDef parentDef: parentDefs) {
					if ((parentDefName != null) && (parentDefName.equals(parentDef.getName()))) {
						fieldDef = new AttributeDefinition(parentDef);
						break;
					}
				}
				break;
			default:
				break;
			}
		return fieldDef;
	}

	private enum FieldType {
		ASSOCIATION, ATTRIBUTE, STATICLIST, STANDALONESLOT, PARENT;

		/**
		 * Checks run in a fixed order: the association prefixes, exact Manualrecs, Slot_, Group_,
		 * and anything else counts as an attribute. A null name returns null.
		 */
		public static FieldType getFieldType(String fieldName) {
			FieldType type = null;
			if (fieldName != null) {
				if ((fieldName.startsWith(UNNAMEDASSOCIATION)) || (fieldName.startsWith(NAMEDASSOCIATION))) 
					return ASSOCIATION;
				else if (fieldName.equals(MANUALRECS)) 
					return STATICLIST;
				else if (fieldName.startsWith(SLOT_PREFIX)) 
					return STANDALONESLOT;
				else if (fieldName.startsWith(GROUP_PREFIX))
					return PARENT;
				else 
					return ATTRIBUTE;
			}
			return type;
		}
	}

}
