/*
 * Copies the SiteEntry-specific values from incoming AssetData onto a SiteEntryInstance and its
 * site catalog entry during a write. _getSpecialAttributes names the eleven attributes this class
 * handles. _populateSpecialAttributes casts the asset, then fills pagename, cs_wrapper and the
 * CSElement id on the instance. It then sets the root element, cache info, page criteria, status,
 * pagelet flag, default arguments and ACL on the entry and its page data. Any exception inside
 * that sequence is rethrown as AssetAccessException.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.asset.SiteEntryInstance;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SiteEntryWriteStrategy extends
        AbstractSpecialAssetTypeWriteStrategy {

    // special attributes for SiteEntry
    private static String acl = "acl";

    private static String sscacheinfo = "sscacheinfo";

    private static String cscacheinfo = "cscacheinfo";

    private static String pagecriteria = "pagecriteria";

    private static String csstatus = "csstatus";

    private static String defaultarguments = "defaultarguments";

    private static String pageletonly = "pageletonly";

    /**
     * Includes pagename, cselement_id, rootelement and cs_wrapper, some of which the read side
     * treats as standard attributes. It also includes acl, which the read side does not return.
     */
    private static List<String> thisSpecialAttributes = Arrays.asList(
            "pagename", "cselement_id", "rootelement", sscacheinfo,
            cscacheinfo, pagecriteria, csstatus, defaultarguments, pageletonly,
            "cs_wrapper", acl);

    /**
     * Constructor
     * 
     * @param ics
     *            The ICS context
     */
    public SiteEntryWriteStrategy(ICS ics) {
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
        return thisSpecialAttributes;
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
        // The asset must be a SiteEntryInstance. Any other type fails with a ClassCastException
        // here, before the try block, so that exception is not wrapped.
        _popuateSiteEntry((SiteEntryInstance) ret, data);
    }

    /*
     * populates the SiteEntry Attributes
     */
    private void _popuateSiteEntry(SiteEntryInstance instance, AssetData data)
            throws AssetAccessException {

        // Null data leaves the instance unchanged.
        if (null != data) {
            // pagename is required, as the fields that _populate checks (errno -10004, a missing argument)
            AttributeData pagename = data.getAttributeData("pagename");
            if (null != pagename && null == pagename.getData()) {
                _ics.SetErrno(-10004);
                throw new AssetAccessException(
                        "Field pagename is required for AssetType SiteEntry and can not be null");
            }
            try {
                // pagename, cs_wrapper and defaultarguments are read without a null check. A
                // missing one throws NullPointerException, which the catch below wraps; the other
                // attributes fall back to defaults (cselement_id, optional, is then left unset).
                String pn = (String) data.getAttributeData("pagename")
                        .getData();

                instance.setPagename(pn);

                String cs_wrapper = (String) data.getAttributeData(
                        "cs_wrapper").getData();
                instance.setCswrapper(cs_wrapper);

                AttributeData csElementId = data.getAttributeData("cselement_id");
                // The CSElement AssetId is stored as its numeric id in text form; for example, an
                // id of 1024 becomes "1024".
                if (null != csElementId && null != csElementId.getData()) {
                    instance.set("cselement_id", String.valueOf(((AssetId) csElementId
                            .getData()).getId()));
                }

                ISiteCatalogEntry entry = instance.getSiteEntry();

                String rl = "";// rootelement attribute may be absent
                if (null != data.getAttributeData("rootelement")) {
                    rl = (String) data.getAttributeData("rootelement").getData();
                }
                entry.setRootelement(rl);

                String cacheinfo = "";
                if (null != data.getAttributeData(sscacheinfo)) {
                    cacheinfo = (String) data.getAttributeData(sscacheinfo)
                            .getData();
                }
                entry.set(sscacheinfo, cacheinfo);

                // If cscacheinfo is absent, cacheinfo still holds the sscacheinfo value (or the
                // empty string), and that value is written here.
                if (null != data.getAttributeData(cscacheinfo)) {
                    cacheinfo = (String) data.getAttributeData(cscacheinfo)
                            .getData();
                }
                entry.set(cscacheinfo, cacheinfo);

                List<String> pd = Collections.emptyList();
                if (null != data.getAttributeData(pagecriteria)) {
                    pd = (List) data.getAttributeData(pagecriteria).getData();
                }
                entry.getPageData().setPageCriteria(pd);

                String css = "live"; // as a page save gives when no status is posted
                if (null != data.getAttributeData(csstatus) && null != data.getAttributeData(csstatus).getData()) {
                    css = (String) data.getAttributeData(csstatus).getData();
                }
                entry.setCsstatus(css);

                // Absent, the page is not pagelet-only (F), whatever cs_wrapper says.
                Boolean pagelet = Boolean.FALSE;
                if (null != data.getAttributeData(pageletonly)
                        && null != data.getAttributeData(pageletonly).getData()) {
                    // Parsed from the data's string form, so Boolean TRUE or the text "True" give
                    // true, and any other text gives false.
                    pagelet = Boolean.parseBoolean(data.getAttributeData(
                            pageletonly).getData().toString());
                }
                entry.getPageData().setPageletOnly(pagelet);

                Map<String, String> defaultArgs = new HashMap<String, String>();
                List<AttributeData> args = (List) data.getAttributeData(
                        defaultarguments).getDataAsList();
                // Each element is a struct whose data is a HashMap with name and value entries,
                // the shape the read side builds. A later duplicate name overwrites an earlier one
                // in defaultArgs.
                for (AttributeData arg : args) {
                    HashMap<String, AttributeData> map = (HashMap) arg
                            .getData();
                    String name = (String) map.get("name").getData();
                    String value = (String) map.get("value").getData();
                    defaultArgs.put(name, value);
                }

                entry.getPageData().setDefaultArguments(defaultArgs);

                String acls = "";
                if (null != data.getAttributeData(acl)) {
                    acls = (String) data.getAttributeData(acl).getData();
                }
                entry.setAcl(acls);
            } catch (Exception e) {
                // Wraps cast failures and missing-attribute failures alike, so callers see one
                // checked exception type.
                throw new AssetAccessException(e);
            }
        }

    }
}
