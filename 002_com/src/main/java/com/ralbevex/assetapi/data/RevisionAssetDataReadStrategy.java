/*
 * Builds a RevisionAssetDataImpl from a loaded asset revision by turning each attribute definition
 * of the asset's type into an AttributeData value. _getAssetDataFromAsset walks the type's
 * attribute definitions. It reads metadata attributes straight from the asset, with special
 * handling by name, and reads the remaining flex attributes through the BaseFlexInstance or Page
 * attribute lists. After the attribute list is attached, associated assets are added. For flex
 * instances, _populateParents then collects the direct parents, _populateParentsRecursively loads
 * each parent and climbs further up, and _populateInheritedAttributes merges parent values into
 * the child. The ICS variable immediateOnlyAttributes is shared across these calls and decides
 * whether inherited values are merged at each level.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.page.Page;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.DimensionSetInstanceImpl;
import com.zalralix.xcelerate.asset.RevisionAssetIdImpl;
import com.zalralix.xcelerate.asset.WebReferenceHelper;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.api.ExtensibleAMAssetManager;
import oracle.sites.nio.nioPath;
import oracle.wcsites.preview.PreviewUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Strategy to read asset data from an asset revision.
 */
public class RevisionAssetDataReadStrategy extends BasicAssetDataReadStrategy {

    
	/**
	 * Trace and error messages on the revision read path go to the shared "oracle.wcsites.preview"
	 * log category.
	 */
	private static final Log log_preview = LogFactory.getLog("oracle.wcsites.preview");

    
    /**
     * The ICS context goes to the base class and is reached as _ics for every lookup, revision
     * load and variable access below.
     */
    public RevisionAssetDataReadStrategy(ICS ics) {
        super(ics);
    }

    /**
     * Reads one asset revision into a RevisionAssetDataImpl. When allAttribute is false, only
     * names in attributes are read, and names in ignoreList are skipped in every case. Each
     * definition is served either from the asset's own fields or by attribute id from the flex
     * attribute tables. A null subtype is looked up from the asset id before the type definition
     * is fetched. Associated assets and the full parent chain are added after the attribute list
     * is built.
     */
    @Override
    MutableAssetData _getAssetDataFromAsset(IAsset asset, String subtype, boolean allAttribute,
            List<String> attributes, boolean isFlex, boolean readFlexAttribute, List<String> ignoreList, boolean fromBulkLoad)
            throws AssetAccessException {

        // The storage name of this type is used both to build ids and as the type recorded on
        // every AttributeData created below.
        AssetType type = asset.getAssetType(_ics);
        
        log_preview.trace("in _getAssetDataFromAsset, trying to get asset data from asset " 
        		+ type.getStorageName() + " with id " +  asset.GetObjectId());
        
        // Working copy of the requested names; each visited definition's name is removed from it,
        // while the original list stays intact for the membership test inside the loop.
        ArrayList<String> attributeNames = new ArrayList<String>(attributes);
        AssetTypeDef def = null;
        
        try {
            // The subtype is resolved first because the type definition, and therefore the set of
            // attribute definitions walked below, depends on it.
            if (null == subtype)
                subtype = AssetUtil.getSubtype(_ics,new AssetIdImpl(type.getStorageName(), asset.GetObjectId()));
           
            def = _getAssetTypeDef(type.getStorageName(), subtype);
            
            // The id comes from the revision's own id field parsed as a long; a non-numeric value
            // raises NumberFormatException.
            AssetId id = new RevisionAssetIdImpl(type.getStorageName(), Long.parseLong(asset.Get("id")) ); 

            MutableAssetData assetdata;
            // Both branches create a RevisionAssetDataImpl, which is what lets _populateParents
            // cast assetdata later on.
            if (null != def)
                assetdata = new RevisionAssetDataImpl(def, id);
            else
                assetdata = new RevisionAssetDataImpl(id);

            // Attributes are collected here in definition order and appended to assetdata only
            // after the loop; the SPTParent branch may add up to three entries for one definition.
            List<AttributeData> data = new ArrayList<AttributeData>();            
            List<AttributeDef> attributeDefs = def.getAttributeDefs();
            
            log_preview.trace("All attribute are being asked to retrieve = " + allAttribute);
            
            for (AttributeDef aDef : attributeDefs) {

                attributeNames.remove(aDef.getName());
                String name = aDef.getName();
                AttributeTypeEnum aType = aDef.getType();
                AttributeDataImpl attribute = null;

                // Example: with allAttribute false and attributes [name, description], a
                // definition named template is skipped; a name in ignoreList is skipped even when
                // allAttribute is true.
                if ((!allAttribute && !attributes.contains(aDef.getName())) || ignoreList.contains(aDef.getName()))
                    continue;

                if (ignoreList.contains(aDef.getName()))
                    continue;

                /*
                 * Metadata attributes, and every attribute when flex attributes
                 * are not read from a non-Page asset, are read from the asset
                 * itself; the rest go through the flex attribute API.
                 */
                if ((!readFlexAttribute && !(asset instanceof Page)) || aDef.isMetaDataAttribute()) { 
                    // The publication list comes from the base-class helper _getPublist and is
                    // stored as a list of strings.
                    if ("Publist".equalsIgnoreCase(name)) {
                        List<String> publist = _getPublist(asset);
                        attribute = (AttributeDataImpl) AttributeDataFactory.newAttributeData(type.getStorageName(), subtype, name, aDef.getType(), publist);
                    } else if ("Dimension".equalsIgnoreCase(name) && aDef.isMetaDataAttribute()) {
                        // Dimension values are read from the asset's own dimension list; this
                        // branch casts the IAsset to Asset.
                        attribute = (AttributeDataImpl) AttributeDataFactory.newAttributeData(type.getStorageName(), subtype, name, aDef.getType(), ((Asset)asset).getDimensions());
                    } else if ("Dimension-parent".equalsIgnoreCase(name) && aDef.isMetaDataAttribute()) {
                        attribute = (AttributeDataImpl) AttributeDataFactory.newAttributeData(type.getStorageName(), subtype, name, aDef.getType(), ((Asset)asset).getDimensionableAssetParents());
                    } else if ("EnabledDimension".equalsIgnoreCase(name) && aDef.isMetaDataAttribute()) {
                    	// Only the ids of the enabled dimensions are kept; a null or empty
                    	// collection yields a null value list rather than an empty one.
                    	DimensionSetInstanceImpl tmp = (DimensionSetInstanceImpl)asset;
                    	Collection<Dimension> dimensions =  tmp.getEnabledDimensions();
                    	List<AssetId> attributeValues = null;
                        if (dimensions != null && !dimensions.isEmpty()) {
                        	attributeValues = new ArrayList<AssetId>();
                            for (Dimension dimension : dimensions) {
                                attributeValues.add(dimension.getId());
                            }
                        }
                        attribute = (AttributeDataImpl) AttributeDataFactory.newAttributeData(
                                type.getStorageName(),
                                subtype, name, aDef.getType(), attributeValues);
                    } else if ("SegRating".equalsIgnoreCase(name) && aDef.isMetaDataAttribute()) {
                    	Asset tmp = (Asset)asset;
                    	List<AttributeData> dataList = new ArrayList<AttributeData>();
                    	
                    	Collection<AssetRatingValues.AssetRating> arv = tmp.getRatings().getRatings();
                    	// The SegRating definition carries a nested Structure Mapping definition,
                    	// whose own properties hold the definitions for the SegId, inRating and
                    	// outRating fields.
                    	AttributeDef mappingDef = (AttributeDef) aDef.getProperties().getDataMap().get("Structure Mapping");
                    	AttributeDef keyDef = (AttributeDef) mappingDef.getProperties().getDataMap().get("SegId");
                    	AttributeDef inDef = (AttributeDef) mappingDef.getProperties().getDataMap().get("inRating");
                    	AttributeDef outDef = (AttributeDef) mappingDef.getProperties().getDataMap().get("outRating");
                    	// Each rating becomes one row map keyed SegId, inRating and outRating,
                    	// wrapped as a mapping value; the list of rows is then stored under
                    	// SegRating.
                    	for(AssetRatingValues.AssetRating ar:arv) {
                    		Map<String,AttributeData> row = new HashMap<String,AttributeData>();
                    		row.put("SegId", new AttributeDataImpl(keyDef,"SegId",keyDef.getType(),ar.getSegId()));
                    		row.put("inRating", new AttributeDataImpl(inDef,"inRating",inDef.getType(),ar.getInRating()));
                    		row.put("outRating", new AttributeDataImpl(outDef,"outRating",outDef.getType(),ar.getOutRating()));

                    		dataList.add(new AttributeDataImpl(mappingDef,mappingDef.getName(),mappingDef.getType(),row));
                    	}
                    	attribute = new AttributeDataImpl(aDef,"SegRating",aDef.getType(),dataList);
                    	
                    	
                    } else if("fwtags".equalsIgnoreCase(name) && aDef.isMetaDataAttribute()) {
                    	Asset tmp = (Asset)asset;
                    	// Tags are taken directly from the Asset and handed to the factory with
                    	// the definition's type.
                    	attribute = (AttributeDataImpl) AttributeDataFactory.newAttributeData(type.getStorageName(), subtype, name, aDef.getType(), tmp.getTags());
                    	
                    } else if ("Webreference".equalsIgnoreCase(name) && aDef.isMetaDataAttribute()) {
                        Asset tmp = (Asset) asset;
                        
                        List<WebReference> refs = new ArrayList<WebReference>();
                        // Only asset-level web references are kept here; beans bound to a field
                        // belong to URL or BLOB attributes and are gathered in that branch
                        // instead.
                        for (WebReferencesBean bean : tmp.getWebReferences()) {
                            //skip attribute webreferences
                            if (StringUtils.isNotBlank(bean.getField())) {
                                continue;
                            }
                            WebReference ref = WebReferenceHelper.getInstance().toWebReference(bean);
                            refs.add(ref);
                        }
                       
                        attribute = (AttributeDataImpl) AttributeDataFactory
                                .newAttributeData(type.getStorageName(),
                                        subtype, name, aDef.getType(), refs);
                    }
                    
                    else if (isFlex && "Relationships".equals(name)
                            && aDef.isMetaDataAttribute()) {
                        // Flex relationships are built by the base-class helper, which also
                        // receives the bulk-load flag.
                        attribute = (AttributeDataImpl) _getRelationShip(asset,
                                aDef, fromBulkLoad);
                    } else if (isFlex && "renderid".equals(name)) {
                        // The renderid field holds a Template id as text; an empty or missing
                        // value gives a null AssetId instead of a parse.
                        String renderid = asset.Get("renderid");
                        AssetId aid = null;
                        if (Utilities.goodString(renderid))
                            aid = new AssetIdImpl("Template", Long.parseLong(renderid));
                        attribute = (AttributeDataImpl) AttributeDataFactory.newAttributeData(type.getStorageName(), subtype, name, aDef.getType(), aid);
                    } else if (aDef.getProperties().isExtendedAttribute()
                            && asset instanceof ExtensibleAMAssetManager) {
                        // The value is looked up by attribute name in the asset manager's extended
                        // attribute map.
                        attribute = new AttributeDataImpl(aDef, name, aType,
                                ((ExtensibleAMAssetManager) asset)
                                        .getExtendedAttributes().get(name));
                    } else if (aType.equals(AttributeTypeEnum.URL)
                            || aType.equals(AttributeTypeEnum.BLOB)) {
                    	
                        // Web references bound to this attribute's field are collected, so that a
                        // blob keeps its own references apart from the asset-level ones.
                        List<WebReference> refs = new ArrayList<WebReference>();
                        Asset tmp = (Asset) asset;
                        for (WebReferencesBean webReferencesBean : tmp.getWebReferences()) {
                            if (!StringUtils.isBlank(webReferencesBean.getField())) {
                                if (name.equals(webReferencesBean.getField())) {
                                    WebReference ref = WebReferenceHelper
                                            .getInstance().toWebReference(
                                                    webReferencesBean);
                                    refs.add(ref);
                                }
                            } 
                        }    
                        
                        
                        // The stored file name and optional sub-folder come from fields named
                        // after the attribute plus _file and _folder. The sub-folder text is
                        // concatenated directly onto the document base; for example, a base of
                        // "/data/" and a subdir of "img/" give "/data/img/".
                        String filename = asset.Get(name + "_file");
                        String subdir = asset.Get(name + "_folder");

                        String foldername = AssetUtil.getDocBase(_ics,
                                id.getType(), isFlex, aType);

                        if (Utilities.goodString(subdir))
                            foldername += subdir;

                        // The separator is taken from the folder path's own file system, so the
                        // joined path uses the same convention as the folder.
                        String separator = nioPath.get(foldername).getFileSystem()
                                .getSeparator();
                        Path binaryfile = (filename != null) ? nioPath.get(foldername
                                + separator + filename) : null;
                        
                        BlobObject o = null;
                        
                        // When the file exists on disk, the blob refers to it by name and folder
                        // and carries no bytes; otherwise the binary is read from the asset. An
                        // empty byte array together with an unusable file name becomes null, so a
                        // blob with neither file nor content carries no data.
                        if ((filename != null) && (Files.exists(binaryfile))) {
                            o = new BlobObjectImpl(filename, foldername, refs, null,
                                    _getPrimaryBlobAddress(id.getType(),
                                            id.getId(), name));
                        	
                        } else {
                            byte bytes[] = asset.GetBinary(name);
                            if (null != bytes && !Utilities.goodString(filename) && bytes.length == 0)
                                bytes = null;
                            o = new BlobObjectImpl(filename, foldername,
                            		refs, bytes, _getPrimaryBlobAddress(id.getType(),
                                            id.getId(), name));
                        }
                        
                        
                        attribute = new AttributeDataImpl(type.getStorageName(),
                                subtype, name, aType, o);
                        // This constructor takes type and subtype rather than a definition, so the
                        // definition is attached afterwards.
                        attribute.setAttributeDef(aDef);                        
                        
                        
                    } else if ("SPTParent".equals(name)) {
                        // SPTParent is read from the Page site plan, and ReadNode is called first
                        // so that GetParent and GetSiteNode see the node. A parent node gives an
                        // AssetId of its type and id; without one, the raw SPTParent field is
                        // kept. SPTRank and SPTNCode are emitted here from the site node, which is
                        // why their own definitions are skipped further down.
                        Page page = (Page) asset;
                        page.ReadNode(_ics);
                        AttributeDef rankDef = _findAttributeDef(
                                "Page", attributeDefs, "SPTRank");
                        AttributeDef ncDef = _findAttributeDef("Page",
                                attributeDefs, "SPTNCode");
                        ISitePlan parentNode = page.GetParent(_ics);
                        if (parentNode != null) {
                            String pageType = parentNode.GetObjectType();
                            Long pageId = parentNode.GetObjectId();
                            AssetId parentId = new AssetIdImpl(pageType,
                                    pageId);
                            attribute = new AttributeDataImpl(aDef,
                                    aDef.getName(), aDef.getType(), parentId);
                        } else
                            attribute = new AttributeDataImpl(aDef,
                                    aDef.getName(), aDef.getType(),
                                    asset.Get(name));

                        // Without a site node, no rank or node code is emitted for the page at
                        // all.
                        SitePlanNode spn = (SitePlanNode) page.GetSiteNode();
                        if (spn != null) {
                            Integer rankInt = spn.GetNodeRank();
                            String ncode = spn.GetNodeCode();
                            AttributeData rank = new AttributeDataImpl(rankDef,
                                    rankDef.getName(), rankDef.getType(),
                                    rankInt);
                            data.add(rank);

                            AttributeData nodecode = new AttributeDataImpl(
                                    ncDef, ncDef.getName(), ncDef.getType(),
                                    ncode);
                            data.add(nodecode);
                        }
                    } else if ("SPTNCode".equals(name) || "SPTRank".equals(name)) {
                        // These were already produced alongside SPTParent; continue also bypasses
                        // the shared data.add below.
                        continue;
                    } else if (type.getStorageName().equals("AdvCols") && name.equals("Sortorder")) {
                        // For AdvCols, Sortorder triggers a special reader that writes Sortorder,
                        // Manualrecs, types, selrulesetmap and elementid directly into assetdata,
                        // so continue keeps them out of data and stops them being added twice.
                        AbstractSpecialAssetReadStrategy assetDataReadStrategy = new AdvColsReadStrategy(_ics);
                        assetDataReadStrategy.retrieveSpecialAttributes(assetdata, asset, Arrays.asList("Sortorder", "Manualrecs", "types", "selrulesetmap", "elementid"));
                        continue;
                    } else if (type.getStorageName().equals("AdvCols") && (name.equals("Manualrecs") || name.equals("types")
                        || name.equals("selrulesetmap") || name.equals("elementid"))) {
                        //read together with Sortorder
                        continue;
                    } else {
                        // Default case: the raw field value, whose shape may be adjusted below for
                        // ASSET-typed attributes.
                        Object aData = asset.Get(name);
                        
                        // For a flex asset's ASSET-typed metadata attribute, the stored text is an
                        // id of the definition asset type registered for this flex type. For
                        // example, a stored "42" with a definition type found becomes an AssetId
                        // of that type and 42. If the lookup fails but the value is present, the
                        // raw string is kept; an empty value gives a null AssetId.
                        if(isFlex && aType.equals(AttributeTypeEnum.ASSET) && aDef.isMetaDataAttribute()) {
                        
   	                     String assetdeftype = null;
   	                     try {
                               assetdeftype = getAssetDefinitionType(_ics, type, name);
                          } catch(AssetException e) {
                              // A missing definition type is only logged, and the attribute is
                              // still built below from whatever value is available.
                              log_preview.error(" Definition asset type is not found for the registered flex assetyupe " + type.getStorageName() );
                          }
  	                 
  	                     AssetId assetid =  Utilities.goodString((String) aData) && Utilities.goodString(assetdeftype)  ? new AssetIdImpl(assetdeftype, Long.parseLong((String) aData)) : null;
                        
                          if(Utilities.goodString((String) aData) && !Utilities.goodString(assetdeftype)) {
                      	      attribute = new AttributeDataImpl(type.getStorageName(),
                                    subtype, name, aType, aData);
                      	      attribute.setAttributeDef(aDef);
                          } else {
                      	      attribute = new AttributeDataImpl(type.getStorageName(),
                                    subtype, name, aType, assetid);
                              attribute.setAttributeDef(aDef);
                          }
                        } else {
                        
                            Object tempData = aData;
                        
                            // attributetype attribute special case
	                        if (aType.equals(AttributeTypeEnum.ASSET)
	                                && "attributetype".equals(name)) {
	                            // The attributetype field stores an AttrTypes asset id as text; an
	                            // empty value maps to null rather than being parsed.
	                            if (Utilities.goodString((String) aData)) {
	                                tempData = new AssetIdImpl("AttrTypes",
	                                        Long.parseLong((String) aData));
	                            } else {
	                                tempData = null;
	                            }
	                        }
		                    
	                        attribute = new AttributeDataImpl(type.getStorageName(),
	                                subtype, name, aType, tempData);
	                        attribute.setAttributeDef(aDef);
                        }    
                    }
                    // Every branch that reaches this point has assigned attribute; the branches
                    // that produce nothing or write elsewhere leave the iteration earlier with
                    // continue.
                    data.add(attribute);
                } else {
                    try {
                        attributeNames.remove(aDef.getName());

                        if (!aDef.isMetaDataAttribute() && null != asset) {
                            IListBasic values = null;
                            AttributeDefProperties props = aDef.getProperties();
                            Long attid = props.getAttributeId();
                            // A flex definition without an attribute id cannot be looked up in the
                            // attribute tables, so it is skipped.
                            if (null == attid) continue;
                             
                                // Derived flex attributes are fetched with their filter id as well
                                // as the attribute id. An asset that is neither a BaseFlexInstance
                                // nor a Page leaves values null and produces no attribute.
                                if (asset instanceof BaseFlexInstance) {

                                BaseFlexInstance flexInstance = (BaseFlexInstance) asset;
                                if (!aDef.getProperties().isDerivedFlexAttribute())
                                    values = flexInstance.getAttribute(attid.toString());
                                else
                                    values = flexInstance.getAttribute((aDef.getProperties()).getFilterID(), attid.toString());
                            } else if (asset instanceof Page) {
                                Page pageInstance = (Page) asset;
                                if (!aDef.getProperties().isDerivedFlexAttribute())
                                    values = pageInstance.getAttribute(attid.toString());
                                else
                                    values = pageInstance.getAttribute((aDef.getProperties()).getFilterID(), attid.toString());
                            }
                            
                            if (values != null) {

                                List<Object> attributeValues = new ArrayList<Object>();
                                // SINGLE and SINGLEUNIQUE collapse the collected rows to the first
                                // value further down; every other count keeps the full list.
                                boolean singleValued = AttributeDefProperties.ValueCount.SINGLE.equals(props.getValueCount()) || AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(props.getValueCount());

                                if (aDef.getType().equals(AttributeTypeEnum.URL)
                                        || aDef.getType().equals(AttributeTypeEnum.BLOB)) {
                                    // For URL and BLOB rows, the first column holds the file name
                                    // and the second holds the folder, and each row becomes one
                                    // blob. List rows are 1-based, hence moveTo(i + 1).
                                    String file = values.getColumnName(0);
                                    String folder = values.getColumnName(1);

                                    for (int i = 0; i < values.numRows(); i++) {
                                        values.moveTo(i + 1);

                                        String filename = values.getValue(file);
                                        String foldername = values.getValue(folder);
                                        String separator = nioPath.get(foldername)
                                                .getFileSystem()
                                                .getSeparator();
                                        Path binaryfile = nioPath.get(foldername
                                                + separator
                                                + filename);
                                        BlobObject o = null;
                                        if (Files.exists(binaryfile)) {
                                            o = new BlobObjectImpl(filename,
                                                    foldername, null);
                                        } else {
                                            // When the file is not found on disk, the content is
                                            // read from the list's file column instead.
                                            byte bytes[] = values.getFileData(file);
                                            o = new BlobObjectImpl(filename,
                                                    foldername, bytes);
                                        }
                                        attributeValues.add(o);
                                    }
                                } else if (aDef.getType().equals(AttributeTypeEnum.ASSET)) {
                                    // Each non-null row value is parsed as an id of the asset type
                                    // named in the definition; null rows stay as null entries, so
                                    // positions match the rows.
                                    String column = values.getColumnName(0);
                                    String attrAssetType = aDef.getProperties().getAssetType();
                                    for (int i = 0; i < values.numRows(); i++) {
                                        values.moveTo(i + 1);
                                        Object value = values.getObject(column);
                                        if (value == null)
                                            attributeValues.add(value);
                                        else
                                            attributeValues.add(new AssetIdImpl(attrAssetType, Long.parseLong((String) value)));
                                    }

                                } else {
                                    // All other types keep the raw first-column object of each
                                    // row.
                                    String column = values.getColumnName(0);
                                    for (int i = 0; i < values.numRows(); i++) {
                                        values.moveTo(i + 1);
                                        Object value = values.getObject(column);

                                        attributeValues.add(value);
                                    }
                                }

                                // Example: three rows for a SINGLE attribute keep only the first;
                                // zero rows give a null data value, with the definition still
                                // attached.
                                if (singleValued) {
                                    if (attributeValues.size() > 0) {
                                        attribute = new AttributeDataImpl(
                                                type.getStorageName(), subtype,
                                                name, aType, attributeValues.get(0));
                                        attribute.setAttributeDef(aDef);
                                    } else {
                                        attribute = new AttributeDataImpl(
                                                type.getStorageName(), subtype,
                                                name, aType, (List<Object>) null);
                                        attribute.setAttributeDef(aDef);
                                    }
                                } else {
                                    attribute = new AttributeDataImpl(
                                            type.getStorageName(), subtype, name,
                                            aType, attributeValues);
                                    attribute.setAttributeDef(aDef);
                                }
                                data.add(attribute);
                            }
                        }
                    } catch (NoSuchFieldException ex) {
                        // Column lookups on the attribute list can raise NoSuchFieldException,
                        // which surfaces as an AssetAccessException.
                        throw new AssetAccessException(ex);
                    }
                }
            }
            
            // Appending after the loop keeps the result in definition order, with SPTRank and
            // SPTNCode placed right after SPTParent.
            assetdata.getAttributeData().addAll(data);
            
            _addAssociatedAsset(assetdata, asset);
            
            // Parents are resolved last, so any inherited values merge into attributes that are
            // already present on assetdata.
            _populateParents((RevisionAssetDataImpl) assetdata, asset);
            
            return assetdata;

        } catch (AssetAccessException e) {
            // Lower-level access failures reach the caller wrapped in a new AssetAccessException.
            throw new AssetAccessException(e);
        }
    }

    /**
     * Only flex instances have parents. Each row's assetid becomes an id of the parent type
     * registered for this asset type and is passed to setImmediateParent. The list is then
     * extended with ancestors by _populateParentsRecursively and stored as the full parents list.
     */
    private void _populateParents(RevisionAssetDataImpl data,
                                  IAsset asset) 
                                  throws AssetAccessException {

        if (asset instanceof BaseFlexInstance) {
            IList parentIdList = ((BaseFlexInstance) asset).getParentAssetIDs();
            if ((parentIdList != null) && parentIdList.hasData()) {

                String parenttype = AssetUtil.getParentAssetType(_ics, asset.getAssetType(_ics).getStorageName());
                List<AssetId> parentAssets = new ArrayList<AssetId>();
                
                for (int i = 0; i < parentIdList.numRows(); i++) {
                    parentIdList.moveTo(i + 1);
                    try {
                        String assetId = parentIdList.getValue ("assetid");
                        AssetId parentAssetId = new AssetIdImpl(parenttype, Long.valueOf(assetId));
                        parentAssets.add(parentAssetId);
                        data.setImmediateParent (parentAssetId);
                    } catch (NoSuchFieldException nsfe) {
                       throw new AssetAccessException(nsfe);
                    }
                }

                _populateParentsRecursively (data, parentAssets);
                data.setParents(parentAssets);
            }
        }
    }

    /**
     * Walks up the hierarchy one level at a time. Each parent is either loaded at its preview
     * revision and read with _getAssetDataFromAsset, which already resolves that parent's own
     * ancestors, or read through its type's normal read strategy, with its immediate parents then
     * followed recursively. Ancestors found are appended to parentAssets, so the caller's list
     * ends up holding the whole chain.
     */
    private void _populateParentsRecursively (MutableAssetData currentAssetData, 
                                              List<AssetId> parentAssets) 
                                              throws AssetAccessException {
        MutableAssetData parentAssetData = null;
        List<AssetId> newParentAssets = new ArrayList<AssetId>();
        
        // The flag is sampled once on entry: when it is already true, this level neither merges
        // inherited values nor removes the variable.
        boolean immediateonly = "true".equals(_ics.GetVar("immediateOnlyAttributes"));
        
        for (AssetId parentAssetId: parentAssets) {
            
            /*
             * Load the preview revision of the parent if there is one
             */ 
            String parentAssetType = parentAssetId.getType();
            
            // A positive result selects that revision of the parent to load; anything else takes
            // the regular read-strategy path.
            int parentRevision = PreviewUtils.findRevisionToLoad(_ics, parentAssetType, parentAssetId.getId());
          
            if( parentRevision > 0  ) {
             
            	IAsset parentAsset = (IAsset) Asset.LoadRevision(_ics, parentAssetType, parentAssetId.getId(), parentRevision);
            	
                String subtype = AssetUtil.getSubtype(_ics, parentAssetId);
    
                // The parent is read with all attributes, no name filter and no ignores, flagged
                // as flex, and with flex attributes read according to whether its type is a flex
                // type.
                parentAssetData = _getAssetDataFromAsset(parentAsset,
                                                         subtype,
                                                         true, 
                                                         new ArrayList<String>(),
                                                         true,
                                                         AssetUtil.isFlexAsset(_ics, parentAsset.getAssetType(_ics).getStorageName()),
                                                         new ArrayList<String>(),
                                                         false);
                
               // The parent's parents list was already filled by its own _populateParents call, so
               // its ancestors are collected from there.
               newParentAssets.addAll(parentAssetData.getParents());  
                
            }
            else {
                // Setting immediateOnlyAttributes before the nested read stops that read from
                // merging inherited values. It is removed afterwards only when this level did not
                // find it set, so an outer caller's setting survives.
                _ics.SetVar ("immediateOnlyAttributes", "true");

                AssetDataReadStrategy strategy  = AssetDataStrategyFactory.getReadStrategy(_ics, 
                        parentAssetType, 
                        AssetUtil.isFlexAsset(_ics, parentAssetType));
  
                Iterable temp = strategy.read (Collections.singletonList(parentAssetId));
                if (temp.iterator().hasNext())
                    parentAssetData = (MutableAssetData) temp.iterator().next();

                if (!immediateonly)
                    _ics.RemoveVar ("immediateOnlyAttributes");

                // The parent's immediate parents are followed recursively, and the same list is
                // added to this level's ancestors.
                List<AssetId> immediateParentAssets = parentAssetData.getImmediateParents();
                if (immediateParentAssets != null && immediateParentAssets.size() > 0) {
                    _populateParentsRecursively (parentAssetData, immediateParentAssets);
                   
                    newParentAssets.addAll(immediateParentAssets);
                }

            }
            
            // Inheritance is merged parent by parent in list order, so a closer parent fills
            // single-valued gaps before any later one.
            if (! immediateonly)
                _populateInheritedAttributes (currentAssetData, parentAssetData);
        }
                
        // Ancestors are appended only after the loop, because adding them to parentAssets while
        // iterating over it would break the for-each iteration.
        parentAssets.addAll(newParentAssets);
    }

   
    /**
     * Merges a parent's non-metadata attributes into the child. A MULTI or MULTI_ORDERED attribute
     * the child already has gets the parent's values appended; for example, a child [a] and a
     * parent [b] give [a, b]. A single-valued attribute takes the parent's value only when its own
     * data is null. An attribute the child lacks is added as the parent's AttributeData object
     * itself.
     */
    private void _populateInheritedAttributes (MutableAssetData currentAssetData, 
                                               MutableAssetData parentAssetData) {

        List<AttributeData> parentAttributes = parentAssetData.getAttributeData();

        for (AttributeData parentAttributeData : parentAttributes) {
            if (!parentAttributeData.getAttributeDef().isMetaDataAttribute()) {
                AttributeData currentAttributeData = currentAssetData.getAttributeData(parentAttributeData.getAttributeName());
                if (currentAttributeData != null) {
                    AttributeDefProperties.ValueCount valueCount = currentAttributeData.getAttributeDef().getProperties().getValueCount();
                    if (AttributeDefProperties.ValueCount.MULTI.equals(valueCount) || AttributeDefProperties.ValueCount.MULTI_ORDERED.equals(valueCount))
                        currentAttributeData.getDataAsList().addAll(parentAttributeData.getDataAsList());
                    else if (currentAttributeData.getData() == null)
                        currentAttributeData.setData(parentAttributeData.getData());
                }
                else {
                    currentAssetData.addAttributeData(parentAttributeData);
                }
            }
        }

   }        
}
