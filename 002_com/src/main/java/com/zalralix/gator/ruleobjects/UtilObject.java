/*
 * A rule-engine object, named "UtilObject", that works on typed lists of assets through the ICS it
 * is given at construction. It reads attribute values for a set of assets. It also narrows an
 * asset list to chosen asset types, first expanding any type whose asset manager is a parent
 * manager into its leaf children. Both public methods catch every exception and return an empty
 * result instead of throwing.
 */
package com.zalralix.gator.ruleobjects;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.common.ValueList;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.IParentAssetManager;
import com.zalralix.visitor.objects.EngineObject;

import java.util.Enumeration;

public class UtilObject extends EngineObject {

	ICS ics;
	
	public UtilObject(ICS ics) {
		super("UtilObject");
		this.ics = ics;
	}
	

	/**
	 * Loads the assets into a new asset set and asks it for the named attribute's values. Any
	 * failure gives an empty ValueList, so callers cannot tell an error from having no values.
	 */
	public IList getAttributeValues(ITypedQueryList assets, String attributeTypeName, String attributeName) {

		try {
			IAssetSet as = AssetSetFactory.makeAssetSet(ics);
			as.setListedAssets(null,assets);
			return as.getAttributeValues(0,attributeTypeName,attributeName);
		} catch (Exception e) {
			return new ValueList(0);
		}

	}
	

    /********************************************************************* 
     * Desired Type Mapping  
     *********************************************************************/
    private ITypedQueryList mapToLeaves(ITypedQueryList ql, IList desiredTypes) throws AssetException, NoSuchFieldException {
        // Builds a new per-type hash from the input. Types with no asset manager are skipped.
        // Parent types are replaced by their leaf children, and of those only the types listed in
        // the assettype column of desiredTypes are kept. Plain types are kept only when listed. A
        // parent type itself is never kept, even if it is listed.
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
        HashedList hl = new HashedList(desiredTypes, "assettype");

        IQueryListHash newqlh = TypedQueryListFactory.makeQueryListHash();
        IQueryListHash oldqlh = ql.getQueryListHash();
        Enumeration types = oldqlh.getTypes();
        while (types.hasMoreElements()) {
            String type = (String) types.nextElement();
            IAssetManager am = atm.locateAssetManager(type);
            if (am == null) {
                continue;
            }
            if (am instanceof IParentAssetManager) {
                IParentAssetManager pam = (IParentAssetManager) am;
                ITypedQueryList leaves = pam.getLeafChildren(oldqlh.getList(type));
                IQueryListHash mergeqlh = leaves.getQueryListHash();
                Enumeration mergetypes = mergeqlh.getTypes();
                while (mergetypes.hasMoreElements()) {
                    String mergetype = (String) mergetypes.nextElement();
                    if (hl.contains(mergetype)) {
                        // Several parents can yield the same leaf type, so an existing list for
                        // that type is merged with the new one rather than overwritten.
                        IQueryList targetql = newqlh.getList(mergetype);
                        IQueryList sourceql = mergeqlh.getList(mergetype);
                        if (targetql == null) {
                            newqlh.add(mergetype, sourceql);
                        } else {
                            newqlh.add(mergetype, targetql.merge(sourceql));
                        }
                    }
                }
            } else {
                if (hl.contains(type)) {
                    IQueryList targetql = newqlh.getList(type);
                    IQueryList sourceql = oldqlh.getList(type);
                    if (targetql == null) {
                        newqlh.add(type, sourceql);
                    } else {
                        newqlh.add(type, targetql.merge(sourceql));
                    }
                }
            }

        }
        
        // The result is keyed by assettype, like the empty fallback in getLeafAssets.
        return TypedQueryListFactory.makeTyped("assettype", newqlh);
    }

    public ITypedQueryList getLeafAssets(ITypedQueryList assets, IList desiredTypes) {
        try {
            // A null type list means no filtering: the input is returned as it is, parent types
            // included.
            if (desiredTypes == null) {
                return assets;
            }

            ITypedQueryList result = mapToLeaves(assets, desiredTypes);
            return result;
            
        } catch (Exception e) {

            // On failure, an empty list with columns assettype and assetid is returned rather than
            // null.
            return TypedQueryListFactory.makeGlobal("assettype",QueryListFactory.makeList(new DoubleStringList(0, "assettype", "assetid")));
        }
    }

}
