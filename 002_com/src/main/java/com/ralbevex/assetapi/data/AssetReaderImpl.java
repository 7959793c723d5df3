/*
 * Turns one content asset into nested maps for rendering. The fluent setters store the target
 * asset, field selection, locale, date filter, site and link options in instance fields. read()
 * then resolves the asset, loads its data through the AssetFacade and copies the selected
 * attributes and associations into a result map. Asset-valued fields recurse through
 * getAssetAttributeData and _populateAssetData, so nested selections become nested maps or lists.
 * Readers registered per type or subtype can take over parents and children. Asset and blob links
 * are added under keys ending in _link_ and _bloblink_. Setters must run before read(), and some
 * state stays after it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.IPSRegistry;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.grammar.statement.KeyHolder;
import com.ralbevex.cs.core.grammar.statement.SelectClauseListener;
import com.ralbevex.cs.core.grammar.statement.Statement;
import com.ralbevex.mda.DimensionException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Not thread-safe. Every setter mutates this instance and returns it. read() and its helpers also
 * write back into fields such as asset, attributes and associations, so one instance serves one
 * request and one target.
 */
public class AssetReaderImpl implements AssetReader {
    /**
     * Selected field names that start with these prefixes are treated as associations, not
     * attributes. Assoc_Named_ followed by a name selects that named association. Assoc_Unnamed
     * selects the unnamed one, which the facade lists under the name "-".
     */
    public static final String ASSOCIATIONNAMED = "Assoc_Named_";
    public static final String ASSOCIATIONUNNAMED = "Assoc_Unnamed";
    /**
     * Suffixes appended to a result key to hold links for the value stored under that key. For
     * example, a selected blob attribute "image" read at top level gets its links under
     * "image_bloblink_".
     */
    public static final String LINK = "_link_";
    public static final String BLOBLINK = "_bloblink_";
    /**
     * Key in childrenAssetReaders for a reader that applies to any type. _getKey also returns it
     * when the type is null and no subtype is given.
     */
    public static final String DEFAULT = "_default_";

    private final AssetFacade assetFacade;
    /**
     * Target asset. It is set by forAsset or resolved by name inside read(), and then kept for the
     * life of the instance.
     */
    private AssetId asset = null;
    /**
     * Top-level attribute names gathered from select(). getAssetData checks this list together
     * with associations and all to decide whether the default "name" selection is still needed.
     * When all is set, the list is replaced by the full attribute list of the asset.
     */
    private List<String> attributes = new ArrayList<String>();
    private String locale = null;
    private Date date = null;
    /**
     * True when the select clause contains the all-fields key, or when selectAll(true) was called.
     * It makes getAssetData ask the facade for every attribute and association.
     */
    private boolean all = false;
    private static Log assetLog = LogFactory
            .getLog("oracle.wcsites.xcelerate.asset");
    private static Log timeLog = LogFactory
            .getLog("oracle.wcsites.xcelerate.asset.time");
    private List<String> associations = new ArrayList<String>();
    /**
     * LinkInfo registrations. Keys are "type:id", "type:subtype" or plain "type", written by
     * addAssetLinkInfo and searched in that order by _getAssetLinkInfo.
     */
    private Map<String, LinkInfo> assetLinkInfoMap = new HashMap<String, LinkInfo>();
    /**
     * Per-attribute blob link settings. defaultBlobLinkInfo is the fallback for attributes with no
     * entry here.
     */
    private Map<String, BlobLinkInfo> blobLinkInfoMap = new HashMap<String, BlobLinkInfo>();
    private BlobLinkInfo defaultBlobLinkInfo;
    /**
     * Parsed select clause. Each KeyHolder names a field. Its value is either null, a nested Map
     * holding a parenthesised child selection, or a SelectClauseListener.ValueHolder, and
     * getAssetAttributeData branches on which one it finds.
     */
    private Map<KeyHolder, Object> parsedAttributes = new HashMap<KeyHolder, Object>();
    private boolean allParent = false;
    private boolean includeLink = false;
    private boolean includeBlobLinks = false;
    private boolean selectParent = false;
    private boolean immediateOnly = false;
    /**
     * Selection applied to parent assets that have no registered reader. Both parent setters set
     * it to "id,name".
     */
    private Map<KeyHolder, Object> parsedParentAttributes = new HashMap<KeyHolder, Object>();
    /**
     * Parent definition names whose immediate parents read() collects. Only the keys of this map
     * are used.
     */
    private Map<String, Map<KeyHolder, Object>> parentDefAttributes = new HashMap<String, Map<KeyHolder, Object>>();
    private String dimensionSet = null;
    private String site = null;
    private boolean includeFeatures = false;
    /**
     * How many generations of children read() adds. 0 means none, and 2 adds children and
     * grandchildren.
     */
    private int levelOfFlexChildren = 0;
    private String assetName = null;
    private String assetType = null;
    /**
     * Readers that replace this one for parents and children, keyed by _getKey(type, subtype), by
     * plain type, or by DEFAULT.
     */
    private Map<String, AssetReader> childrenAssetReaders = new HashMap<String, AssetReader>();
    /**
     * Attributes that populateAttribute never copies into the result, even when the asset has
     * them.
     */
    private List<String> ignoreList = Arrays
            .asList(new String[] { "ruleset", "rulesetmap" });
    /**
     * Passed through to assetFacade.read for every asset this reader loads, including nested and
     * parent assets.
     */
    private boolean immediateOnlyAttributes;
    private String wrapper;
    /**
     * When the system property with this name is "true", both link builders skip web references
     * and fall through to LinkInfo-based links.
     */
    private static final String SITES_DISABLEVANITYURL = "sites.disablevanityurl";

    /**
     * The facade does all data access and link building. No asset is set until forAsset or
     * forAssetName is called.
     */
    public AssetReaderImpl(AssetFacade assetFacade) {
        this.assetFacade = assetFacade;
    }

    @Override
    public AssetReader forAsset(String assettype, Long assetid) {
        // Only this overload rejects nulls. forAsset(AssetId) accepts null, in which case read()
        // falls back to the name set by forAssetName.
        if (null == assettype || null == assetid) {
            throw new RuntimeException(
                    "assettype and assetid are required field in this method forAsset(String, Long) and cannot be null");
        } else {
            asset = new AssetIdImpl(assettype, assetid);
            return this;
        }
    }

    @Override
    public AssetReader forAsset(AssetId assetId) {
        asset = assetId;
        return this;
    }

    /**
     * Used only while no AssetId is set. read() resolves the name inside the current site, which
     * may be null, and stores the resulting id in asset.
     */
    public AssetReader forAssetName(String assetType, String assetName) {
        this.assetName = assetName;
        this.assetType = assetType;
        return this;
    }

    /**
     * level of children.
     */
    @Override
    public AssetReader levelOfChildren(int level) {
        // Checked in read(): any value above 0 starts _retrieveFlexChildren at depth 1.
        levelOfFlexChildren = level;
        return this;
    }

    /**
     * For use to provide AssetReader for each asset type (different asset types
     * could be stored in quite different shape), you can use a special wrapper
     * that each time it is asked to read an asset will decide who should get
     * the idea about how to read it:)
     */
    public AssetReader useAssetReader(String assettype, String subtype,
            AssetReader assetReader) {
        // A null reader is ignored, so an existing registration under the same key is kept.
        if (null != assetReader) {
            childrenAssetReaders.put(_getKey(assettype, subtype), assetReader);
        }
        return this;
    }

    /**
     * Builds the registry key. For example, ("Page", "Article") gives "Page_Article", ("Page",
     * null) gives "Page", and a null type with no subtype gives DEFAULT.
     */
    private String _getKey(String assettype, String subtype) {
        String ret = assettype;
        if (Utilities.goodString(subtype)) {
            ret += "_" + subtype;
        }
        return ret == null ? DEFAULT : ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AssetReader#forSite(java.lang.String)
     */
    @Override
    public AssetReader forSite(String siteName) {
        // The site is used to resolve names, to check that a given asset belongs to it, to list
        // children and to fill links that lack a site.
        site = siteName;
        return this;
    }



    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.assetapi.data.AssetReader#select(java.lang.String)
     */
    @Override
    public AssetReader select(String attributes) {
        // A non-blank clause replaces parsedAttributes but appends to the existing attributes and
        // associations lists. It also resets all to whether the clause has the all-fields key, so
        // call selectAll after select.
        if (Utilities.goodString(attributes)) {
            parsedAttributes = Statement.parse(attributes);
            this.all = _getAttributes(parsedAttributes, this.attributes,
                    associations);
        } else {
            // Blank or null input adds a plain "name" field to the current selection. getAssetData
            // relies on this to give an unconfigured reader a minimal selection.
            KeyHolder nameHolder = new KeyHolder();
            nameHolder.setFieldName("name");
            parsedAttributes.put(nameHolder, null);
            this.attributes.addAll(Arrays.asList("name"));
        }

        return this;
    }

    /**
     * Splits each field name at its first dot to get the top-level part. For example, "image.name"
     * adds "image", "Assoc_Named_Related.name" adds "Related" to associations, and "Assoc_Unnamed"
     * adds "-". Attribute names are deduplicated, association names are not. Returns true when the
     * all-fields key is present.
     */
    private boolean _getAttributes(Map<KeyHolder, Object> parsedAttributes,
            List<String> attributes, List<String> associations) {
        boolean ret = false;
        if (null != parsedAttributes) {
            Set<KeyHolder> keys = parsedAttributes.keySet();
            for (KeyHolder key : keys) {
                String part = key.getFieldName().split("\\.")[0];
                if (KeyHolder.THIS_ALL.equals(key)) {
                    ret = true;
                }
                if (part.trim().startsWith(ASSOCIATIONNAMED)) {
                    associations.add(part.trim().replace(ASSOCIATIONNAMED, ""));
                } else if (part.trim().startsWith(ASSOCIATIONUNNAMED)) {
                    associations.add("-");
                } else if (!attributes.contains(part.trim())) {
                    attributes.add(part.trim());
                }

            }
        }
        return ret;
    }

    /**
     * Without a dimension set, getDimensionAssetId looks up the translation through the facade's
     * relative lookup.
     */
    public AssetReader forLocale(String locale) {
        this.locale = locale;
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AssetReader#forLocale(java.lang.String,
     * java.lang.String)
     */
    @Override
    public AssetReader forLocale(String locale, String dimensionSet) {
        // The dimension set is used by getDimensionAssetId and passed to
        // AssetFacadeImpl.getDimensionAssetId when choosing the translated asset.
        this.locale = locale;
        this.dimensionSet = dimensionSet;
        return this;
    }

    /**
     * Sets the date used to filter assets. When site preview is set to
     * content management, the fragment cache is disabled.
     */
    @Override
    public AssetReader filterForDate(Date date) {

        // Disables the fragment cache only when a request context exists, the properties load, and
        // cs.sitepreview equals "contentmanagement". Any Throwable in this block is logged, and
        // the date is still set.
        try {
            IPS ips = IPSRegistry.getInstance().get();
            if (null != ips) {
                ICS ics = ips.GetICSObject();
                if (ics.LoadProperty("aldeno.ini;aldeno_xcel.ini")) {
                    KeyValueStore kvStore = KeyValueStoreProvider.getStore();
                    String csSitePreview = kvStore.getValue("cs.sitepreview",
                            "").toString();
                    if ("contentmanagement".equals(csSitePreview)) {
                        ics.DisableFragmentCache();
                    }
                }
            }

        } catch (Throwable ex) {
            assetLog.warn(
                    "Looks like ICS/request object is lost from request , disable fragement cache will not work",
                    ex);

        }

        // The date drives retrieveData for the top asset and isValid for referenced assets. Null
        // turns date filtering off.
        this.date = date;
        return this;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.assetapi.data.AssetReader#selectAll(boolean)
     */
    @Override
    public AssetReader selectAll(boolean all) {
        // selectAll(false) clears only the flag. An all-fields key already placed in
        // parsedAttributes stays there and is still expanded by _populateAssetData.
        this.all = all;
        if (all) {
            parsedAttributes.put(KeyHolder.THIS_ALL, null);
        }
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.assetapi.data.AssetReader#read()
     */
    @Override
    public Map read() throws AssetAccessException {

        @SuppressWarnings("unchecked")
        StopWatch timer = new StopWatch();
        timer.start();
        Map results = new HashMap();
        try {
            // An explicit id takes precedence. The name is resolved only when no id is set, and
            // the site check applies only to an explicit id. Because the resolved id is stored in
            // asset, later forAssetName calls on this instance have no effect.
            if (null == asset) {
                if (null == assetType || null == assetName) {
                    throw new AssetAccessException(
                            "asset is required and must be specified to use AssetReader");
                } else {
                    asset = assetFacade.getAssetByName(site, assetType,
                            assetName);
                    if (null == asset) {
                        throw new AssetAccessException(
                                "asset is required and must be specified to use AssetReader");
                    }
                }
            } else if (Utilities.goodString(site)
                    && !assetFacade.isAssetInSite(asset, site)) {
                throw new AssetAccessException("asset " + asset
                        + " is not found in site " + site);
            }

            // getAssetData returns null when no data or translation is found. retrieveData then
            // yields false and an empty map is returned.
            AssetData assetData = getAssetData(asset);
            boolean retrieve = retrieveData((assetData));
            if (retrieve) {

                // Top-level fields are written with an empty prefix, so their keys are the plain
                // field names or aliases.
                _populateAssetData(results, assetData, parsedAttributes, "");
                // Both parent branches add to this one list. When parent definitions and
                // selectParent are both set, "parents" holds the definition-based entries first,
                // then the others.
                List parentList = new ArrayList();
                if (parentDefAttributes.size() > 0) {
                    Set<String> parentDefs = parentDefAttributes.keySet();
                    // Each immediate parent under a definition is read by its registered reader,
                    // or with parsedParentAttributes, and is tagged with parentDefinitionName.
                    // Parents whose data cannot be loaded are skipped.
                    for (String parentDef : parentDefs) {
                        List<AssetId> parents = assetData
                                .getImmediateParents(parentDef);

                        for (AssetId id : parents) {
                            AssetData parentAsset = getAssetData(id);
                            if (parentAsset != null) {
                                Map parentData = new HashMap();
                                AssetReader reader = _getReader(id);
                                if (null == reader) {
                                    _populateAssetData(parentData,
                                            parentAsset, parsedParentAttributes,
                                            "");
                                } else {
                                    // The registered reader is pointed at this parent id, so that
                                    // reader's asset field changes as a side effect.
                                    parentData.putAll(reader.forAsset(id)
                                            .read());
                                }
                                parentData.put("parentDefinitionName",
                                        parentDef);
                                parentList.add(parentData);
                            }

                        }
                    }
                    results.put("parents", parentList);
                }
                // Immediate parents only, or every ancestor, depending on
                // selectImmediateOnlyParents.
                if (selectParent) {
                    List<AssetId> parents;
                    if (immediateOnly) {
                        parents = assetData.getImmediateParents();
                    } else {
                        parents = assetData.getParents();
                    }

                    for (AssetId id : parents) {
                        AssetData parentAsset = getAssetData(id);
                        if (parentAsset != null) {
                            Map parentData = new HashMap();
                            AssetReader reader = _getReader(id);
                            if (null == reader) {
                                _populateAssetData(parentData, parentAsset,
                                        parsedParentAttributes, "");
                            } else {
                                parentData.putAll(reader.forAsset(id).read());
                            }
                            parentList.add(parentData);
                        }

                    }
                    results.put("parents", parentList);
                }
                // Children are read without retrieveData, so the date filter is not applied to
                // child assets here.
                if (levelOfFlexChildren > 0) {
                    _retrieveFlexChildren(results, asset, 1);

                }
            }

        } catch (Exception e) {
            throw new AssetAccessException(e);
        }

        timer.stop();
        if (timeLog.isDebugEnabled()) {
            timeLog.debug("build took " + timer.getTime() + "ms for asset "
                    + asset);
        }
        return results;
    }

    /**
     * Adds a "children" list only when the asset has children in the site. Each child map joins
     * the list before it is filled, and a recursive call adds that child's own "children". For
     * example, with levelOfFlexChildren = 2, depth 1 fills children, depth 2 fills grandchildren,
     * and then the recursion stops.
     */
    private void _retrieveFlexChildren(Map results, AssetId asset, int depth)
            throws AssetAccessException {

        List<AssetId> children = assetFacade.getImmediateChildren(site, asset);
        if (null != children && children.size() > 0) {
            List<Map> childrenMapList = new ArrayList<Map>();
            results.put("children", childrenMapList);
            for (AssetId childId : children) {
                Map childMap = new HashMap();
                childrenMapList.add(childMap);
                AssetReader reader = _getReader(childId);
                // Children without a registered reader are read with the parent's selection
                // (parsedAttributes), not a separate child selection.
                if (null == reader) {
                    AssetData assetData = getAssetData(childId);
                    _populateAssetData(childMap, assetData, parsedAttributes, "");
                } else {
                    childMap.putAll(reader.forAsset(childId).read());
                }
                if (depth < levelOfFlexChildren) {
                    _retrieveFlexChildren(childMap, childId, depth + 1);
                }
            }
        }
    }

    /*
     * Looks up a registered reader by type and subtype, then by type, then the
     * default one.
     */
    private AssetReader _getReader(AssetId childId) throws AssetAccessException {
        // For type "Page" with subtype "Article", the lookup tries "Page_Article", then "Page",
        // then DEFAULT. getSubtype failures propagate as AssetAccessException.
        String subtype = assetFacade.getSubtype(childId);
        AssetReader ret = childrenAssetReaders.get(_getKey(childId.getType(),
                subtype));
        if (null == ret) {
            ret = childrenAssetReaders.get(childId.getType());
        }

        if (null == ret) {
            ret = childrenAssetReaders.get(DEFAULT);
        }
        return ret;
    }

    /**
     * The main logic to populate the asset data into the result map.
     * 
     * @param results
     * @param assetData
     * @param parsedAttributes
     * @param valuePrefix
     * @throws AssetAccessException
     */

    private void _populateAssetData(Map results, AssetData assetData,
            Map<KeyHolder, Object> parsedAttributes, String valuePrefix)
            throws AssetAccessException {
        // Fresh local lists keep _getAttributes from appending to the instance-level selection
        // lists.
        List<String> attributes = new ArrayList<String>();
        List<String> associations = new ArrayList<String>();

        StopWatch timer = new StopWatch();
        timer.start();

        Set<KeyHolder> keys = parsedAttributes.keySet();
        _getAttributes(parsedAttributes, attributes, associations);

        // Each selected key is handled one of three ways: as an association, as the all-fields key
        // (which expands to everything), or as an attribute name that may contain dots.
        for (KeyHolder key : keys) {
            if (key.getFieldName().startsWith(ASSOCIATIONUNNAMED)
                    || key.getFieldName().startsWith(ASSOCIATIONNAMED)) {

                String prefixedAssocName = key.getFieldName();
                String assocName = null;
                // Strips the prefix to get the facade's association name. For example,
                // "Assoc_Named_Related" becomes "Related", and any Assoc_Unnamed key becomes "-".
                if (prefixedAssocName.trim().startsWith(ASSOCIATIONNAMED)) {
                    assocName = prefixedAssocName.trim().replace(
                            ASSOCIATIONNAMED, "");
                } else if (prefixedAssocName.trim().startsWith(
                        ASSOCIATIONUNNAMED)) {
                    assocName = "-";
                }

                List<AssetId> ids = assetData.getAssociatedAssets(assocName);

                // An association with no assets adds nothing to results, neither the value nor a
                // link key.
                if (null != ids && ids.size() > 0) {
                    List<String> assetLinks = new ArrayList<String>();

                    // For a single-valued association, only the first associated id is passed on
                    // and the rest are ignored.
                    boolean isSingle = _isAssociationSingledValued(
                            assetData.getAssetTypeDef(), assocName);
                    Object data = getAssetAttributeData(results,
                            parsedAttributes, key,
                            prefixedAssocName, isSingle,
                            isSingle ? ids.get(0) : ids,
                            assetLinks);

                    if (null != assetLinks && assetLinks.size() > 0) {
                        if (isSingle) {
                            // Link keys use the prefixed association name, while the value uses
                            // the alias. For example, "Assoc_Named_Related" aliased "rel" stores
                            // data under "rel" and links under "Assoc_Named_Related_link_".
                            results.put(prefixedAssocName + LINK,
                                    assetLinks.get(0));
                        } else {
                            results.put(prefixedAssocName + LINK,
                                    assetLinks);
                        }
                    }
                    results.put(getAlias(prefixedAssocName, key), data);
                }

            } else if (KeyHolder.THIS_ALL.equals(key)) {
                // Replaces the local lists with every attribute and association the facade reports
                // for this asset. Each attribute is read under the all-fields key.
                attributes = assetFacade.getAllAttributes(assetData.getAssetId());
                associations = assetFacade.getAllAssociations(assetData.getAssetId());
                for(String attribute:attributes){

                    populateAttribute(results, assetData, parsedAttributes,
                            KeyHolder.THIS_ALL, attribute, valuePrefix);

                }

                for (String assocName : associations) {
                    // Associations reported as "-" map back to the unnamed prefix. These entries
                    // are stored under the prefixed name, with no alias.
                    String prefixedAssocName = ASSOCIATIONNAMED+assocName;
                    if("-".equals(assocName)){
                        prefixedAssocName = ASSOCIATIONUNNAMED;
                    }
                    boolean isSingle = _isAssociationSingledValued(
                            assetData.getAssetTypeDef(), assocName);
                    List<AssetId> ids = assetData
                            .getAssociatedAssets(assocName);
                    if (null != ids && ids.size() > 0) {
                        List<String> assetLinks = new ArrayList<String>();
                        Object data = getAssetAttributeData(results,
                                parsedAttributes, key,
                                prefixedAssocName, isSingle,
                                isSingle ? ids.get(0) : ids,
                                assetLinks);

                        if (null != assetLinks && assetLinks.size() > 0) {
                            if (isSingle) {
                                results.put(
                                        prefixedAssocName + LINK,
                                        assetLinks.get(0));
                            } else {
                                results.put(
                                        prefixedAssocName + LINK,
                                        assetLinks);
                            }

                        }
                        results.put(prefixedAssocName, data);
                    }

                }

            } else {
                // The name may be dotted, such as "image.name". populateAttribute falls back to
                // its first part when the full name is not an attribute.
                String attribute = key.getFieldName();
                populateAttribute(results, assetData, parsedAttributes, key,
                        attribute, valuePrefix);
            }
        }

        // The asset's own link goes under valuePrefix + "_link_". That is "_link_" at top level,
        // or "image._link_" when a field-all child is flattened with prefix "image.".
        String link;
        if (null != (link = _getAssetLink(assetData.getAssetId(), assetData))) {
            results.put(valuePrefix + LINK, link);
        }
        timer.stop();
        if (timeLog.isDebugEnabled()) {
            timeLog.debug("Populate asset data for asset "
                    + assetData.getAssetId() + " took " + timer.getTime()
                    + "ms");
        }

        // The features map always has assettype. It adds subtype when it is non-blank, Dimension
        // and hasTranslation only when a Dimension attribute exists, and isTimebound always.
        // isExpired appears only as true.
        if (includeFeatures) {
            Map featuresMap = new HashMap();
            results.put("features", featuresMap);
            featuresMap.put("assettype", assetData.getAssetId().getType());
            String subtype = assetFacade.getSubtype(assetData.getAssetId());
            if (Utilities.goodString(subtype)) {
                featuresMap.put("subtype", subtype);
            }

            if (null != assetData.getAttributeData("Dimension")) {
                featuresMap.put("Dimension", assetData
                        .getAttributeData("Dimension").getData().toString());
                Collection<AssetId> relatives = assetFacade
                        .getRelatives(assetData.getAssetId());
                if (null != relatives && relatives.size() > 0) {
                    featuresMap.put("hasTranslation", true);
                } else {
                    featuresMap.put("hasTranslation", false);
                }
            }

            // && binds tighter than ||, so this reads as: startdate has a value, or enddate has a
            // value.
            if (null != assetData.getAttributeData("startdate")
                    && null != assetData.getAttributeData("startdate")
                            .getData()
                    || null != assetData.getAttributeData("enddate")
                    && null != assetData.getAttributeData("enddate")
                            .getData()) {
                featuresMap.put("isTimebound", true);
                AttributeData attributeData = assetData
                        .getAttributeData("enddate");
                if (null != attributeData) {
                    if (null != attributeData.getData()) {
                        Date d = (Date) attributeData.getData();
                        // Compares against the current time. A future or missing enddate leaves
                        // isExpired absent rather than false.
                        if (d.before(new Date())) {
                            featuresMap.put("isExpired", true);
                        }

                    }
                }
            } else {
                featuresMap.put("isTimebound", false);
            }

        }
    }

    /**
     * Returns false when no association definition has this name, so unknown associations are
     * treated as multi-valued.
     */
    private boolean _isAssociationSingledValued(AssetTypeDef assetTypeDef,
            String assocName) {
        boolean ret = false;

        List<AssetAssociationDef> assetAssociationDefs = assetTypeDef.getAssociations();
        for (AssetAssociationDef def:assetAssociationDefs) {
            if (assocName.equals(def.getName())) {
                ret = !def.isMultiple();
                break;
            }
        }

        return ret;
    }

    /**
     * The key's alias, when set, replaces the whole computed name, including any prefix.
     */
    private String getAlias(String attributeName, KeyHolder key) {
        String ret = attributeName;
        if (null != key.getAlias()) {
            ret = key.getAlias();
        }
        return ret;
    }

    /**
     * True when links are requested and a LinkInfo is registered for the id. Callers then add ""
     * so the link list stays aligned with the value list.
     */
    private boolean _inlcudeLink(AssetId id) {
        return (this.includeLink && (null != _getAssetLinkInfo(id)));
    }

    private void populateAttribute(Map results, AssetData assetData,
            Map<KeyHolder, Object> parsedAttributes, KeyHolder key,
            String attribute, String valuePrefix) throws AssetAccessException {
        // For dotted names, the full name is tried first. If it is not an attribute, the first
        // part is used; for example, "image.name" falls back to the "image" attribute.
        AttributeData attributeData = assetData
                .getAttributeData(attribute);
        boolean proceed = true;
        if (ignoreList.contains(attribute))
            proceed = false;
        // Ignored names and names with no matching attribute leave proceed false, which sends them
        // to the existence check at the end.
        if (null == attributeData) {
            if (!proceed){
                //do nothing
            }
            else if (attribute.indexOf(".") > 0) {
                attributeData = assetData
                        .getAttributeData(attribute.split("\\.")[0]);
                if (null == attributeData) {
                    proceed = false;
                }
            } else {
                proceed = false;
            }
        }
        if (proceed) {
            

            Object data = attributeData.getData();
            // Asset and asset-reference values are replaced by getAssetAttributeData, which may
            // return a nested map, a list, a single value or the AssetId itself. Their links go
            // under the alias plus "_link_".
            if (AttributeTypeEnum.ASSET.equals(attributeData.getAttributeDef().getType()) || AttributeTypeEnum.ASSETREFERENCE.equals(attributeData.getAttributeDef().getType())) {

                boolean singleValued = false;
                // Both SINGLE and SINGLEUNIQUE count as single-valued. Every other value count is
                // handled as a list.
                if (AttributeDefProperties.ValueCount.SINGLE.equals(attributeData.getAttributeDef()
                        .getProperties().getValueCount()) || AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(attributeData.getAttributeDef().getProperties()
                                .getValueCount())) {
                    singleValued = true;
                }

                List<String> assetLinks = new ArrayList<String>();
                data = getAssetAttributeData(results, parsedAttributes,key, attribute,
                        singleValued, data, assetLinks);
                if (assetLinks != null && assetLinks.size() > 0) {
                    if (!singleValued) {
                        results.put(
                                getAlias(valuePrefix + attribute, key) + LINK,
                                assetLinks);
                    } else {
                        results.put(
                                getAlias(valuePrefix + attribute, key) + LINK,
                                assetLinks.get(0));
                    }
                }
            }

            // Multi-valued blobs and URLs are a list of BlobObject. Entries with neither a
            // filename nor a stream are skipped. Folder names are cleared, filenames are cut down
            // to the bare file name, and these changes also show in the value stored in results.
            if (null != data && (AttributeTypeEnum.BLOB.equals(attributeData.getAttributeDef().getType()) || AttributeTypeEnum.URL.equals(attributeData.getAttributeDef().getType()))) {

                if(!AttributeDefProperties.ValueCount.SINGLE.equals(attributeData.getAttributeDef().getProperties().getValueCount()) && !AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(attributeData.getAttributeDef().getProperties().getValueCount()) ){
                List<BlobObject> blobs = (List<BlobObject>) data;
                List<String> links = new ArrayList<String>();
                int i = 0;
                for (BlobObject blob : blobs) {

                    if (null != blob) {
                        if(blob.getFilename()!=null || blob.getBinaryStream()!=null)
                        {
                            blob.setFoldername("");
                            if(blob.getFilename()!=null )
                                blob.setFilename(Utilities.fileFromSpec(blob.getFilename())); //returned BlobObject's FileName will always be just filename (w/ext)
                            String link=null;
                            // Revision ids get their blob links from AssetFacadeImpl, which
                            // assumes the facade is that class. Other ids use _getBlobLink.
                            if(assetData.getAssetId() instanceof RevisionAssetId)
                                link = ((AssetFacadeImpl)assetFacade).makeRevisionBlobLink(attribute,blob, (RevisionAssetId)assetData.getAssetId());
                            else
                                link = _getBlobLink(attribute, blob);

                            if (null != link) {
                                links.add(link);
                            } else {
                                // When no link can be built but a blob link setting applies, ""
                                // keeps the list aligned with the blob list.
                                if (_inlcudeBlobLink(attribute)) {
                                    links.add("");
                                }
                            }
                            i++;
                        } //if filename/stream is not null for single byte array/ jdbc valuecount
                    }

                 }
                // The _bloblink_ key is written only when at least one entry was collected.
                if (links.size() > 0) {

                    results.put(getAlias(valuePrefix + attribute, key) + BLOBLINK, links);

                }
            } else { //single valuecount
                // The single-value case writes the _bloblink_ key whenever the blob has a filename
                // or stream, even when the link is null.
                if(((BlobObject)data).getFilename()!=null || ((BlobObject)data).getBinaryStream()!=null){
                ((BlobObject)data).setFoldername("");
                if(((BlobObject)data).getFilename()!=null )
                    ((BlobObject)data).setFilename(Utilities.fileFromSpec(((BlobObject)data).getFilename())); //returned BlobObject's FileName will always be just filename (w/ext)
                String link=null;
                if(assetData.getAssetId() instanceof RevisionAssetId)
                    link = ((AssetFacadeImpl)assetFacade).makeRevisionBlobLink(attribute,(BlobObject)data, (RevisionAssetId)assetData.getAssetId());
                else
                    link = _getBlobLink(attribute,(BlobObject)data);

                results.put(getAlias(valuePrefix + attribute, key) + BLOBLINK, link);
                }//if filename exists for single byte array/ jdbc valuecount
            }

            }

            // The Dimension value is stored as its string form.
            if (data != null && attribute.equals("Dimension"))
            {
                data = data.toString(); 
            }

            // The key is the prefix plus the attribute unless the selection gives an alias. For
            // example, prefix "image." and attribute "name" give "image.name".
            results.put(getAlias(valuePrefix + attribute, key), data);
        } else { // this is where attribute doesn't exist and not found in the assetdata
            // A missing field is logged only when the facade says the attribute does not exist.
            // Ignored names that do exist are dropped silently.
            if (!_isAttributeExist(assetData, attribute)) {
                assetLog.error("Attribute " + attribute   + " could not be found in asset " + asset + " and being ignored");
            } 
        }

    }

    /**
     * Rewrites embedded links in a value. Strings and large text pass through processEmbeddedLink.
     * Blobs and URLs are rebuilt as BlobObjectImpl with the processed bytes when the facade
     * returns text. Values of any other type come back unchanged.
     */
    private Object evaluateEmbeddedLinks(AttributeData attributeData,Object data){
        
        if(!AttributeTypeEnum.STRING.equals(attributeData.getAttributeDef().getType())
                && !AttributeTypeEnum.LARGE_TEXT.equals(attributeData.getAttributeDef().getType())){
            if(AttributeTypeEnum.BLOB.equals(attributeData.getAttributeDef().getType()) || AttributeTypeEnum.URL.equals(attributeData.getAttributeDef().getType())){
                if(!AttributeDefProperties.ValueCount.SINGLE.equals(attributeData.getAttributeDef().getProperties().getValueCount()) && !AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(attributeData.getAttributeDef().getProperties().getValueCount()))
                {
                    List d= new ArrayList();
                    // Null list entries are dropped. Entries the facade leaves unprocessed (null
                    // result) are kept as they were.
                    for(Object s:(List<Object>)data){
                        if(null!=s ){
                            BlobObject blobObject = (BlobObject)s;
                            String procssedStream = assetFacade.processEmbeddedLink(blobObject.getBinaryStream());
                            if(null!=procssedStream){
                                // String.getBytes() with no argument encodes with the platform
                                // default charset.
                                BlobObject newBlobObject = new BlobObjectImpl(blobObject.getFilename(), blobObject.getFilename(), blobObject.getWebReferences(), procssedStream.getBytes(), blobObject.getBlobAddress(), true);
                                d.add(newBlobObject);
                            }else
                                d.add(s);
                        }
                    }
                    data = d;
                }  else { //single valueCount
                    if(data!=null) {
                        BlobObject blobObject = (BlobObject)data;
                        String procssedStream = assetFacade.processEmbeddedLink(blobObject.getBinaryStream());
                        if(null!=procssedStream){
                            data = new BlobObjectImpl(blobObject.getFilename(), blobObject.getFilename(), blobObject.getWebReferences(), procssedStream.getBytes(), blobObject.getBlobAddress(), true);
                        }
                        
                     
                    }//if data not null
                }//single type of blob-url for embedded links
               
            }//blob-url 
            
        }else {// for string large_text embedded links
            // Multi-valued text becomes a list of processed strings. Single-valued text is
            // processed through its toString form.
            if(!AttributeDefProperties.ValueCount.SINGLE.equals(attributeData.getAttributeDef().getProperties().getValueCount()) && !AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(attributeData.getAttributeDef().getProperties().getValueCount()))
            {
                List d= new ArrayList();
                for(Object s:(List<Object>)data){
                    d.add( assetFacade.processEmbeddedLink(s.toString()));
                }
                data = d;
            }  else {
                    data = assetFacade.processEmbeddedLink(data.toString());
            }//single type for embedded links

        }
        return data;
    }
    
    private boolean _isAttributeExist(AssetData assetData, String attribute) {
        // The facade decides whether the attribute is defined for this asset. It is used only to
        // choose whether to log a missing field.
        return assetFacade.isAttributeExist(assetData, attribute) ;
    }

    private boolean _inlcudeBlobLink(String attribute) {

        // Mirrors _inlcudeLink for blobs: true when blob links are requested and a per-attribute
        // or default BlobLinkInfo exists.
        return (this.includeBlobLinks && (null != _getBlobLinkInfo(attribute)));

    }

    /**
     * Process link or links for the attribute.
     * 
     * @param results
     * @param parsedAttributes
     * @param key
     * @param attribute
     * @param single
     * @param data
     * @param assetLinks
     * @return
     * @throws AssetAccessException
     */
    private Object getAssetAttributeData(Map results,
            Map<KeyHolder, Object> parsedAttributes, KeyHolder key,
            String attribute, boolean single, Object data,
            List<String> assetLinks) throws AssetAccessException {
        // A dotted name or a field-all key marks the value as a path. For a ValueHolder key, the
        // last segment is cut off for the walk; for example, "image.thumb.name" becomes
        // "image.thumb", and "name" is read from the asset reached.
        boolean inParentMap = false;
        String nestedAttribute = attribute;
        if (attribute.indexOf(".") > 0 || key.isFieldAll()) {
            inParentMap = true;
            if (parsedAttributes.get(key) instanceof SelectClauseListener.ValueHolder && !key.isNestedFieldAll() && !key.isFieldAll()) {
                nestedAttribute = attribute.substring(0,
                        attribute.lastIndexOf("."));
            }
        }
        // _getChildAttributes fills the map, so it is never null. The next assignment changes
        // nothing.
        Map<KeyHolder, Object> parsedChildAttributes = new HashMap<KeyHolder, Object>();
        _getChildAttributes(parsedAttributes, key, parsedChildAttributes);
        parsedChildAttributes = null == parsedChildAttributes ? new HashMap<KeyHolder, Object>()
                : parsedChildAttributes;
        // A single id that fails isValid for the filter date becomes null. A valid id is kept as
        // the AssetId unless a path or child selection asks for the referenced asset's fields.
        if (single) {
            if (null != data) {
                boolean retrieve = isValid((AssetId) data, date);
                if(!retrieve){
                    data= null;
                } else if (inParentMap || parsedChildAttributes.size() > 0) {
                AssetData childAsset = getNestedChildAssetData(
                        (AssetId) data, nestedAttribute);
                if (null != childAsset) {
                    // A nested-all key returns the child's full field set as a separate map.
                    if (key.isNestedFieldAll()) {
                        Map childData = new HashMap();
                        Map<KeyHolder, Object> thisAll = new HashMap<KeyHolder, Object>();
                        thisAll.put(KeyHolder.THIS_ALL, null);
                        _populateAssetData(childData, childAsset, thisAll, "");
                        data = childData;
                    }
                    else if ((inParentMap && parsedAttributes.get(key) instanceof SelectClauseListener.ValueHolder) || key.isFieldAll()) {
                        // A field-all key copies the child's fields into the parent's results with
                        // the prefix "attribute.", such as "image.name". The returned data stays
                        // the AssetId.
                        if (key.isFieldAll()) {
                            Map<KeyHolder, Object> thisAll = new HashMap<KeyHolder, Object>();
                            thisAll.put(KeyHolder.THIS_ALL, null);
                            _populateAssetData(results, childAsset ,thisAll,
                                    attribute + ".");
                        } else {
                            // The path's last segment is read from the child asset reached, and
                            // that child's link is added. A missing attribute gives null.
                            String childAttributeName = attribute.substring(attribute.lastIndexOf(".") + 1);
                            AttributeData childDataToParent = childAsset
                                    .getAttributeData(childAttributeName);
                            if (null != childDataToParent) {
                                data = childDataToParent.getData();
                                String link = _getAssetLink(childAsset.getAssetId(),childAsset);
                                if(null!=link){
                                    assetLinks.add(link);
                                }
                            } else {
                                data = null;
                            }

                        }

                    } else if (parsedAttributes.get(key) instanceof Map) {
                        Map childData = new HashMap();
                        _populateAssetData(childData, childAsset,
                                (Map) (parsedAttributes.get(key)), "");
                        data = childData;
                    }
                } else { // if nested Asset Data is null
                    // A path that cannot be followed, such as a multi-valued step or a missing
                    // asset, yields null.
                    data = null;
                }
                } //if inParentMap || parsedChildAttributes.size()
            }//if data not null
        } else { // for example: opsparam.countries.(languages.(name)), assetData can't handle right now
            // Paths through multi-valued fields are not followed. The value becomes null and a
            // warning is logged.
            if (inParentMap) {
                assetLog.warn("One of the nested attribute in the nested is multi-valued, consider use field.(field).(field) format");
                data = null;
            } else {
                List<AssetId> ids = (List<AssetId>) data;
                data = new ArrayList();

                // Ids that fail isValid are left out, so the list can be shorter than the stored
                // value. With a child selection, each valid id becomes a child map. Without one,
                // the id itself is kept along with its link, or a "" placeholder.
                for (AssetId id : ids) {
                    boolean retrieve = isValid(id, date);
                    int i = 0;
                    if (retrieve) {
                    if (parsedChildAttributes.size() > 0) {
                        AssetData childAsset = getAssetData(id);
                        if(childAsset != null){
                            if (inParentMap) {
                                AttributeData childDataToParent = childAsset
                                        .getAttributeData(attribute.split("\\.")[1]);
                                if (null != childDataToParent) {
                                    ((List) data).add(childDataToParent.getData());
                                    String link = null;
                                    if (null != (link = _getAssetLink(id,childAsset))) {
                                        assetLinks.add(link);
                                    } else {
                                        if (_inlcudeLink(id)) {
                                            assetLinks.add("");
                                        }
                                    }
                                }

                            } else {
                                Map childData = new HashMap();
                                _populateAssetData(childData, childAsset,
                                        parsedChildAttributes, "");
                                ((List) data).add(childData);
                            }
        
                        }
                    } else {
                        ((List) data).add(id);
                        String link = null;
                        AssetData aData = getAssetData(id);
                        if(aData!=null){
                            if (null != (link = _getAssetLink(id, aData))) {
                                assetLinks.add(link);
                            } else {
                                if (_inlcudeLink(id)) {
                                    assetLinks.add("");
                                }
                            }
                        }
                    }

                    }//if retrieve data from date format 
                }
            }
        }
        return data;
    }

    /**
     * Follows the dotted path of single-valued asset attributes, starting
     * after its first part, down to the nested asset. Returns null if a step
     * is missing, not an asset attribute or multi-valued.
     * 
     * @param data
     * @param nestedAttribute
     * @return
     * @throws AssetAccessException
     */
    private AssetData getNestedChildAssetData(AssetId data,
            String nestedAttribute) throws AssetAccessException {
        // For example, starting from the image asset with nestedAttribute "image.thumb", index 0
        // is skipped and "thumb" is read from the image. Only a value count of exactly SINGLE
        // continues the walk. Any other count, including SINGLEUNIQUE, stops it with null.
        AssetData ret = getAssetData(data);
        if (ret != null && Utilities.goodString(nestedAttribute)) {
            String[] attributes = nestedAttribute.split("\\.");
            if (attributes.length > 1) {
                int i = 1;
                while (i < attributes.length) {
                    AttributeData attributeData = ret
                            .getAttributeData(attributes[i]);
                    if (null != attributeData
                            && (attributeData.getAttributeDef().getType()
                                    .equals(AttributeTypeEnum.ASSET) || attributeData
                                    .getAttributeDef().getType()
                                    .equals(AttributeTypeEnum.ASSETREFERENCE))) {
                        AssetId id = null;
                        Object dataValue = attributeData.getData();
                        if (null != dataValue
                                && attributeData.getAttributeDef()
                                        .getProperties().getValueCount()
                                        .equals(AttributeDefProperties.ValueCount.SINGLE)) {
                            id = (AssetId) dataValue;
                            ret = getAssetData(id);
                            i++;
                        } else {
                            assetLog.warn("One of the nested attribute in the nested is multi-valued, consider use field.(field).(field) format");
                            ret = null;
                            return ret;
                        }
                    } else {
                        ret = null;
                        return ret;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Process nested fields for the nested attribute.
     * 
     * @param parsedAttributes
     * @param key
     * @param parsedChildAttributes
     * @return
     */
    private boolean _getChildAttributes(
            Map<KeyHolder, Object> parsedAttributes, KeyHolder key,
            Map<KeyHolder, Object> parsedChildAttributes) {
        // A nested Map value becomes the child selection. A field-all key with no map gets the
        // all-fields key instead. The boolean reports whether the key is one of the all forms.
        boolean nestedAll = false;
        Object value = parsedAttributes.get(key);
        if (value instanceof Map) {
            parsedChildAttributes.putAll((Map) value);
        } else {
            if (key.isFieldAll() || key.isNestedFieldAll()) {
                parsedChildAttributes.put(KeyHolder.THIS_ALL, null);
            }
        }
        nestedAll = key.isNestedFieldAll() || key.isFieldAll() ? true : false;
        return nestedAll;
    }

    /**
     * * Retrieving asset link for the asset by either retrieving the default
     * Webreference asset attribute or using pre-set linkInfo. If Webreference
     * is empty and there is no default or any other linkInfo exposed, will use
     * the sites base LinkInfo. If LinkInfo is not available, will return null;.
     *
     * @param asset
     * @return
     */

    private String _getAssetLink(AssetId asset, AssetData assetData) {
        // A web-reference link is tried only when links are requested, the render mode is neither
        // preview nor insite, and the vanity-URL property is not "true". The rendermode request
        // variable is read once and reused below.
        String ret = null;
        String rendermode = assetFacade.getICSVar("rendermode");
        if (this.includeLink && 
                (rendermode == null || (  !Arrays.asList(
                "preview","insite").contains(rendermode)))
                && !"true".equals(
                        System.getProperty(SITES_DISABLEVANITYURL, "false"))
                         ) {

            // take the default Webreference, or the first one if none is
            // marked as default.
            AttributeData webReference = assetData
                    .getAttributeData("Webreference");

            if (null != webReference) {

                @SuppressWarnings("unchecked")
                List<WebReference> refs = webReference
                        .getDataAsList();
                // The first reference marked as default wins. If none is marked, the first in the
                // list is used.
                if (null != refs && refs.size() > 0) {
                    for (int i = 0; i < refs.size(); i++) {
                        if (refs.get(i).isDefault()) {
                            ret = (String) refs.get(i).getHref();
                            break;
                        }
                    }
                    if (null == ret) {
                        ret = (String) refs.get(0).getHref();
                    }

                }

            }

        }

        // The asset's default template is read on every call, even when a web reference already
        // gave the link.
        String template = _getDefaultTemplate(asset);
        LinkInfo linkInfo;
        // no Webreference link: build one from the LinkInfo, falling back to
        // the default template of the asset
        if ((null == ret) && (null != (linkInfo = _getAssetLinkInfo(asset)))) {
            LegacyLinkInfo legacyAssetLinkInfo = new LinkInfoImpl(linkInfo);
            // Missing parts of the copied LinkInfo are filled from this reader and the request.
            // Site comes from the reader, tid from the request (eid when ttype is CSElement), and
            // rendermode and wrapper only when present.
            if (!Utilities.goodString(legacyAssetLinkInfo.getSite())
                    && Utilities.goodString(site)) {
                legacyAssetLinkInfo.forSite(site);
            }
            if (legacyAssetLinkInfo.getTid() == null) {
                String ttype = assetFacade.getICSVar("ttype");
                String tid = "CSElement".equals(ttype) ? assetFacade
                        .getICSVar("eid") : assetFacade.getICSVar("tid");
                legacyAssetLinkInfo.forTid(tid);
            }
            if (legacyAssetLinkInfo.getRendermode() == null
                    && rendermode != null)
                legacyAssetLinkInfo.forRendermode(rendermode);

            if (legacyAssetLinkInfo.getWrapper() == null
                    && Utilities.goodString(wrapper)) {
                legacyAssetLinkInfo.useWrapper(wrapper);
            }
            try {
                String tname = legacyAssetLinkInfo.getTemplate();
                // When both the LinkInfo and the asset lack a template, a blank template is set.
                // The check below then skips makeLink, and the method returns null.
                if (!Utilities.goodString(tname)) {
                    if (!Utilities.goodString(template)) {
                        assetLog.debug("Template is required for generating a Link. asset "
                                + asset
                                + " did not have a default template specified while LinkInfo did not have template either");
                    }
                    legacyAssetLinkInfo.useTemplate(template);
                }

                if (Utilities.goodString(legacyAssetLinkInfo.getTemplate())) {
                    legacyAssetLinkInfo.forAsset(asset);
                    ret = assetFacade.makeLink(legacyAssetLinkInfo);
                }
            } catch (AssetAccessException e) {
                assetLog.error(e);
            }
        } else if (this.includeLink && null == ret) {
            LegacyLinkInfo legacyAssetLinkInfo = new LinkInfoImpl();
            legacyAssetLinkInfo.forSite(site);
            if (rendermode != null)
                legacyAssetLinkInfo.forRendermode(rendermode);
            if (Utilities.goodString(wrapper)) {
                legacyAssetLinkInfo.useWrapper(wrapper);
            }
            if (!Utilities.goodString(template)) {
                assetLog.debug("Template is required for generating a Link. asset "
                        + asset
                        + " did not have a default template specified while LinkInfo did not have template either");
            } else {
                legacyAssetLinkInfo.useTemplate(template);
                legacyAssetLinkInfo.forAsset(asset);
                try {
                    ret = assetFacade.makeLink(legacyAssetLinkInfo);
                } catch (AssetAccessException e) {
                    assetLog.error(e);
                }
            }
        }

        return ret;
    }

    private String _getDefaultTemplate(AssetId asset) {
        // Reads the asset's "template" field through the facade, with the id passed as a string.
        return assetFacade.getField(asset.getType(),
                Long.toString(asset.getId()), "template");
    }

    /**
     * Lookup order for type "Page", id 42 and subtype "Article" is "Page:42", then "Page:Article",
     * then "Page". A failed subtype lookup is logged and skips the middle step.
     */
    private LinkInfo _getAssetLinkInfo(AssetId asset) {
        String type = asset.getType();
        LinkInfo linkInfo = assetLinkInfoMap.get(type + ":" + asset.getId());
        if (null == linkInfo) {
            try {
                String subtype = assetFacade.getSubtype(asset);
                if (null != subtype) {
                    linkInfo = assetLinkInfoMap.get(type + ":" + subtype);
                }
            } catch (AssetAccessException e) {
                assetLog.error(e);
            }
            if (null == linkInfo) {
                linkInfo = assetLinkInfoMap.get(type);
            }

        }
        return linkInfo;
    }

    /**
     * For example, id "42" with type "Page" gives "asset-42:Page".
     */
    private String _toParentIdsString(String id, String assettype) {
        String ret = null;
        if (null == ret) {
            StringBuilder stringBuilder = new StringBuilder();
            boolean addComma = false;
            stringBuilder.append("asset-").append(id).append(":").append(assettype);
            ret = stringBuilder.toString();
        }
        return ret;
    }

    private String _getBlobLink(String attribute, BlobObject blob) {
        String link = null;

        String rendermode = assetFacade.getICSVar("rendermode");
        // Blob web references are used only when blob links are requested, the render mode is not
        // preview (insite is allowed here), and the vanity-URL property is not "true".
        if (this.includeBlobLinks
                && (rendermode == null || !"preview".equals(rendermode))
                && !"true".equals(
                        System.getProperty(SITES_DISABLEVANITYURL, "false"))
                ) {
            // take the default web reference of the blob, or the first one if
            // none is marked as default.
            List<WebReference> webReferences = blob.getWebReferences();

            if (null != webReferences && webReferences.size() > 0) {
                for (int i = 0; i < webReferences.size(); i++) {
                    if (webReferences.get(i).isDefault()) {
                        link = (String) webReferences.get(i).getHref();
                        break;
                    }
                }
                if (null == link) {
                    link = (String) webReferences.get(0).getHref();
                }
                try {
                    // The href is URL-decoded as UTF-8 before use.
                    link = URLDecoder.decode(link, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    assetLog.error(e);
                }
                
                if (link != null)
                {
                    // Builds the blob's cache key from its table, key column, id and value column.
                    // It records a dependency from that key to the first web reference's asset,
                    // even when another reference supplied the link.
                    LegacyBlobLinkInfo blobLinkInfo = new BlobLinkInfoImpl();
                    blobLinkInfo.forBlobTable(blob.getBlobAddress()
                                .getTableName(), blob.getBlobAddress()
                                .getIdentifierColumnName(), blob.getBlobAddress()
                                .getIdentifier().toString(), blob.getBlobAddress()
                                .getColumnName());
                    String blobkey = null;
                    try {
                        Map params = new HashMap();
                        params.put("blobtable",blobLinkInfo.getBlobTable());
                        params.put("blobkey",blobLinkInfo.getBlobKey());
                        params.put("blobcol", blobLinkInfo.getBlobColumnName());
                        params.put("blobwhere", blobLinkInfo.getBlobWhere());
                        // If the key cannot be built (IllegalArgumentException), the exception is
                        // swallowed and no dependency is recorded, but the link is still returned.
                        blobkey = CacheHelper.blobKeyFromMap(params);
                        String depns = _toParentIdsString(webReferences.get(0).getAssetid(), webReferences.get(0).getAssettype());
                        if (blobkey != null)
                            assetFacade.recordBlobDependency(blobkey, depns);
                    } catch (IllegalArgumentException e) {
                    }

                }
            }

        }
        // A registered per-attribute or default BlobLinkInfo is used whenever no web-reference
        // link was found, whether or not blob links were requested.
        BlobLinkInfo linkInfo = _getBlobLinkInfo(attribute);
        if (null == link && null != linkInfo) {

            LegacyBlobLinkInfo legacyBlobLinkInfo = new BlobLinkInfoImpl(
                    linkInfo);
            if (null == legacyBlobLinkInfo.getParent()
                    || legacyBlobLinkInfo.getParent().size() == 0) {
                // With no parent given, the parent is this reader's asset field, the top-level
                // asset being read, even for blobs on nested assets.
                legacyBlobLinkInfo.forParent(Arrays
                        .asList(new AssetId[] { new AssetIdImpl(asset.getType(), asset.getId()) }));
            }
            try {
                legacyBlobLinkInfo.forBlobTable(blob.getBlobAddress()
                        .getTableName(), blob.getBlobAddress()
                        .getIdentifierColumnName(), blob.getBlobAddress()
                        .getIdentifier().toString(), blob.getBlobAddress()
                        .getColumnName());
                link = assetFacade.makeBlobLink(legacyBlobLinkInfo);
            } catch (AssetAccessException e) {
                assetLog.error(e);
            }
        } else if (null == link && this.includeBlobLinks) {

            // With no BlobLinkInfo registered, a generic blob link is built only when blob links
            // are requested.
            LegacyBlobLinkInfo legacyBlobLinkInfo = new BlobLinkInfoImpl();
            legacyBlobLinkInfo.forParent(Arrays
                    .asList(new AssetId[] { new AssetIdImpl(asset.getType(), asset.getId()) }));

            try {
                legacyBlobLinkInfo.forBlobTable(blob.getBlobAddress()
                        .getTableName(), blob.getBlobAddress()
                        .getIdentifierColumnName(), blob.getBlobAddress()
                        .getIdentifier().toString(), blob.getBlobAddress()
                        .getColumnName());
                link = assetFacade.makeBlobLink(legacyBlobLinkInfo);
            } catch (AssetAccessException e) {
                assetLog.error(e);
            }
        }

        return link;
    }

    private BlobLinkInfo _getBlobLinkInfo(String attribute) {
        // The per-attribute entry wins. Otherwise the default, possibly null, is returned.
        BlobLinkInfo linkInfo = blobLinkInfoMap.get(attribute);
        if (null == linkInfo) {
            linkInfo = defaultBlobLinkInfo;
        }
        return linkInfo;
    }

    /**
     * An AssetId in the LinkInfo takes precedence over type and subtype. For example, type "Page"
     * with subtype "Article" is stored as "Page:Article". A later registration under the same key
     * replaces the earlier one, and a null argument is ignored.
     */
    public AssetReader addAssetLinkInfo(LinkInfo linkMaker) {
        if (null != linkMaker) {
            if (null != linkMaker.getAssetId()) {
                String key = linkMaker.getAssetId().getType() + ":"
                        + linkMaker.getAssetId().getId();
                assetLinkInfoMap.put(key, linkMaker);
            } else if (Utilities.goodString(linkMaker.getType())) {
                if (Utilities.goodString(linkMaker.getSubtype())) {
                    String key = linkMaker.getType() + ":"
                            + linkMaker.getSubtype();
                    assetLinkInfoMap.put(key, linkMaker);
                } else {
                    assetLinkInfoMap.put(linkMaker.getType(), linkMaker);
                }
            } else {
                assetLog.error("Specify either the AssetId or the asset type for the LinkInfo");
            }

        }

        return this;
    }

    public AssetReader addAssetLinkInfos(List<LinkInfo> linkInfos) {
        // Each entry goes through addAssetLinkInfo, so null entries are skipped and keys follow
        // the same rules.
        for (LinkInfo linkInfo : linkInfos) {
            addAssetLinkInfo(linkInfo);
        }
        return this;
    }

    public AssetReader addBlobLinkInfo(String field, BlobLinkInfo blobLinkMaker) {
        // Null field or null setting is ignored. One setting per field name; a later call replaces
        // the earlier one.
        if (null != field && null != blobLinkMaker) {
            blobLinkInfoMap.put(field, blobLinkMaker);
        }
        return this;
    }

    public AssetReader addBlobLinkInfo(BlobLinkInfo blobLinkMaker) {
        // Replaces the fallback used for attributes without their own setting. Passing null
        // removes it.
        defaultBlobLinkInfo = blobLinkMaker;
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.assetapi.data.AssetReader#includeLinks(boolean)
     */
    @Override
    public AssetReader includeLinks(boolean includeLink) {
        // Turns on web-reference and generic asset links. LinkInfo-based links do not depend on
        // this flag.
        this.includeLink = includeLink;
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AssetReader#includeLinksForBlobs(boolean)
     */
    @Override
    public AssetReader includeLinksForBlobs(boolean includeBlobLinks) {
        // Turns on web-reference and generic blob links. Registered BlobLinkInfo settings apply
        // even when it is off.
        this.includeBlobLinks = includeBlobLinks;
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AssetReader#selectImmediateOnlyParents(boolean)
     */
    @Override
    public AssetReader selectImmediateOnlyParents(boolean immediateOnly) {
        // Enables the ancestor list in read(). Parents without their own reader are read with only
        // id and name.
        this.selectParent = true;
        this.immediateOnly = immediateOnly;
        parsedParentAttributes = Statement.parse("id,name");
        return this; // what about this in which we want to get default columns
                     // set to parents.
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AssetReader#selectParents(java.lang.String)
     */
    @Override
    public AssetReader selectParents(String parentDefName) {
        // Registers a parent definition for read() and resets the parent selection to id and name.
        // The empty map stored with it is not read.
        Map<KeyHolder, Object> parsedParentMap = new HashMap<KeyHolder, Object>();
        parsedParentAttributes = Statement.parse("id,name");
        parentDefAttributes.put(parentDefName, parsedParentMap);
        return this;// what about this in which we want to get default columns
                    // set to parents.
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.assetapi.data.AssetReader#includeFeatures(boolean)
     */
    @Override
    public AssetReader includeFeatures(boolean includeFeatures) {
        // Adds the "features" map to every populated asset map, including nested, parent and child
        // maps.
        this.includeFeatures = includeFeatures;
        return this;
    }

    @Override
    public AssetReader immediateOnlyAttributes(boolean immediateOnlyAttributes) {
        // Stored here and passed to every assetFacade.read call made by getAssetData.
        this.immediateOnlyAttributes = immediateOnlyAttributes;
        return this;
    }

    public AssetReader useWrapper(String wrapper) {
        // Applied to asset links whose LinkInfo has no wrapper, and to generic links.
        this.wrapper = wrapper;
        return this;
    }

    /**
     * Null data is never retrieved. With a filter date, the asset is excluded when the date is
     * before its startdate or after its enddate; for example, a filter date earlier than startdate
     * gives false. Missing start or end dates do not exclude it.
     */
    private boolean retrieveData(AssetData assetData) {
        boolean retrieve = false;
        if (null != assetData) {
            retrieve = true;
            if (date != null) {
                Date updateddate = (Date) assetData
                        .getAttributeData("updateddate").getData();
                Date start = (Date) assetData.getAttributeData("startdate")
                        .getData();
                Date end = (Date) assetData.getAttributeData("enddate")
                        .getData();
                if (start != null && date.before(start)) {
                    retrieve = false;

                }
                if (end != null && date.after(end)) {
                    retrieve = false;
                }
            }
        }

        return retrieve;
    }

    private AssetData getAssetData(AssetId asset) throws AssetAccessException {
        StopWatch timer = new StopWatch();
        AssetData assetData = null;
        timer.start();
        // The first load on a reader with no selection applies the default "name" selection.
        if (attributes.size() == 0 && associations.size() == 0 && !all) {
            this.select(null);
        }
        AssetId dimensionAsset = null;
        // isLocale returns true for every input, so any non-blank locale takes the translation
        // path.
        if (Utilities.goodString(locale) && isLocale(locale)) {
            // AssetFacadeImpl chooses the dimension asset itself and may return null. Other
            // facades go through getDimensionAssetId, which never returns null.
            if (assetFacade instanceof AssetFacadeImpl) {
                dimensionAsset = ((AssetFacadeImpl) assetFacade)
                        .getDimensionAssetId(locale, asset, dimensionSet);
            } else {
                dimensionAsset = getDimensionAssetId(locale, asset);
            }
        } else {
            dimensionAsset = asset;
        }

        // A null translated id gives null data, and read() then returns an empty map.
        if (dimensionAsset != null) {

            Iterable<AssetData> assetDatas = assetFacade.read(
                    Arrays.asList(new AssetId[] { dimensionAsset }),
                    immediateOnlyAttributes);

            // Only the first result of the single-id read is used.
            if (assetDatas.iterator().hasNext()) {
                assetData = assetDatas.iterator().next();
            }
            // With all set, the instance lists are overwritten with this asset's full attribute
            // and association names, and this happens again on every load, including nested ones.
            if (all) {
                attributes = assetFacade.getAllAttributes(dimensionAsset);
                associations = assetFacade.getAllAssociations(dimensionAsset);
            }
        }
        timer.stop();
        if (timeLog.isDebugEnabled())
            timeLog.debug("Get asset data for " + asset + " took "
                    + timer.getTime() + "ms");
        return assetData;
    }

    private AssetId getDimensionAssetId(String locale, AssetId asset) {
        AssetId dimensionAsset = asset;
        // A dimension set leads to filterSingleAsset, otherwise the relative for the locale is
        // used. Failures are logged, and the original asset is kept.
        if (Utilities.goodString(locale) && isLocale(locale)) {
            if (Utilities.goodString(dimensionSet)) {
                try {
                    dimensionAsset = assetFacade.filterSingleAsset(asset,
                            locale, dimensionSet);
                } catch (DimensionException e) {
                    assetLog.error(
                            "Unable to retrieve translation for Asset " + asset
                                    + " of Locale " + locale
                                    + " using DimensionSet " + dimensionSet, e);
                }
            } else {
                try {
                    dimensionAsset = assetFacade.getRelative(asset, locale);
                } catch (Exception e) {
                    assetLog.error("Unable to retrieve translation for Asset "
                            + asset + " of Locale " + locale, e);
                }
            }
        }
        // A null translation falls back to the original asset.
        return null == dimensionAsset ? asset : dimensionAsset;
    }

    private boolean isLocale(String locale) {
        // Accepts every string.
        return true;
    }

    public boolean isValid(AssetId id, Date date) {
        // The facade decides whether the id is valid for the date. It is used for referenced
        // assets in getAssetAttributeData.
        return assetFacade.isValid(id, date);
    }

}
