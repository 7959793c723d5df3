/*
 * Holds the definition of an asset type as a mutable bean: a loader fills it through the setters,
 * and callers read it back through the AssetTypeDef getters. Attribute definitions are kept in a
 * private copy, while the parent and association lists are stored exactly as the caller passes
 * them. Only getAttributeDef does more than return a field: it searches the attribute list by name
 * and meta flag.
 */
package com.ralbevex.assetapi.def;

import COM.AldeNo.Interfaces.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public final class AssetTypeDefImpl implements AssetTypeDef {

	/**
	 * The fields are package-private, so code in this package can set them without going through
	 * the setters, which also bypasses the copy made in setAttributeDefs.
	 */
	String _name;
	String _descr;
	String _subtype;
	String _plural;
	List<AttributeDef> _attributeDef;
	List<AssetAssociationDef> _assocDef;
	List<AttributeDef> _parentDef;
	boolean _canBeChild;
	AssetTypeDefProperties _props;

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getName()
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getDescription()
	 */
	public String getDescription() {
		return _descr;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getSubtype()
	 */
	public String getSubtype() {
		return _subtype;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getPlural()
	 */
	public String getPlural() {
		return _plural;
	}

	public boolean getCanBeChild() {
		return _canBeChild;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getAttributeDefs()
	 */
	public List<AttributeDef> getAttributeDefs() {
		return _attributeDef;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getAttributeDef(java.lang.String,
	 *      boolean)
	 */
	public AttributeDef getAttributeDef(String name, boolean isMetaAttribute) {
		AttributeDef ret = null;
		// Returns null without searching when no attribute list has been set or when
		// Utilities.goodString rejects the name.
		if (null != _attributeDef && Utilities.goodString(name)) {
			for (AttributeDef def : _attributeDef) {
				// Names compare case-insensitively and the meta flag must also match, so "Title"
				// finds a def named "title" only if its isMetaDataAttribute equals
				// isMetaAttribute; the first match in list order wins.
				if (name.equalsIgnoreCase(def.getName()) && (isMetaAttribute == def.isMetaDataAttribute())) {
					ret = def;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getProperties()
	 */
	public AssetTypeDefProperties getProperties() {
		return _props;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getAssociations()
	 */
	public List<AssetAssociationDef> getAssociations() {
		return _assocDef;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#getParentDefs()
	 */
	public List<AttributeDef> getParentDefs() {
		// Unlike getAttributeDefs and getAssociations, this never returns null: an unset parent
		// list reads as an empty, immutable list, so toString prints [] for parents but null for
		// unset attributes.
		return (null == _parentDef) ? Collections.<AttributeDef> emptyList() : _parentDef;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#setDescription(String)
	 */
	public void setDescription(String descr) {
		_descr = descr;
	}

	public void setSubtype(String subtype) {
		_subtype = subtype;
	}

	public void setPlural(String pluralname) {
		_plural = pluralname;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#setCaBeChild(boolean)
	 */
	public void setCaBeChild(boolean val) {
		_canBeChild = val;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#setAttributeDefs(java.util.List)
	 */
	public void setAttributeDefs(List<AttributeDef> def) {
		// Copies into a new ArrayList, so later changes to the caller's list are not seen here;
		// def must not be null, because addAll would throw NullPointerException.
		_attributeDef = new ArrayList<AttributeDef>();
		_attributeDef.addAll(def);
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#setProperties(com.ralbevex.assetapi.def.AssetTypeDefProperties)
	 */
	public void setProperties(AssetTypeDefProperties props) {
		_props = props;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#setParentDefs(java.util.List)
	 */
	public void setParentDefs(List<AttributeDef> def) {
		// Stores the caller's list itself, so later changes to that list show through
		// getParentDefs.
		_parentDef = def;
	}

	/**
	 * @see com.ralbevex.assetapi.def.AssetTypeDef#setAssociations(java.util.List)
	 */
	public void setAssociations(List<AssetAssociationDef> associations) {
		_assocDef = associations;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(" name:").append(getName());
		builder.append(" description:").append(getDescription());
		builder.append(" subtype:").append(getSubtype());
		builder.append(" plural:").append(getPlural());
		builder.append(" attributes:").append(getAttributeDefs());
		builder.append(" associations:").append(getAssociations());
		builder.append(" parents:").append(getParentDefs());
		return builder.toString();
	}

}
