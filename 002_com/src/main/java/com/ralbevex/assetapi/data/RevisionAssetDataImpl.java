/*
 * Adds parent awareness to asset data, keeping parents in two independent forms: a flat list
 * replaced wholesale by setParents, and immediate parents grouped by parent definition name, added
 * one at a time by setImmediateParent. Each immediate parent is checked against the asset type's
 * parent definitions, including single-value limits. Both collections are created lazily on first
 * use.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.util.AssetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extending the asset data with parent asset awareness 

 * 
 */
public class RevisionAssetDataImpl extends AssetDataImpl implements RevisionAssetData{

	 /**
	  * Flat parent list, separate from the grouped map; getParents hands out this same list, so
	  * callers' edits change it.
	  */
	 private ArrayList<AssetId> _parents;

	 //immediate parents of this asset, grouped by parent definition name
	  private Map<String,List<AssetId>> _groupedImmediateParents = null;	  
	
	public RevisionAssetDataImpl(AssetId id) {
		super(id);
	}
	
	public RevisionAssetDataImpl(AssetTypeDef assettype, AssetId id) {
		super(assettype, id);
	}
	
	protected RevisionAssetDataImpl(AssetData copy)
		    throws AssetAccessException
		  {
		    super(copy);
		  }
		  
	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.RevisionAssetData#getImmediateParents()
	 */
	public List<AssetId> getImmediateParents()throws AssetAccessException{
		 // Builds a new list on each call, empty when no parent was set; groups are appended in
		 // HashMap iteration order, not the order they were added.
		 List<AssetId> ret=new ArrayList<AssetId>();
		 if(null!=_groupedImmediateParents){
		 for(String key:_groupedImmediateParents.keySet())
			 ret.addAll(_groupedImmediateParents.get(key));
		 }
		 return ret;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.RevisionAssetData#getImmediateParents(java.lang.String)
	 */
	public List<AssetId> getImmediateParents(String parentDefName)
		    throws AssetAccessException{
		
		// Asking for an unknown definition name registers an empty group for it and returns the
		// stored list itself, so edits to the result change this asset's parents.
		if(null==_groupedImmediateParents)
			_groupedImmediateParents=new HashMap<String,List<AssetId>>();
		List<AssetId>ret=_groupedImmediateParents.get(parentDefName);
		if(ret==null)
			_groupedImmediateParents.put(parentDefName, new ArrayList<AssetId>());
		return _groupedImmediateParents.get(parentDefName);
	}
	
	 /* (non-Javadoc)
		 * @see com.ralbevex.assetapi.data.RevisionAssetData#getParents()
		 */
	public synchronized List<AssetId> getParents()
	throws AssetAccessException {
		  if(null==_parents)
			  _parents=new ArrayList<AssetId>();
		  return _parents;
	}
	
	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.RevisionAssetData#setParents(java.util.List)
	 */
	public synchronized void setParents(List<AssetId> id) throws AssetAccessException{
		 if(null==_parents)
			  _parents=new ArrayList<AssetId>();
		 // The argument's elements are copied in, so later changes to that list are not seen here;
		 // passing null leaves the list empty.
		 _parents.clear();
		 if(null!=id)
			_parents.addAll(id);				
	}
	
	/**
	 * A null argument only creates the map; nothing is added and no checks run.
	 */
	public synchronized void setImmediateParent(AssetId parentAssetId) throws AssetAccessException{
		 if(null==_groupedImmediateParents)
			 _groupedImmediateParents=new HashMap<String,List<AssetId>>();
		 
		 AssetTypeDef def=getAssetTypeDef();
		 List<AttributeDef>parents=def.getParentDefs(); 		 
		 String parenttype= AssetUtil.getParentAssetType(this.getICS(), getAssetId().getType());
 				 
		 if(null!=parentAssetId){
			 if(!parentAssetId.getType().equals(parenttype))
				 throw new AssetAccessException("Asset "+parentAssetId +" can not be set to be a legal parent of asset "+getAssetId());
			 // The parent's subtype names the parent definition it must match; with no definition
			 // of that name the call throws.
			 String defName= AssetUtil.getSubtype(this.getICS(), parentAssetId);
			 AttributeDef parentDef=_getParentDef(parents,defName);
			 if(null==parentDef)
				 throw new AssetAccessException("Asset "+parentAssetId +" can not be set to be a legal parent of asset "+getAssetId());
			 if(_groupedImmediateParents.get(defName)==null){
				 _groupedImmediateParents.put(defName, new ArrayList<AssetId>());				
			 }
			 // The id is appended before the count check: for a SINGLE definition the first call
			 // leaves one id, and a second call makes two and then throws.
			 _groupedImmediateParents.get(defName).add(parentAssetId);
			 if(      (AttributeDefProperties.ValueCount.SINGLE.equals(parentDef.getProperties().getValueCount())
					 ||AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(parentDef.getProperties().getValueCount()))
					 &&_groupedImmediateParents.get(defName).size()>1)
				 throw new AssetAccessException("You can not set more than one assets to the parent type " 
						 +defName +", it is defined as single valued ");
		 }
		
	}
	
	/**
	 * Linear search by exact name; returns null when no definition matches.
	 */
	private AttributeDef _getParentDef(List<AttributeDef>parents, String defName){
		for(AttributeDef def:parents){
			if(defName.equals(def.getName()))
				return def;
		}		
		return null;
	}
	
	private ICS getICS(){
		ICS ics=null;
		try{
			// ics stays null when Factory.newCS throws, since the exception is caught and dropped.
			ics=Factory.newCS();
		}catch(Exception e){}		
		return ics;
	}

}
