/*
 * Reads the attributes of a SiteEntry asset that live on its site catalog entry and page data, and
 * adds each one to a MutableAssetData as an AttributeData. retrieveSpecialAttributes calls one
 * private getter for each requested name, or calls all nine when no names are given. Every getter
 * checks that the asset is a SiteEntryInstance and finds the attribute's definition in the
 * inherited _def through _findAttributeDef. It then reads the value and wraps it with that
 * definition's name and type. allStandardAttributes reports whether a request needs nothing beyond
 * the basic and SiteEntry standard attributes.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.SiteEntryInstance;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SiteEntryReadStrategy extends AbstractSpecialAssetReadStrategy
        implements AssetDataReadStrategy {

    // special attributes for SiteEntry
    private static String pagename = "pagename";

    private static String cselement_id = "cselement_id";

    private static String rootelement = "rootelement";

    private static String sscacheinfo = "sscacheinfo";

    private static String cscacheinfo = "cscacheinfo";

    private static String pagecriteria = "pagecriteria";

    private static String csstatus = "csstatus";

    private static String defaultarguments = "defaultarguments";

    private static String pageletonly = "pageletonly";

    /**
     * The nine names passed to the base constructor. Each is both the key used with
     * _findAttributeDef in the SiteEntry definition and the name matched against the requested
     * attributes.
     */
    private static List<String> thisSpecialAttributes = Arrays.asList(
            pagename, cselement_id, rootelement, sscacheinfo, cscacheinfo,
            pagecriteria, csstatus, defaultarguments, pageletonly);

    /**
     * SiteEntry attributes beyond the basic set. cs_wrapper is listed here, but no getter in this
     * class reads it.
     */
    public static List<String> SiteEntryStandardAttributes = Arrays.asList(
            "cselement_id", "cs_wrapper");

    /**
     * Union of the basic standard attributes and the SiteEntry ones, filled once by the static
     * block below. A name present in both lists appears twice, which does not change the result of
     * containsAll.
     */
    public static List<String> allSiteEntryStandardAttributes = new ArrayList<String>();

    static {
        // Runs once at class initialisation, after the field above has been assigned, because
        // static initialisers run in textual order. The basic names go in first.
        allSiteEntryStandardAttributes
                .addAll(BasicAssetDataReadStrategy.basicStandAttributes);
        allSiteEntryStandardAttributes.addAll(SiteEntryStandardAttributes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AbstractSpecialAssetReadStrategy#allStandardAttributes
     * (java.util.List)
     */
    @Override
    protected boolean allStandardAttributes(List<String> attributeNames) {

        // A null name list means no restriction and gives true. An empty list also gives true,
        // because containsAll of nothing holds. For example, [cselement_id, cs_wrapper] gives
        // true, since both are in the SiteEntry list that the union includes.
        boolean ret = true;

        if (null != attributeNames) {
            ret = allSiteEntryStandardAttributes.containsAll(attributeNames);
        }

        return ret;
    }

    /**
     * Constructor
     * 
     * @param ics
     *            The ICS context
     */
    public SiteEntryReadStrategy(ICS ics) {
        super(ics, "SiteEntry", thisSpecialAttributes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AbstractSpecialAssetReadStrategy#retrieveSpecialAttributes
     * (com.ralbevex.assetapi.data.MutableAssetData,
     * com.zalralix.xcelerate.interfaces.IAsset, java.util.List)
     */
    @Override
    protected void retrieveSpecialAttributes(MutableAssetData data,
            IAsset asset, List<String> attributeNames) {

        // no parameter attribute, get all the special attributes.
        if (null == attributeNames) {
            _getAllSpecialAttributes(data, asset);
            return;
        }

        // Each name is tested on its own, so the order and any duplicates in attributeNames make
        // no difference. Names outside the nine are ignored here.
        if (attributeNames.contains(pagename)) {
            _getPagename(data, asset);
        }
        if (attributeNames.contains(cselement_id)) {
            _getCSElementID(data, asset);
        }

        if (attributeNames.contains(rootelement)) {
            _getRootelement(data, asset);
        }

        if (attributeNames.contains(sscacheinfo)) {
            _getSscacheinfo(data, asset);
        }

        if (attributeNames.contains(cscacheinfo)) {
            _getCscacheinfo(data, asset);
        }

        if (attributeNames.contains(pagecriteria)) {
            _getPagecriteria(data, asset);
        }

        if (attributeNames.contains(csstatus)) {
            _getCsstatus(data, asset);
        }

        if (attributeNames.contains(defaultarguments)) {
            _getDefaultarguments(data, asset);
        }

        if (attributeNames.contains(pageletonly)) {
            _getPageletonly(data, asset);
        }

    }

    /*
     * retrieves pageletonly attribute
     */
    private void _getPageletonly(MutableAssetData data, IAsset asset) {

        // Only a SiteEntryInstance has a site catalog entry, so any other asset adds nothing. The
        // same guard opens every getter below.
        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            // Page data may be null. Each getter that reads from it substitutes a default value
            // when it is null.
            PageData pagedata = siteEntry.getPageData();

            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), pageletonly);

            // False when the entry has no page data, otherwise the page data's flag. The Boolean
            // is stored as the string "true" or "false".
            Boolean value = (null != pagedata && pagedata.isPageletOnly());
            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value.toString()); // attribute data : value

            // Added to the same MutableAssetData that retrieveSpecialAttributes received, so all
            // the getters build up a single result.
            data.addAttributeData(attr);
        }

    }

    /*
     * retrieves Default Arguments attribute
     */
    private void _getDefaultarguments(MutableAssetData data, IAsset asset) {

        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            PageData pagedata = siteEntry.getPageData();

            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), defaultarguments);

            // Holds one struct AttributeData per default argument. It stays empty when there is no
            // page data, and the attribute is still added, with an empty list.
            List<AttributeData> dataList = new ArrayList<AttributeData>();
            AttributeDef argDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), defaultarguments);
            // The defaultarguments definition carries a nested struct definition under
            // DefaultArguments. That struct's properties hold the name and value field
            // definitions, and all three lookups expect these entries to be present.
            AttributeDef structArgsDef = (AttributeDef) argDef.getProperties()
                    .getDataMap().get("DefaultArguments");

            AttributeDef nameDef = (AttributeDef) structArgsDef.getProperties()
                    .getDataMap().get("name");
            AttributeDef valuesDef = (AttributeDef) structArgsDef
                    .getProperties().getDataMap().get("value");

            if (null != pagedata) {

                Map mapData = pagedata.getDefaultArguments();

                Set keys = mapData.keySet();

                // For example, a default map {a=1, b=2} yields two structs. Each struct is a map
                // from the name and value field names to AttributeData holding the key and its
                // mapped value. The iteration order follows the page data's map.
                for (Object key : keys) {
                    Map<String, AttributeData> valuesStrcutData = new HashMap<String, AttributeData>();

                    AttributeData name = new AttributeDataImpl(nameDef,
                            nameDef.getName(), nameDef.getType(), key);
                    AttributeData value = new AttributeDataImpl(valuesDef,
                            valuesDef.getName(), valuesDef.getType(),
                            mapData.get(key));

                    valuesStrcutData.put(nameDef.getName(), name);
                    valuesStrcutData.put(valuesDef.getName(), value);

                    dataList.add(new AttributeDataImpl(structArgsDef,
                            structArgsDef.getName(), structArgsDef.getType(),
                            valuesStrcutData));
                }

            }

            // The outer attribute uses the defaultarguments definition and carries the whole list
            // of structs as its data.
            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    dataList); // attribute data : value

            data.addAttributeData(attr);
        }

    }

    /*
     * retrieves CSStatus attribute
     */
    private void _getCsstatus(MutableAssetData data, IAsset asset) {
        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            PageData pagedata = siteEntry.getPageData();

            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), csstatus);

            // Missing page data is reported as an empty status rather than null.
            String value = (null == pagedata) ? "" : pagedata.getStatus();
            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }

    }

    /*
     * retrieves pagecriteria
     */
    private void _getPagecriteria(MutableAssetData data, IAsset asset) {
        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            PageData pagedata = siteEntry.getPageData();

            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), pagecriteria);

            // Missing page data yields an empty, immutable list rather than null.
            List value = (null == pagedata) ? Collections.EMPTY_LIST
                    : pagedata.getPageCriteria();
            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }
    }

    /*
     * retrieves cscacheinfo attribute
     */
    private void _getCscacheinfo(MutableAssetData data, IAsset asset) {
        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            PageData pagedata = siteEntry.getPageData();

            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), cscacheinfo);

            // The cache info object is stored in its string form, or as an empty string when there
            // is no page data.
            String value = (null == pagedata) ? "" : pagedata.getCSCacheInfo()
                    .toString();
            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }

    }

    /*
     * retrieves sscacheinfo attribute
     */
    private void _getSscacheinfo(MutableAssetData data, IAsset asset) {
        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            PageData pagedata = siteEntry.getPageData();

            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), sscacheinfo);

            // As with cscacheinfo, the value is stored in its toString form and is empty when the
            // page data is missing.
            String value = (null == pagedata) ? "" : pagedata.getSSCacheInfo()
                    .toString();

            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }
    }

    /*
     * retrieves rootelement attribute
     */
    private void _getRootelement(MutableAssetData data, IAsset asset) {
        SiteEntryInstance sInstance = null;
        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            // Read straight from the catalog entry, so unlike the page-data attributes it does not
            // depend on getPageData.
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",
                    _def.getAttributeDefs(), rootelement);

            String value = siteEntry.getRootelement();
            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }

    }

    /*
     * retrieves all the special attributes.
     */
    private void _getAllSpecialAttributes(MutableAssetData data, IAsset asset) {
        // Calls the same nine getters in the same order as the filtered path in
        // retrieveSpecialAttributes. Each one adds its attribute only for a SiteEntryInstance.
        _getPagename(data, asset);
        _getCSElementID(data, asset);
        _getRootelement(data, asset);
        _getSscacheinfo(data, asset);
        _getCscacheinfo(data, asset);
        _getPagecriteria(data, asset);
        _getCsstatus(data, asset);
        _getDefaultarguments(data, asset);
        _getPageletonly(data, asset);

    }

    // retrieves the page name
    private void _getPagename(MutableAssetData data, IAsset asset) {

        SiteEntryInstance sInstance = null;

        if (asset instanceof SiteEntryInstance) {

            sInstance = (SiteEntryInstance) asset;
            ISiteCatalogEntry siteEntry = sInstance.getSiteEntry();
            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",// Asset
                                                                     // Type
                    _def.getAttributeDefs(), // AttributeDef
                    pagename); // attribute name
            // Taken from the catalog entry rather than the page data, and passed to
            // AttributeDataImpl unchanged even if it is null.
            String value = siteEntry.getPagename();

            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }

    }

    /*
     * retrieves CS Element ID
     */
    private void _getCSElementID(MutableAssetData data, IAsset asset) {
        if (asset instanceof SiteEntryInstance) {
            AttributeDef pagenameDef = _findAttributeDef("SiteEntry",// Asset
                    // Type
                    _def.getAttributeDefs(), // AttributeDef
                    cselement_id); // attribute name
            AssetId value = null;
            // Read from the asset's own cselement_id field, not from the catalog entry, and turned
            // into an AssetId of type CSElement. For example, "1024" gives CSElement 1024.
            String id = asset.Get(cselement_id);
            if (null != id) {
                // A non-numeric or out-of-range id leaves value null, as a missing field does. The
                // attribute is still added, with null data.
                try {
                    value = new AssetIdImpl("CSElement", Long.parseLong(id));
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }

            AttributeData attr = new AttributeDataImpl(
                    pagenameDef,// AttributeDef of this AttributeData
                    pagenameDef.getName(), // attribute name can be any thing
                    pagenameDef.getType(), // attribute type, not important here
                    value); // attribute data : value

            data.addAttributeData(attr);
        }

    }
}
