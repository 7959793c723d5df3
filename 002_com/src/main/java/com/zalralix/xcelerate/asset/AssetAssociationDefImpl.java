/*
 * Holds the definition of one asset association: its name, description, dependency type, whether
 * it is multi-valued, its subtypes and the child asset types allowed at the other end. A single
 * child asset type is always kept in the legal-types list as well, through both the first
 * constructor and setChildAssetType. getLegalChildAssetTypes and getSubTypes never return null
 * while their fields are left unset.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.DependencyTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Simple implementation of AssetAssociationDef
 * 
 */
@Exported
public final class AssetAssociationDefImpl implements AssetAssociationDef {

    // this is the name of the association, not the name of the dependent asset
    private String _name;

    // this is the description of the association
    private String _descr;

    /**
     * The asset type on the other end.
     */
    private String _childAssetType;
    
    /**
     * Null when the second constructor is given null, or when the first gets a null child type;
     * the getter then returns an empty list.
     */
    private List<String> _legalChildAssetTypes;

    private DependencyTypeEnum _depType;
    
    /** 
     * should this dependency name have multiple values i.e :
     * friend1, friend2, friend3 
     */
    private boolean multiple;

    /**
     * A non-null child type becomes a one-element legal list, so getLegalChildAssetTypes returns
     * [childAssetType].
     */
    public AssetAssociationDefImpl(String name, String descr, String childAssetType, DependencyTypeEnum depType) {
        this._name = name;
        this._descr = descr;
        this._childAssetType = childAssetType;
        if (null != _childAssetType) {
        	_legalChildAssetTypes = new ArrayList<String>();
        	_legalChildAssetTypes.add(childAssetType);
        }
        this._depType = depType;
    }
    
    
    /**
     * Keeps the caller's list reference as given, and leaves _childAssetType null.
     */
    public AssetAssociationDefImpl(String name, String descr, List<String> legalChildAssetType, DependencyTypeEnum depType) {
        this._name = name;
        this._descr = descr;
        this._legalChildAssetTypes = legalChildAssetType;
        this._depType = depType;
    }
    
    
    @Override
    public String getName() {
        return _name;
    }
    @Override
    public void setName(String name) {
        this._name = name;
    }
    
    @Override
	public String getDescription() {
        return _descr;
    }
    
    @Override
	public void setDescription(String desc) {
        this._descr = desc;
    }

    @Override
    public List<String> getLegalChildAssetTypes() {
        // Returns the stored list itself, so changes made by a caller show up in this object.
        return (null != _legalChildAssetTypes)
                ? _legalChildAssetTypes : Collections.<String> emptyList();
    }
    
    @Override
    public void setLegalChildAssetTypes(List<String> legalChildAsseTypes) {
        this._legalChildAssetTypes = legalChildAsseTypes;
    }

    @Override
    public String getChildAssetType() {
		return this._childAssetType;
	}

    /**
     * Appends to the legal list rather than replacing it. Setting "A" and then "B" leaves
     * getChildAssetType as "B" but the legal list as [A, B].
     */
    public void setChildAssetType(String childAssetType) {
        this._childAssetType = childAssetType;
        if (null != _childAssetType) {
        	if (null == _legalChildAssetTypes) {
        		_legalChildAssetTypes = new ArrayList<String>();
        	}
        	_legalChildAssetTypes.add(childAssetType);        	
        }
        
	}
    
    /**
     * Starts as an empty list, so getSubTypes returns non-null until setSubTypes is given null.
     */
    private List<String> _subtypes = Collections.emptyList();
    @Override
    public List<String> getSubTypes() {
        return _subtypes ;
    }

    @Override
	public void setSubTypes(List<String> subtypes) {
        this._subtypes = subtypes ;
    }

    public DependencyTypeEnum getDependencyType() {
        return _depType;
    }

    public void setDependencyType(DependencyTypeEnum type) {
        this._depType = type;
    }

    @Override
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    @Override
    public boolean isMultiple() {
        return multiple;
    }
    @Override
    public String toString() {
        // The legal child asset types are not included in this text.
        StringBuilder builder = new StringBuilder();
        builder.append("name:").append(_name);
        builder.append(" description:").append(this._descr);
        builder.append(" child asset type:").append(_childAssetType);
        builder.append(" subtypes:").append(_subtypes);
        builder.append(" dependency type:").append(_depType);
        builder.append(" multiple valued:").append(multiple);
        return builder.toString();
    }
    
}
