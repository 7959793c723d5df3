/*
 * Reads where a SiteNavigation asset sits in the site plan: its parent's AssetId, its rank and its
 * node code. retrieveSpecialAttributes calls _getSPT, which finds the three definitions in _def
 * and asks the asset for its parent node and its own site node. It then adds an AttributeData for
 * each value it can obtain.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.SiteNavigationAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.util.Arrays;
import java.util.List;

/**
 * Read Strategy Implementation for SiteNavigation Asset
 * 
 * 
 */
public class SiteNavigationAssetReadStrategy extends
        AbstractSpecialAssetReadStrategy implements AssetDataReadStrategy {

    /**
     * The names passed to the base constructor; one method reads all three together.
     */
    private static List<String> thisSpecialAttributes = Arrays.asList(
            "SPTParent", "SPTRank", "SPTNCode");

    /**
     * Constructor
     * 
     * @param ics
     *            The ICS Context
     */
    public SiteNavigationAssetReadStrategy(ICS ics) {

        super(ics, "SiteNavigation", thisSpecialAttributes);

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

        // Only SPTParent triggers the read, which then adds all three attributes. A list that
        // names SPTRank or SPTNCode without SPTParent gets none of them, and a null list means all
        // of them.
        if (null == attributeNames || attributeNames.contains("SPTParent"))
            _getSPT(data, asset);

    }

    /*
     * Returns the parent of this SiteNavigation Asset, Node Code and Node Rank
     */
    private void _getSPT(MutableAssetData data, IAsset asset) {

        SiteNavigationAsset siteplan = null;
        // Any other asset type adds nothing.
        if (asset instanceof SiteNavigationAsset) {
            siteplan = (SiteNavigationAsset) asset;
            // All three definitions are looked up first, even when the node data later turns out
            // to be missing.
            AttributeDef aDef = _findAttributeDef("SiteNavigation",
                    _def.getAttributeDefs(), "SPTParent");
            AttributeDef rankDef = _findAttributeDef("SiteNavigation",
                    _def.getAttributeDefs(), "SPTRank");
            AttributeDef ncDef = _findAttributeDef("SiteNavigation",
                    _def.getAttributeDefs(), "SPTNCode");

            // Uses the shared ICS context. When there is no parent node, SPTParent is left out.
            ISitePlan parentNode = siteplan.GetParent(_ics);
            if (parentNode != null) {
                String pageType = parentNode.GetObjectType();
                Long pageId = parentNode.GetObjectId();
                // The parent's object type and id form its AssetId; for example, type Page with id
                // 1024 gives Page:1024.
                AssetId parentId = new AssetIdImpl(pageType, pageId);
                AttributeData attr = new AttributeDataImpl(aDef,// AttributeDef
                                                                // of this
                                                                // AttributeData
                        aDef.getName(), // attribute name can be any thing
                        aDef.getType(), // attribute type, not important here
                        parentId); // attribute data : AssetId
                data.addAttributeData(attr);
            }

            // Rank and node code come from the asset's own site plan node, not from the parent's.
            // With no node, both are left out.
            SitePlanNode spn = (SitePlanNode) siteplan.GetSiteNode();
            if (spn != null) {
                // The rank stays an Integer, the type that the write strategy casts SPTRank back
                // to.
                Integer rankInt = spn.GetNodeRank();
                String ncode = spn.GetNodeCode();

                AttributeData rank = new AttributeDataImpl(rankDef,// AttributeDef
                                                                   // of this
                        // AttributeData
                        rankDef.getName(), // attribute name can be any thing
                        rankDef.getType(), // attribute type, not important here
                        rankInt); // attribute data : value
                data.addAttributeData(rank);

                AttributeData nodecode = new AttributeDataImpl(ncDef,// AttributeDef
                                                                     // of this
                        // AttributeData
                        ncDef.getName(), // attribute name can be any thing
                        ncDef.getType(), // attribute type, not important here
                        ncode); // attribute data : value
                data.addAttributeData(nodecode);
            }

        }
    }

}
