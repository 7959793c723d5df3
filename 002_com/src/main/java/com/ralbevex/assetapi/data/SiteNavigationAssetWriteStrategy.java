/*
 * Places a SiteNavigation asset in the site plan during a write by setting the node code, rank and
 * parent id on its site plan node. The parent comes from the SPTParent AssetId when one is given.
 * Otherwise the asset goes under the publication root of its first site.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.asset.SiteNavigationAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.util.Arrays;
import java.util.List;

/**
 * Write Strategy Implementation of SiteNavigation Asset Type
 * 
 * 
 */
public class SiteNavigationAssetWriteStrategy extends
        AbstractSpecialAssetTypeWriteStrategy {

    /**
     * The three attributes kept out of the generic write path and handled here.
     */
    private static List<String> specialAttributes = Arrays.asList("SPTParent",
            "SPTRank", "SPTNCode");

    /**
     * Constructor
     * 
     * @param ics
     *            The ICS context
     */
    public SiteNavigationAssetWriteStrategy(ICS ics) {
        super(ics);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AbstractSpecialAssetTypeWriteStrategy#_getSpecialAttributes
     * ()
     */
    @Override
    protected List<String> _getSpecialAttributes() {
        return specialAttributes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AbstractSpecialAssetTypeWriteStrategy#_populateSpecialAttributes
     * (com.zalralix.xcelerate.interfaces.IAsset,
     * com.ralbevex.assetapi.data.AssetData)
     */
    @Override
    protected void _populateSpecialAttributes(IAsset ret, AssetData data)
            throws AssetAccessException {

        // The asset must be a SiteNavigationAsset. data is used without a null check, so it must
        // not be null.
        SiteNavigationAsset siteplan = (SiteNavigationAsset) ret;

        AttributeData parentAttr = data.getAttributeData("SPTParent");
        data.getAttributeData("SPTNCode");
        AttributeData rankAttr = data.getAttributeData("SPTRank");

        SitePlanNode spn = (SitePlanNode) siteplan.GetSiteNode();
        // Without a site plan node, nothing is written.
        if (spn != null) {
            // the node code is always written as "Placed"
            String nodecode = "Placed";
            // A missing or null rank defaults to 1; otherwise the data must be an Integer, as the
            // read strategy supplies.
            Integer rank = (rankAttr != null && rankAttr.getData() != null) ? (Integer) rankAttr
                    .getData() : 1;
            spn.SetNodeCode(nodecode);
            spn.SetNodeRank(rank);
            if (parentAttr != null && parentAttr.getData() != null) {
                AssetId parentId = (AssetId) parentAttr.getData();
                // Looks up the parent's site plan node by asset type and id. If the lookup finds
                // no row, nparentid keeps whatever value it already held.
                IList ilist = SitePlanNode.Lookup(_ics, parentId.getType(),
                        parentId.getId(), null);
                if (ilist != null && ilist.hasData()) {
                    try {
                        spn.Set("nparentid", ilist.getValue("nid"));
                    } catch (NoSuchFieldException e) {
                        throw new AssetAccessException(e);
                    }
                }

            } else { // assign parent to pubroot
                // The first of the asset's site names selects the publication, whose root node
                // becomes the parent.
                String sitename = ret.getSiteNames(_ics)[0];
                Publication pub = Publication.Load(_ics, "name", sitename);
                SitePlanNode pubNode = SitePlanNode.GetPubRoot(_ics, pub
                        .GetObjectId()
                        + "");

                spn.Set("nparentid", pubNode.GetNodeId());
            }

        }

    }
}
