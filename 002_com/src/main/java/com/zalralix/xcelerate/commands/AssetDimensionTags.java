/*
 * Implements a family of tag methods that read and change the dimensions and dimension parents of
 * assets, and that write the results into named ICS lists or variables. worker switches on the
 * inherited mMethod selector, which is resolved case-insensitively through the static name table,
 * and each case handles one tag. Some tags need data gathered by nested child tags: asset:asset
 * and asset:dimensionparentrelationship append AssetIds or parent relationships to lists kept in
 * the enclosing tag's attribute map. setdimensions, getrelatives (with a filter), setdimparents
 * and removedimparents then read those lists back from their own attribute map, and throw if no
 * child has put one there. The getdimensions, getlocales and getlocale cases accept an asset
 * instance or a type/objectid pair, and with only the pair they prefer the dimensions of a
 * timeline preview revision.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.basic.common.DoubleDynamicStringList;
import com.zalralix.basic.common.TripleDynamicStringList;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oracle.wcsites.preview.PreviewUtils;

public class AssetDimensionTags extends BaseSeed
{
    /**
     * Method-name table shared by every instance and filled once by the static initializer.
     * Several names map to the same constant, so aliases such as setlocales run the setdimensions
     * case.
     */
    static Hashtable<String, Integer> mMethods;

    /**
     * Selector values used as the case labels in worker. Each name in mMethods maps to one of
     * them. getlocale has a constant and a table entry of its own, but setlocales, removelocale
     * and findtranslation reuse other constants.
     */
    protected static final int asset = 1;
    protected static final int getdimensions = 2;
    protected static final int setdimensions = 3;
    protected static final int adddimension = 4;
    protected static final int removedimension = 5;
    protected static final int getdimparents = 6;
    protected static final int setdimparents = 7;
    protected static final int removedimparents = 8;
    protected static final int getrelatives = 9;
    protected static final int getlocales = 10;
    protected static final int getlocale = 11;
    protected static final int dimensionparentrelationship = 12;
 
    /**
     * Tag argument names read from the FTValList passed to worker. Note that asset:asset and
     * dimensionparentrelationship read the id from "assetid", while getOptionalAssetId reads it
     * from "objectid".
     */
    protected static final String NAME = "name";
    protected static final String TYPE = "type";
    protected static final String GROUP = "group";
    protected static final String OBJECTID = "objectid";
    protected static final String ASSET_ID = "assetid";
    protected static final String DIMENSION_ID = "dimensionid";
    protected static final String DIMENSION_NAME = "dimensionname";
    protected static final String LIST = "list";
    /**
     * Attribute-map keys under which the nested child cases store their lists in the parent tag,
     * and under which the parent cases look them up. A child and its parent must use the same key,
     * or the parent finds null and throws.
     */
    protected static final String _ASSET_ID_LIST = "__$$asset id list";
    protected static final String _DIM_PARENT_REL_LIST = "__$$dimension parent relationship list";
    protected static final String FILTER = "filter";
    protected static final String PREFIX = "prefix";

    static
    {
        // Each key is lowercase because isCaseSensitive returns false. A name such as
        // "GetDimensions" can only match if the lookup folds it to lowercase.
        mMethods = new Hashtable();
       
        //   put methods in lowercase to ensure case-insensitive matching.
        
        mMethods.put("asset", Integer.valueOf(asset));
        mMethods.put("dimensionparentrelationship", Integer.valueOf(dimensionparentrelationship));
        mMethods.put("getdimensions", Integer.valueOf(getdimensions));
        mMethods.put("getlocales", Integer.valueOf(getlocales));
        mMethods.put("setdimensions", Integer.valueOf(setdimensions));
        // Alias for setdimensions: asset:setlocales runs the same code and sets every collected
        // dimension, not only the locales.
        mMethods.put("setlocales", Integer.valueOf(setdimensions));
        mMethods.put("adddimension", Integer.valueOf(adddimension));
        mMethods.put("removedimension", Integer.valueOf(removedimension));
        // Alias for removedimension, so asset:removelocale needs the same dimensionid or
        // dimensionname arguments.
        mMethods.put("removelocale", Integer.valueOf(removedimension));
        mMethods.put("getdimparents", Integer.valueOf(getdimparents));
        mMethods.put("setdimparents", Integer.valueOf(setdimparents));
        mMethods.put("removedimparents", Integer.valueOf(removedimparents));
        mMethods.put("getrelatives", Integer.valueOf(getrelatives));
        // findtranslation is an alias for getrelatives and takes the same name, list and optional
        // filter arguments.
        mMethods.put("findtranslation", Integer.valueOf(getrelatives));
        mMethods.put("getlocale", Integer.valueOf(getlocale));
    }

    /**
     * Returns the shared static table, not a copy, so every instance resolves method names against
     * the same mappings.
     */
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }

    /**
     * Method lookups of this seed are case-insensitive.
     *
     * @return false
     */ 
    public boolean isCaseSensitive() { return false; }

    /**
     * Executes the tag method selected by mMethod.
     */ 
    public String worker(ICS ics, FTValList in, FTValList out) throws Exception 
    {
		// The factory is fetched once for every method, even for cases such as asset or
		// getdimparents that never use it.
		DimensionSupportManagerFactory dsmf = getDimensionSupportManagerFactory(ics);
        //   switch on the method constants defined above
        switch(mMethod)
        {
//            ----------------------------------------------------------------------
//             ASSET
//             ----------------------------------------------------------------------
            case asset:
            {
                // The nested tag only records data; the enclosing tag acts on it later when its
                // own case reads the list from its attribute map.
                BaseSeed parent = getBaseSeedParent();
                
                // Only a parent that is also an AssetDimensionTags has the attribute map that
                // setdimensions and getrelatives read. Any other parent, or none, is rejected.
                if(parent instanceof AssetDimensionTags)
                {
                    String type = getRequiredString(in, TYPE);
                    String cid = getRequiredString(in, ASSET_ID);

                    // The id goes into the parent's map, not this tag's, because the parent case
                    // reads the list from its own getAttributes.
                    Map atts = (Map) parent.getAttributes(ics);
                    if (atts == null) {
                        throw new Exception("Unexpected failure getting attributes in asset:asset");
                    }

                    List<AssetId> ids = (List<AssetId>) atts.get(_ASSET_ID_LIST);
                    // The list is created lazily when the first child runs, so it exists only if
                    // at least one asset:asset child has executed.
                    if (ids == null) {
                        ids = new ArrayList();
                        atts.put(_ASSET_ID_LIST, ids);
                    }
                    // For example, type "Page" and assetid "123" add AssetIdImpl("Page", 123). A
                    // non-numeric assetid makes Long.valueOf throw NumberFormatException before
                    // anything is added.
                    ids.add(new AssetIdImpl(type, Long.valueOf(cid).longValue()));
                }
                else
                {
                    throw new IllegalArgumentException("asset:asset nested tag not supported as a child of " + 
                            getBaseSeedParent());
                }
                break;
            }
            
//            ----------------------------------------------------------------------
//             GETDIMENSIONS
//             ----------------------------------------------------------------------
            case getdimensions:
            {
                //  Either an asset instance name or type/id is needed
                DimensionableAssetInstance da = getOptionalDimensionableAssetInstance(ics, in, NAME);
                // Both lookups are optional. The id is built only when both type and objectid are
                // present.
                AssetId daid = getOptionalAssetId(in);;
                if (da == null && daid == null)
                {
                	throw new IllegalArgumentException("asset:getdimensions does not " +
                		"specify either an asset instance name or type/id information");
                }                    
                String list = getListString(in);

                // Each dimension becomes one row with its type, its numeric id as a string and its
                // name.
                TripleDynamicStringList result = new TripleDynamicStringList("TYPE", "OBJECTID", "NAME");
				
				String assettype = null;
				// When both forms are given, the type check uses the type/id pair, but the
				// dimensions below still come from the instance because da is non-null.
				if (null != daid)
				{
					assettype = daid.getType();
				}
				else
				{
					assettype = da.getId().getType();
				}
				// For a type that does not use dimensions, no rows are added, but the empty list
				// is still registered under the requested name.
				if (null != assettype && Asset.useDimension(ics, assettype))
				{
	                // This starts as an empty set because getDimensionsFromRevision adds the
	                // revision's dimensions into it rather than returning a new collection.
	                Collection<Dimension> dims = new HashSet<Dimension>();
	                if (da == null && Asset.useDimension(ics, daid.getType()))
                    {
                        //  without an asset instance, take the dimensions of the previewed timeline
                        //  revision if there is one, otherwise those of the asset itself.
						if(!getDimensionsFromRevision(ics, daid, dims)) {
		                    DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
		                    dims = dam.getDimensionsForAsset(daid);
						}
                    }
                    else
                    {
                        // With an instance available, its own dimensions are used and the preview
                        // revision is never consulted.
                        dims = da.getDimensions();
                    }
                    for (Dimension dim : dims) {
                        AssetId id = dim.getId();
                        result.addRow(id.getType(), Long.toString(id.getId()), dim.getName());
                    }
				}
                // The list is registered on every path that gets this far, so callers can always
                // iterate the name even when it has no rows.
                ics.RegisterList(list, result);
                
                break;
            }
//            ----------------------------------------------------------------------
//             SETDIMENSIONS
//             ----------------------------------------------------------------------
            case setdimensions:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                
                List<AssetId> ids = null;
                // Reads this tag's own map, which nested asset:asset children filled through
                // getBaseSeedParent. Without any child, the list is null and the exception below
                // is raised.
                Map atts = (Map) getAttributes(ics);
                if (atts != null) {
                    ids = (List<AssetId>) atts.get(_ASSET_ID_LIST);
                }
                if (ids == null) {
                    throw new Exception("Failed to get Asset IDs in asset.setdimensions");
                }
                
                DimensionManager dm = dsmf.getDimensionManager();
                // The collected ids are loaded as dimensions in one call and the whole list is
                // handed to setDimensions.
                List<Dimension> dims = dm.loadDimensions(ids);
                da.setDimensions(dims);
                break;
            }
//            ----------------------------------------------------------------------
//             ADDDIMENSION
//             ----------------------------------------------------------------------
            case adddimension:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                // Dimension lookup prefers dimensionid over dimensionname, and it throws if
                // neither is given. A null result only means the lookup found nothing.
                Dimension dim = getRequiredDimension(ics, in);
                // A missing dimension does not throw. It is logged and reported through ICS error
                // code -10005, and the asset is left unchanged.
                if (dim == null) {
                    String sMessage = "asset:adddimension no dimension asset found";
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10005, sMessage);
                }
                else {
                    da.addDimension(dim);
                }
                break;
            }           
//            ----------------------------------------------------------------------
//             REMOVEDIMENSION
//             ----------------------------------------------------------------------
            case removedimension:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                // Same lookup and same -10005 error path as adddimension. The asset is touched
                // only when a dimension was actually loaded.
                Dimension dim = getRequiredDimension(ics, in);
                if (dim == null) {
                    String sMessage = "asset:removedimension no dimension asset found";
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10005, sMessage);
                }
                else {
                    da.removeDimension(dim);
                }
                break;
            }           
//            ----------------------------------------------------------------------
//             GETDIMPARENTS
//             ----------------------------------------------------------------------
            case getdimparents:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);                
                // Unlike the optional-instance cases, here the list name and the asset instance
                // are both required.
                String list = getRequiredString(in, LIST);
    
                TripleDynamicStringList result = new TripleDynamicStringList("TYPE", "OBJECTID", "GROUP");
                Collection<DimensionableAssetInstance.DimensionParentRelationship> dps = da.getDimensionableAssetParents();
                for (DimensionableAssetInstance.DimensionParentRelationship dpr : dps) {
                    AssetId parent = dpr.getParent();
                    // The group string of each relationship becomes the third column, so the rows
                    // are (TYPE, OBJECTID, GROUP) rather than a name.
                    result.addRow(parent.getType(), Long.toString(parent.getId()), dpr.getGroup());
                }
                ics.RegisterList(list, result);
                break;
            }
//            ----------------------------------------------------------------------
//             SETDIMPARENTS
//             ----------------------------------------------------------------------
            case setdimparents:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                
                List<DimensionableAssetInstance.DimensionParentRelationship> ids = null;
                // The relationships come from nested asset:dimensionparentrelationship children,
                // which store them in this tag's map.
                Map atts = (Map) getAttributes(ics);
                if (atts != null) {
                    ids = (List<DimensionableAssetInstance.DimensionParentRelationship>) atts.get(_DIM_PARENT_REL_LIST);
                }
                if (ids == null) {
                    throw new Exception("Failed to get Asset IDs in asset.setdimparents");
                }
                
                // The collected list is passed as the complete parent set, so parents not listed
                // by a child tag are not carried over by this code.
                da.setDimensionableAssetParents(ids);
                break;
            }
//            ----------------------------------------------------------------------
//             REMOVEDIMPARENTS
//             ----------------------------------------------------------------------
            case removedimparents:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                
                List<DimensionableAssetInstance.DimensionParentRelationship> ids = null;
                // The same collected list serves here as the set of relationships to take away.
                Map atts = (Map) getAttributes(ics);
                if (atts != null) {
                    ids = (List<DimensionableAssetInstance.DimensionParentRelationship>) atts.get(_DIM_PARENT_REL_LIST);
                }
                if (ids == null) {
                    throw new Exception("Failed to get Asset IDs in asset.removedimparent");
                }

                // The current parents are copied into a new ArrayList, so removals change only the
                // copy before it is written back with setDimensionableAssetParents.
                Collection<DimensionableAssetInstance.DimensionParentRelationship> currParents = new ArrayList();
                currParents.addAll(da.getDimensionableAssetParents());
                for (DimensionableAssetInstance.DimensionParentRelationship toRemove : ids)
                {
                    // Matching uses the relationships' equals. remove drops only one occurrence
                    // per entry, so a parent listed twice among the current parents and once among
                    // the children leaves one copy behind.
                    if (currParents.contains(toRemove))
                    {
                        currParents.remove(toRemove);
                    }
                }
                
                da.setDimensionableAssetParents(currParents);
                break;
            }
//            ----------------------------------------------------------------------
//             GETRELATIVES
//             ----------------------------------------------------------------------
            case getrelatives:
            {
                //  Required attributes
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                String list = getRequiredString(in, LIST);

                // Optional filter to get relatives
                DimensionFilterInstance filter = (DimensionFilterInstance) getOptionalObject(ics, in, FILTER);
                if(filter != null) {
                    List<AssetId> preferredDimIDs = null;
                    Map atts = (Map) getAttributes(ics);
                    if (atts != null) {
                        preferredDimIDs = (List<AssetId>) atts.get(_ASSET_ID_LIST);
                    }
                    if (preferredDimIDs == null) {
                        throw new Exception("Failed to get Asset IDs in asset.getrelatives");
                    }
                    
                    DimensionManager dm = dsmf.getDimensionManager();
                    List<Dimension> preferredDims = dm.loadDimensions(preferredDimIDs);
                    
                    // The loaded dimensions are set as the filter's preference before the filter
                    // is used in getRelatives below.
                    filter.setDimensonPreference(preferredDims);
                }
                
                AssetId me = da.getId();
                DoubleDynamicStringList result = new DoubleDynamicStringList("TYPE", "OBJECTID");
                // A null id or a type without dimension support yields an empty, still registered,
                // list.
                if (null != me && Asset.useDimension(ics, me.getType()))
                {
	                DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
	                
	                // filter may be null here when the tag gave none.
	                Collection<AssetId> relatives = dam.getRelatives(me, filter);
	                for (AssetId relative : relatives) {
	                    result.addRow(relative.getType(), Long.toString(relative.getId()));
	                }
                }
                ics.RegisterList(list, result);
                break;
            }
//        ----------------------------------------------------------------------
//             GETLOCALES
//        ----------------------------------------------------------------------
            case getlocales:
            {
                //  Either an asset instance name or type/id is needed
                DimensionableAssetInstance da = getOptionalDimensionableAssetInstance(ics, in, NAME);
                // The inputs are resolved as in getdimensions, but here the
                // instance-versus-revision choice depends only on whether da is null.
                AssetId daid = getOptionalAssetId(in);;
                if (da == null && daid == null)
                {
                    throw new IllegalArgumentException("asset:getlocales does not " +
                        "specify either an asset instance name or type/id information");
                }                    
                // The list name is read directly as a required argument, which is the same as what
                // getListString does in getdimensions.
                String list = getRequiredString(in, LIST);

                TripleDynamicStringList result = new TripleDynamicStringList("TYPE", "OBJECTID", "NAME");
                
                String assettype = null;
                if (null != daid)
                {
                    assettype = daid.getType();
                }
                else
                {
                    assettype = da.getId().getType();
                }
                if (null != assettype && Asset.useDimension(ics, assettype))
                {
                    Collection<Dimension> dims = new HashSet<Dimension>();
                    if (da == null)
                    {
                        //  without an asset instance, take the dimensions of the previewed timeline
                        //  revision if there is one, otherwise those of the asset itself.
                        if(!getDimensionsFromRevision(ics, daid, dims)) {
                            DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
                            dims = dam.getDimensionsForAsset(daid);
                        }
                    }
                    else
                    {
                        dims = da.getDimensions();
                    }
                    for (Dimension dim : dims) {
                        // Every dimension must be an IAsset so its subtype can be read. Any other
                        // implementation aborts the tag with IllegalStateException, even after
                        // some rows were added.
                        if (dim instanceof IAsset)
                        {
                            IAsset asset = (IAsset)dim;
                            String subType = (String)asset.Get("subtype");
                            // Only dimensions whose subtype attribute is exactly "Locale" are
                            // listed. The constant-first equals keeps a null subtype from
                            // throwing.
                            if ("Locale".equals(subType))
                            {
                                AssetId id = dim.getId();
                                result.addRow(id.getType(), Long.toString(id.getId()), dim.getName());
                            }
                        }
                        else
                        {
                            // never expect these to be anything else
                            throw new IllegalStateException("Asset.GetLocales tag implementation error: " +
                                    "can't get subtype of dimension");
                        }
                    }
                }
                ics.RegisterList(list, result);
                
                break;
            }

//          ----------------------------------------------------------------------
//          GETLOCALE
//          ----------------------------------------------------------------------
            case getlocale:
            {
                //  Either an asset instance name or type/id is needed
                DimensionableAssetInstance da = getOptionalDimensionableAssetInstance(ics, in, NAME);
                // The inputs are resolved as in getlocales, but the result goes into three ICS
                // variables instead of a list.
                AssetId daid = getOptionalAssetId(in);;
                if (da == null && daid == null)
                {
                    throw new IllegalArgumentException("asset:getlocale does not " +
                        "specify either an asset instance name or type/id information");
                }                    
                // For example, prefix "loc" produces the variables loc:TYPE, loc:OBJECTID and
                // loc:NAME.
                String prefix = getRequiredString(in, PREFIX);

                String assettype = null;
                if (null != daid)
                {
                    assettype = daid.getType();
                }
                else
                {
                    assettype = da.getId().getType();
                }
                if (null != assettype && Asset.useDimension(ics, assettype))
                {
                    // The dimensions are chosen in the same way as in getlocales: from the
                    // instance, or else from the preview revision or the stored asset.
                    Collection<Dimension> dims = new HashSet<Dimension>();
                    if (da == null)
                    {
                        //  without an asset instance, take the dimensions of the previewed timeline
                        //  revision if there is one, otherwise those of the asset itself.
                        if(!getDimensionsFromRevision(ics, daid, dims)) {
                            DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
                            dims = dam.getDimensionsForAsset(daid);
                        }
                    }
                    else
                    {
                        dims = da.getDimensions();
                    }
                    for (Dimension dim : dims) {
                        if (dim instanceof IAsset)
                        {
                            IAsset asset = (IAsset)dim;
                            String subType = (String)asset.Get("subtype");
                            // Each Locale dimension overwrites the same three variables, so with
                            // several locales the last one iterated wins. With none, the variables
                            // are not set at all and keep any earlier values.
                            if ("Locale".equals(subType))
                            {
                                AssetId id = dim.getId();
                                ics.SetVar(prefix + ":" + "TYPE", id.getType());
                                ics.SetVar(prefix + ":" + "OBJECTID", Long.toString(id.getId()));
                                ics.SetVar(prefix + ":" + "NAME", dim.getName());
                            }
                        }
                        else
                        {
                            // never expect these to be anything else
                            throw new IllegalStateException("Asset.GetLocale tag implementation error: " +
                                    "can't get subtype of dimension");
                        }
                    }
                }
                break;
            }
//          ----------------------------------------------------------------------
//          DIMENSIONPARENTRELATIONSHIP
//          ----------------------------------------------------------------------
            case dimensionparentrelationship:
            {
                // This case mirrors asset:asset, but it records a group-tagged parent relationship
                // for setdimparents or removedimparents in the enclosing tag.
                BaseSeed parentTag = getBaseSeedParent();
                if(parentTag instanceof AssetDimensionTags)
                {
                    String type = getRequiredString(in, TYPE);
                    String cid = getRequiredString(in, ASSET_ID);
                    String group = getRequiredString(in, GROUP);

                    // The relationship goes into the parent tag's map, because setdimparents and
                    // removedimparents read _DIM_PARENT_REL_LIST from their own attributes.
                    Map atts = (Map) parentTag.getAttributes(ics);
                    if (atts == null) {
                        throw new Exception("Unexpected failure getting attributes in asset:dimensionparentrelationship");
                    }

                    List<DimensionableAssetInstance.DimensionParentRelationship> parentRelationships = 
                        (List<DimensionableAssetInstance.DimensionParentRelationship>) atts.get(_DIM_PARENT_REL_LIST);
                    if (parentRelationships == null) {
                        parentRelationships = new ArrayList();
                        atts.put(_DIM_PARENT_REL_LIST, parentRelationships);
                    }
                    // For example, type "Page", assetid "55" and group "g1" give a relationship to
                    // Page 55 in group g1. A non-numeric assetid throws NumberFormatException.
                    AssetId id = new AssetIdImpl(type, Long.valueOf(cid));
                    DimensionableAssetInstance.DimensionParentRelationship dpr = new DimParentRelationshipImpl(group, id);
                    parentRelationships.add(dpr);
                }
                else
                {
                    throw new IllegalArgumentException("asset:dimensionparentrelationship nested tag not supported as a child of " + 
                            getBaseSeedParent());
                }
                break;
            }
            default:
            {
                // This is reached when mMethod holds a value that is not one of the constants
                // above, for example one assigned through setmMethod.
                throw new IllegalArgumentException("Invalid tag method!");
            }
        }
        // Every case reports its result through an ICS list, ICS variables, an error code or a
        // change to the asset, so worker always returns null.
        return null;
    }

    /**
     * Returns true when the caller must use dims as filled here, and false when it should fall
     * back to the asset's stored dimensions. True is returned for a revision number above zero,
     * even if the loaded revision is not dimensionable and dims stays empty. It is also returned
     * for revision -1 when showCurrentAssetIfNoAsset is false, which leaves dims empty. A type
     * that is not a timeline type, or any other revision value, returns false.
     */
    boolean getDimensionsFromRevision(ICS ics, AssetId daid, Collection<Dimension> dims) {
        boolean revisionLoaded = Boolean.FALSE;
        if (PreviewUtils.isTimeline(ics, daid.getType())) {
            int revision = PreviewUtils.findRevisionToLoad(ics, daid.getType(), daid.getId());
            if (revision > 0) {
                revisionLoaded = Boolean.TRUE;
                // The revision is loaded from the type, id and revision number. Its dimensions are
                // added only if it is a DimensionableAssetInstance.
                IAsset asset = (IAsset) Asset.LoadRevision(ics, daid.getType(), daid.getId(), revision);
                if(asset instanceof DimensionableAssetInstance) 
                    dims.addAll(((DimensionableAssetInstance)asset).getDimensions());
            } else if( revision == -1 && !PreviewUtils.showCurrentAssetIfNoAsset(ics)) {
                revisionLoaded = Boolean.TRUE;
            }
        }
        return revisionLoaded;
    }

    DimensionSupportManagerFactory getDimensionSupportManagerFactory(ICS ics) {
    	// The factory is looked up again from ics on each call. getRequiredDimension calls
    	// getInstance directly instead of using this method.
    	DimensionSupportManagerFactory dsmf = 
            DimensionSupportManagerFactory.getInstance(ics);
        return dsmf;
    }

    String getListString(FTValList in) throws Exception {
        // The "list" argument is required, so the tag fails when it is missing.
        String list = getRequiredString(in, LIST);
        return list;
    }
    
    DimensionableAssetInstance getOptionalDimensionableAssetInstance(ICS ics, FTValList in, String objName) throws Exception {
        // A missing argument gives null, so the caller can fall back to the type/id pair. A
        // present argument that is not dimensionable throws instead of being ignored.
        Object asset = getOptionalObject(ics, in, objName);
        DimensionableAssetInstance result = null;
        if (asset != null) {
            if(!(asset instanceof DimensionableAssetInstance))
            {
                // Two messages tell apart an asset whose type lacks dimension support and an
                // object that is not an asset at all. Both include the argument's value, re-read
                // as a required string.
                if (asset instanceof IAsset) {
                    throw new IllegalArgumentException("The asset referred to by tag argument named " +
                        getRequiredString(in, objName) + " is not dimensionable.");
                }
                else {
                    throw new IllegalArgumentException("Tag argument named " +
                        getRequiredString(in, objName) + " does not refer to a Dimensionable asset.");                    
                }
            }
            result = (DimensionableAssetInstance)asset;
        }
        return result;
    }

//    ==================================================================================
//     private methods
//    ================================================================================== 
    private final DimensionableAssetInstance getRequiredDimensionableAssetInstance(ICS ics, FTValList in, String objName) throws Exception
    {
        // Unlike the optional variant, this never returns null. A missing argument is handled by
        // getRequiredObject, and a wrong type throws one of the two messages below.
        Object asset = getRequiredObject(ics, in, objName);
        if(asset instanceof DimensionableAssetInstance)
        {
            DimensionableAssetInstance result = (DimensionableAssetInstance)asset;
            return result;
        }
        else
        {
            if (asset instanceof IAsset) {
                throw new IllegalArgumentException("The asset referred to by tag argument named " +
                    getRequiredString(in, objName) + " is not dimensionable.");
            }
            else {
                throw new IllegalArgumentException("Tag argument named " +
                    getRequiredString(in, objName) + " does not refer to a Dimensionable asset.");                    
            }
        }
    }
    
    private final Dimension getRequiredDimension(ICS ics, FTValList in) throws Exception
    {
        // load by dimension id if given, otherwise by dimension name
        DimensionSupportManagerFactory dsmf = 
            DimensionSupportManagerFactory.getInstance(ics);
        DimensionManager dm = dsmf.getDimensionManager();
        // -1 marks an absent id. For example, dimensionid "42" with dimensionname "fr" loads id 42
        // and ignores the name, while dimensionname "fr" alone loads by that name.
        Long id = getOptionalLong(in, DIMENSION_ID, -1L);
        String dimName = getOptionalString(in, DIMENSION_NAME, null);
        final Dimension dim;
        if (id != -1L) {
            // The result can be null when nothing matches. The adddimension and removedimension
            // cases check for this.
            dim = dm.loadDimension(id);
        }
        else if (dimName != null) {
            dim = dm.loadDimension(dimName);
        }
        else {
            throw new IllegalArgumentException("No dimension specified (looked for id and name " +
            	"but found neither so we can't load the dimension).");
        }
        return dim;
    }

    AssetId getOptionalAssetId(FTValList in) throws Exception
    {
    	String type = getOptionalString(in, TYPE);
	    // The id is read from "objectid", with -1 as the absent marker. Type "Page" with objectid
	    // "7" gives Page 7, while a type without an objectid, or an objectid without a type, gives
	    // null.
	    Long id = getOptionalLong(in, OBJECTID, -1L);
	    AssetId result = null;
	    if (type != null && id != -1L)
	    {
	        result = new AssetIdImpl(type, id);
	    }
	    return result;
    }
    /**
	 * @param mMethod
	 *            the mMethod to set
	 */
	void setmMethod(int mMethod) {
		// Sets the inherited selector directly by its constant. For example, setmMethod(4) makes
		// worker run the adddimension case regardless of any method name.
		this.mMethod = mMethod;
	}
}
