/*
 * Wraps another Serializer so that each resource it serializes also carries a list of what that
 * resource depends on, written as XML into one extra Storable. execute runs the wrapped serializer
 * first, then _ensureDeps works out the dependencies by branching on the resource type, and
 * _getDependencyStorable writes the result with XStream. The branches read the live ICS taken from
 * the wrapped serializer's Context and turn every referenced asset, asset type, element or filter
 * into a DependencyImpl. Each one carries a uid from IdMappingFacilitator. The Context is never
 * stored here: setContext and getContext pass straight through, so the inner serializer must have
 * a context before execute runs.
 */
package com.ralbevex.realtime.packager;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.FilterDependencies;
import com.zalralix.gator.flexfilters.FlexFilterInstance;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;
import com.zalralix.gator.page.Page;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.DependentAsset;
import com.zalralix.xcelerate.asset.SiteNavigationAsset;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.site.Publication;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ralbevex.util.XStreamUtil;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decorator over a Serializer: the storables come from the wrapped instance and this class only
 * appends the dependency record, holding no state of its own beyond that reference.
 */
public class SerializerDependencyFilter implements Serializer {

    /**
     * Used only to warn when a Slots context names an asset type or asset that cannot be found.
     */
    private static final Log log = LogFactory.getLog("oracle.wcsites.csdt");

    /**
     * The wrapped serializer; it both produces the main storables and owns the Context from which
     * the ICS is obtained, so it must be non-null before any call.
     */
    private Serializer inner;

    public SerializerDependencyFilter(Serializer ser) {
        this.inner = ser;
    }

    /**
     * The inner storables come first and the dependency storable is always the last element; if
     * the inner serializer throws, no dependencies are computed at all.
     */
    public List<Storable> execute(ResourceData res) throws DataException {

        List<Storable> ret = new ArrayList<Storable>();
        ret.addAll(inner.execute(res));
        Storable s = _getDependencyStorable(res);
        ret.add(s);
        return ret;
    }

    /**
     * Has a side effect on res: _ensureDeps replaces its dependency collection before it is
     * written out, so the record always matches the dependencies computed in this call.
     */
    private Storable _getDependencyStorable(ResourceData res) throws DataException {
        // make sure we have the deps populated
        _ensureDeps(res);
        // now write them out to a storable 

        Storable s = new StorableImpl();
        // The "_storable_type" property set to "deps" is what marks this storable apart from the
        // inner serializer's output, while its type mirrors the resource type string.
        s.getProperties().put("_storable_type", "deps");
        s.setType(res.getType().toString());

        OutputStream depOs = null;
        try {

            XStream xstream = XStreamUtil.getInstance();
            // XStream refuses unknown types unless allowed; this wildcard admits the
            // DependencyImpl class in this package, and the alias writes each entry as a short
            // "dependency" element instead of the full class name.
            xstream.allowTypesByWildcard(new String[] { "com.ralbevex.realtime.packager.**" });
            xstream.alias("dependency", DependencyImpl.class);

            HierarchicalStreamDriver driver = new DomDriver();
            depOs = s.getOutputStream();
            HierarchicalStreamWriter writer = driver.createWriter(depOs);
            // The object stream wraps everything it writes in a root element named "dependencies".
            ObjectOutputStream os = xstream.createObjectOutputStream(writer, "dependencies");
            os.writeObject(res.getDependencies());
            os.flush();
            // Closing the object stream ends the XML root; the finally block then closes the
            // storable's stream quietly, so a second close or a close failure is ignored.
            os.close();

        } catch (IOException e) {
            // I/O failures become unchecked, so callers see a RuntimeException here rather than a
            // DataException.
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(depOs);
        }
        return s;
    }

    /**
     * Compute dependencies
     * 
     * @param res
     * @throws DataException
     */
    private void _ensureDeps(ResourceData res) throws DataException {
        // The ICS comes from the wrapped serializer's context, so setContext must have been called
        // before execute.
        ICS ics = Util.getICS(inner.getContext());
        ResourceType resType = res.getType();
        IdMappingFacilitator idMapper = new IdMappingFacilitator();
        // A LinkedHashSet keeps the order in which dependencies are found, which is the order of
        // the XML, and drops repeats as DependencyImpl equality defines them.
        Collection<Dependency> dependencies = new LinkedHashSet<Dependency>();
        try {
            // Only asset data, asset types, tree tabs, start menus and sites produce entries; any
            // other resource type still gets an empty dependency set written out.
            if (ResourceType.ASSETDATA.equals(resType))
            {
                boolean foundSelf = false;
                IAsset asset = null;
                AssetId aid = (AssetId) res.getResourceId();
                // The asset is loaded by id and then overwritten with the in-memory AssetData, so
                // the publish dependencies read below reflect the data being serialized rather
                // than only what is stored.
                asset = Asset.CreateIAsset(ics, aid.getType(), Long.valueOf(aid.getId()));
                AssetData assetData = (AssetData) res.getData();
                try {
	                // Assets whose status attribute is "VO" skip population and keep the loaded
	                // state.
	                AssetDataWriteStrategy strategy = AssetDataStrategyFactory.getWriteStrategy(ics, aid.getType(), AssetUtil.isFlexAsset(ics, aid.getType()));
	                // VO assets are not populated
	                if (!"VO".equals(((AttributeData)assetData.getAttributeData("status")).getData()))
	                	strategy.populateInstance(asset, assetData, false, false);
                } catch (com.ralbevex.assetapi.common.AssetAccessException e) {
                	// Asset API failures are rethrown as DataException, bypassing the broader
                	// wrapping below.
                	throw new DataException(e);
                }
                if (null != asset ) {

                    // getPubDeps leaves its result in an ICS list under the given name, which is
                    // read back on the next line; rows are 1-based, hence the loop from 1 to
                    // numRows.
                    asset.getPubDeps(ics, "__14deplist_", 0);
                    IList depList = ics.GetList("__14deplist_");
                    for (int j = 1; depList != null && j <= depList.numRows(); j++) {
                        depList.moveTo(j);
                        String assettype = depList.getValue("otype");
                        Long id = Long.parseLong(depList.getValue("oid"));
                        String depType = depList.getValue("deptype");
                        String version = depList.getValue("oversion");
                        String updateddate = null;
                        // Only rows whose deptype is "V" get their updated date looked up; all
                        // other rows store null.
                        if ("V".equalsIgnoreCase(depType)) {
                            updateddate = _getAssetUpdateddate(ics, assettype, id);
                        }
                        String uid = idMapper.getUidFor(ics, new AssetIdImpl(assettype, id), ResourceType.ASSETDATA);
                        // A blank oversion becomes a null version, otherwise it is parsed, e.g.
                        // "3" gives 3.
                        dependencies.add(new DependencyImpl(depType, assettype, String.valueOf(id), Utilities
                                .goodString(version) ? Integer.parseInt(version) : null, updateddate, uid));
                        // The self check compares ids only, not types, and any matching row is
                        // enough.
                        foundSelf |= id.equals(asset.GetObjectId());
                    }
                    
                    // Guarantees the asset itself is always in its own list, as an "N" entry with
                    // no version or date, even when getPubDeps did not report it.
                    if (!foundSelf) {
                        String type = asset.getAssetType(ics).getStorageName();
                        Long id = asset.GetObjectId();

                        String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id), ResourceType.ASSETDATA);

                        dependencies.add(new DependencyImpl("N", type, String.valueOf(id), null, null, uid));
                    }

                    // Only non-flex assets are searched for rule map attributes; each mapping
                    // entry is a map whose "type" decides whether it names an asset.
                    if(!AssetUtil.isFlexAsset(ics, assetData.getAssetId().getType())) {
                        final String[] rulemapAttrNames = {"discrulesetmap", "rulesetmap", "rulesetmap","selrulesetmap"};
                        for (String name : rulemapAttrNames) {
                            AttributeData attrData = (AttributeData) assetData.getAttributeData(name, true);
                            if (null != attrData) {
                                @SuppressWarnings("unchecked")
                                List<AttributeData> structureMapping = (List<AttributeData>) attrData.getDataAsList();
                                if (null != structureMapping) {
                                    for (AttributeData mappingData : structureMapping) {
                                        @SuppressWarnings("unchecked")
                                        Map<String, AttributeData> m = (Map<String, AttributeData>) mappingData.getData();
                                        String type = (String) m.get("type").getData();
                                        if ("asset".equals(type)) {
                                            // The "asset" value is "type:id" split on the colon,
                                            // e.g. "Page:1234" gives type "Page" and id "1234"; a
                                            // value without a colon would fail on the index.
                                            String visAssetId[] = String.valueOf(m.get("asset").getData()).split(":");
                                            String uid = idMapper.getUidFor(ics,
                                                    new AssetIdImpl(visAssetId[0], Long.parseLong(visAssetId[1])),
                                                    ResourceType.ASSETDATA);
                                            dependencies.add(new DependencyImpl("E", visAssetId[0], visAssetId[1], null,
                                                    null, uid));

                                        }
                                    }
                                }
                            }

                        }
                    }
                    
                    // The asset's own type becomes a dependency unless it is blank or one of the
                    // standard types.
                    String assettype = asset.getAssetType(ics).getStorageName();
                    _addAssetTypeDep(ics, dependencies, assettype, idMapper);
                    // A Template also depends on its subtype, added through the same asset-type
                    // rule.
                    if ("Template".equalsIgnoreCase(assettype)) {
                        String subtype = asset.getSubtype(ics);
                        _addAssetTypeDep(ics, dependencies, subtype, idMapper);
                    } else if (AssetUtil.isFlexFilter(ics, assettype)) {
                        // A flex filter records its "class" value as a flex filter resource, plus
                        // every asset its filter settings reach.
                        String id = asset.Get("class");
                        dependencies.add(new DependencyImpl("E", "@" + ResourceType.FLEX_FILTER.toString(), id, null,
                                null, idMapper.getUidFor(ics, id, ResourceType.FLEX_FILTER)));
                        _addFilterAttributeDep(ics, dependencies, assettype, idMapper, (FlexFilterInstance) asset);
                    } else if ("AttrTypes".equalsIgnoreCase(assettype)) {
                                                // The attribute type's name is loaded from stored
                                                // data and matched against ElementCatalog paths
                                                // under the attribute types folder.
                                                AssetId id = (AssetId) res.getResourceId();
                        String attrtypename = (String) Util.loadAssetData(this.getContext(), id).getAttributeData(
                                "name").getData();
                        String query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Gator/AttributeTypes/%"
                                + _escapeSql(attrtypename) + "%'";
                        _addElementCatalogDeps(ics, query, dependencies);
                        // The query is repeated with the name upper-cased so elements using that
                        // form are also found; matches from both passes collapse in the set.
                        query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Gator/AttributeTypes/%"
                                + _escapeSql(attrtypename.toUpperCase()) + "%'";
                        _addElementCatalogDeps(ics, query, dependencies);

                    } else if ("Page".equalsIgnoreCase(assettype)) {
                        ((Page) asset).ReadNode(ics);
                        ISitePlan parentNode = ((Page) asset).GetParent(ics);
                        if (parentNode != null) {
                            String type = parentNode.GetObjectType();
                            Long id = parentNode.GetObjectId();
                            String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id), ResourceType.ASSETDATA);
                            // A parent that is a SiteNavigation asset is an "E" dependency, any
                            // other parent an "N".
                            String deptype = "N";
                            if ("SiteNavigation".equalsIgnoreCase(type)) {
                                deptype = "E";
                            }
                            dependencies.add(new DependencyImpl(deptype, type, String.valueOf(id), null, null, uid));
                        }

                    } else if ("SiteNavigation".equalsIgnoreCase(assettype)) {
                        ((SiteNavigationAsset) asset).ReadNode(ics);
                        ISitePlan parentNode = ((SiteNavigationAsset) asset).GetParent(ics);
                        if (parentNode != null) {
                            String pageType = parentNode.GetObjectType();
                            Long pageId = parentNode.GetObjectId();
                            String uid = idMapper.getUidFor(ics, new AssetIdImpl(pageType, pageId),
                                    ResourceType.ASSETDATA);
                            dependencies
                                    .add(new DependencyImpl("N", pageType, String.valueOf(pageId), null, null, uid));
                        }
                        String[] groupsids = null;
                        // devicegroups is a semicolon-separated id list and empty parts are
                        // skipped, e.g. "12;;34" yields DeviceGroup 12 and 34.
                        String devicegroups = (String) assetData.getAttributeData("devicegroups").getData();
                        if (devicegroups != null) {
                            groupsids = devicegroups.split(";");
                        }
                        if (groupsids != null) {
                            Long gid;
                            String uid;
                            for (String id : groupsids) {
                                if (Utilities.goodString(id)) {
                                    gid = new Long(id);
                                    uid = idMapper.getUidFor(ics, new AssetIdImpl("DeviceGroup", gid),
                                            ResourceType.ASSETDATA);
                                    dependencies.add(new DependencyImpl("E", "DeviceGroup", String.valueOf(gid), null,
                                            null, uid));
                                }
                            }
                        }
                    } else if ("Segments".equals(assettype)) {
                        String rulesetxml = (String) assetData.getAttributeData("ruleset", true).getData();
                        // The ruleset XML is scanned for "fld_" followed by exactly thirteen
                        // digits, and the digits are taken as an HFields id, e.g.
                        // "fld_1234567890123" gives HFields 1234567890123.
                        String regexToFindIds = "fld_\\d{13}";
                        Pattern pattern = Pattern.compile(regexToFindIds);
                        Matcher matcher = pattern.matcher(rulesetxml);
                        while(matcher.find()){
                            String origString = matcher.group();
                            String fldIdStr = origString.substring("fld_".length());
                            long fldId = Long.parseLong(fldIdStr);
                            String uid = idMapper.getUidFor(ics, new AssetIdImpl("HFields", fldId), ResourceType.ASSETDATA);
                            dependencies.add(new DependencyImpl("E", "HFields", fldIdStr, null, null, uid));
                        }

                    } else if ("Slots".equals(assettype)) {

                        // context
                        String context = ((String) assetData.getAttributeData("context").getData());
                        // Matches "type:id" tokens in the context where the type has no colon or
                        // semicolon and the id has thirteen digits; each match is split on the
                        // colon into type and id.
                        String regexToFindIds = "[^:;]*:\\d{13}";
                        Pattern pattern = Pattern.compile(regexToFindIds);
                        Matcher matcher = pattern.matcher(context);
                        while(matcher.find()){
                            String origAssetID = matcher.group();

                            String[] assetid = origAssetID.split(":");
                            long id = Long.parseLong(assetid[1]);
                            String type = assetid[0];
                            // Entries whose type is not registered or whose asset is missing are
                            // logged and skipped, so one bad reference does not fail the whole
                            // resource.
                            if (AssetType.Load(ics, type) == null || !AssetUtil.assetExists(ics, type, id)) {
                                log.warn("Cannot locate asset " + type + ":" + id
                                    + ". Will not parse Slots asset context to retrieve dependencies.");
                                continue;
                            }
                            String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id),
                                ResourceType.ASSETDATA);
                            dependencies.add(new DependencyImpl("E", assetid[0], assetid[1], null, null, uid));
                        }

                        // primaryassetid,primaryassettype
                        String primaryassetId = String.valueOf((Object) assetData.getAttributeData("primaryassetid")
                                .getData());
                        String primaryassetType = String.valueOf((Object) assetData
                                .getAttributeData("primaryassettype").getData());
                        if (Utilities.goodString(primaryassetId) && Utilities.goodString(primaryassetType)) {
                            String uid = idMapper.getUidFor(ics,
                                    new AssetIdImpl(primaryassetType, new Long(primaryassetId)),
                                    ResourceType.ASSETDATA);
                            dependencies.add(new DependencyImpl("E", primaryassetType, primaryassetId, null, null, uid));
                        }
                    } else if ("Device".equals(assettype)) {
                        // ownerid is read as a DeviceGroup id; it is added only when that type is
                        // registered and the asset exists, and a non-numeric value makes parseLong
                        // throw.
                        String ownerid = String.valueOf((Object) assetData.getAttributeData("ownerid").getData());
                        if (ownerid != null) {
                            String type = "DeviceGroup";
                            Long id = Long.parseLong(ownerid);

                            if (AssetType.Load(ics, type) != null && AssetUtil.assetExists(ics, type, id)) {
                                String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id), ResourceType.ASSETDATA);
                                dependencies.add(new DependencyImpl("E", type, ownerid, null, null, uid));
                            }
                        }
                    }
                }
            } else {
                // An asset type depends on itself, on every type its descriptor lists, and on the
                // ElementCatalog entries under its own AssetType folder.
                if (ResourceType.ASSET_TYPE.equals(resType)) {
                    IAssetTypeDescriptor descriptor = ((AssetTypeWrapper) res.getData()).getAssettypeDescriptor();
                    String assettype = descriptor.getAssetType();
                    _addAssetTypeDep(ics, dependencies, assettype, idMapper);
                    for (String d : descriptor.getDependencies()) {
                        _addAssetTypeDep(ics, dependencies, d, idMapper);
                    }
                    String query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Xcelerate/AssetType/"
                            + _escapeSql(assettype) + "/%'";
                    _addElementCatalogDeps(ics, query, dependencies);

                } else if (ResourceType.TREETAB.equals(resType)) {
                    // Each section with a populate URL depends on that ElementCatalog entry, and
                    // the URL serves as both its id and its uid.
                    ITreeTab tt = (ITreeTab) res.getData();
                    for (ISection sect : tt.getSections().getAll()) {
                        String popUrl = sect.getPopulateURL();
                        if (Utilities.goodString(popUrl)) {
                            dependencies.add(new DependencyImpl("E", "@" + ResourceType.ELEMENTCATALOG.toString(),
                                    popUrl, null, null, popUrl));
                        }
                    }
                } else if (ResourceType.STARTMENU.equals(resType)) {

                    // Only the argument named "Dimension" is read; it holds comma-separated
                    // Dimension ids.
                    IStartMenuItem startmenu = (IStartMenuItem) res.getData();
                    IArgumentList args = startmenu.getArguments();

                    if(args != null){

	                    String dimensionAssetType = "Dimension";

	                    IArgument arg = args.get(dimensionAssetType);
	                    if (arg != null){
	                    	String dimensionAssetStringIds = arg.getValue();
	                    	String [] dimensionAssetIds = dimensionAssetStringIds.split(",");
	                    	// Each id is trimmed and parsed, and values that are not numbers are
	                    	// skipped, e.g. "5, 7,x" yields Dimension 5 and 7.
	                    	for (String dimensionAssetStringId: dimensionAssetIds){
	                    		if (Utilities.goodString(dimensionAssetStringId)){
	                    			dimensionAssetStringId = dimensionAssetStringId.trim();
	                    			try {
	                    				Long dimensionAssetLongId = Long.valueOf(dimensionAssetStringId);
	                    				AssetId dimensionAssetId = new AssetIdImpl(dimensionAssetType, dimensionAssetLongId);
	        							String uid = idMapper.getUidFor(ics, dimensionAssetId, ResourceType.ASSETDATA);
	        							dependencies.add(new DependencyImpl("E", dimensionAssetType, dimensionAssetStringId, null, null, uid));
	                    			}
	                    			catch(NumberFormatException e){
	                    				continue;
	                    			}
	                    		}
	                    	}
	                    }
                    }

                } else if (ResourceType.SITE.equals(resType)) {
                    // A site depends only on its wrapper asset, whose stored string AssetUtil
                    // turns into an AssetId.
                    Publication site = (Publication) res.getData();
                    String wrapperAsset = site.Get("cs_wrapperasset");
                    if (Utilities.goodString(wrapperAsset)) {
                        AssetId wrapperAssetId = (AssetId) AssetUtil.toAssetId(wrapperAsset);
                        String uid = idMapper.getUidFor(ics, wrapperAssetId, ResourceType.ASSETDATA);
                        dependencies.add(new DependencyImpl("E", wrapperAssetId.getType(), String.valueOf(wrapperAssetId.getId()), null, null,
                                uid));
                    }
                }
            }
            // The set is stored only after every branch succeeds; any failure is wrapped in a
            // DataException and this call leaves res without a new set.
            res.setDependencies(dependencies);
        } catch (Exception e) {
            throw new DataException(e);
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String _escapeSql(String value) {
        // e.g. "O'Brien" becomes "O''Brien"; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Each element name found by the query is looked up in CSElement by rootelement. When a row
     * exists, the dependency is that CSElement with its id and fw_uid. Otherwise it is the
     * ElementCatalog entry itself, using the name as its uid. Lookup failures become
     * RuntimeException.
     */
    private void _addElementCatalogDeps(ICS ics, String query, Collection dependencies) {
        IList elements = ics.SQL("ElementCatalog", query, null, -1, true, true, new StringBuffer());
        int idx = 0;
        int numRows = elements.numRows();
        // The loop runs once per row that the query reported, so an empty result adds nothing.
        while (idx < numRows) {
            try {
                String e = elements.getValue("elementname");
                IList cselements = ics.SQL("CSElement",
                        "select id,fw_uid from CSElement where rootelement='" + _escapeSql(e) + "'", null, -1, true,
                        new StringBuffer());
                if (null != cselements && cselements.hasData()) {
                    dependencies.add(new DependencyImpl("E", "CSElement", String.valueOf(cselements.getValue("id")),
                            null, null, cselements.getValue("fw_uid")));
                } else {
                    dependencies.add(new DependencyImpl("E", "@" + ResourceType.ELEMENTCATALOG.toString(), e, null,
                            null, e));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            idx++;
            elements.moveToRow(1, 0);
        }
    }

    /**
     * Blank names and names in the standard asset type set are skipped, so only custom types
     * become "@"-prefixed asset type dependencies, with their uid resolved by name.
     */
    private void _addAssetTypeDep(ICS ics, Collection dependencies, String assettype, IdMappingFacilitator idMapper)
            throws DataException, AssetAccessException {
        if (Utilities.goodString(assettype)
                && !IdMappingFacilitator.standardAssetTypes.contains(assettype)) {
            dependencies.add(new DependencyImpl("E", "@" + ResourceType.ASSET_TYPE.toString(), (String) assettype,
                    null, null, idMapper.getUidFor(ics, (String) assettype, ResourceType.ASSET_TYPE)));
        }
    }

    /**
     * Finds the flex asset types and then the flex group types that use this filter's attribute
     * type. It asks the filter for its dependencies against each, collecting them in one shared
     * AssetList. Each collected asset then becomes a dependency, keeping its own deptype and
     * version, plus the updated date for "V" entries.
     */
    private void _addFilterAttributeDep(ICS ics, Collection dependencies, String filter_assettype,
            IdMappingFacilitator idMapper, FlexFilterInstance asset) throws AssetException, NoSuchFieldException,
            DataException {

        AssetList alist = new AssetList(ics);
        IFlexFilterTypeManager ifftm = FlexTypeManagerFactory.getFlexFilterTypeManager(ics);
        IFlexAssetTypeManager ifatm = FlexTypeManagerFactory.getFlexAssetTypeManager(ics);
        IList x = ifatm.getAllOfAttrType(ifftm.getAttributeType(filter_assettype));

        asset.getFilterDeps(ics, x.getValue("assettype"), x.getValue("grouptype"), new FilterDependencies(ics, alist));

        IFlexGroupTypeManager ifgtm = FlexTypeManagerFactory.getFlexGroupTypeManager(ics);
        x = ifgtm.getAllOfAttrType(ifftm.getAttributeType(filter_assettype));

        asset.getFilterDeps(ics, x.getValue("assettype"), x.getValue("assettype"), new FilterDependencies(ics, alist));

        Iterator it = alist.iterator();
        while (it.hasNext()) {
            DependentAsset d = (DependentAsset) it.next();
            String dAssettype = d.getType();
            Long dId = d.getId();
            String depType = d.getDepType();
            String updateddate = null;
            if ("V".equalsIgnoreCase(depType)) {
                updateddate = _getAssetUpdateddate(ics, dAssettype, dId);
            }
            String uid = idMapper.getUidFor(ics, new AssetIdImpl(dAssettype, dId), ResourceType.ASSETDATA);
            dependencies.add(new DependencyImpl(depType, dAssettype, String.valueOf(dId), d.getVersion(), updateddate,
                    uid));

        }
    }

    /**
     * Lists the asset of the given type by id and returns its updateddate column; an empty result
     * gives null, and a missing column is rethrown unchecked.
     */
    private String _getAssetUpdateddate(ICS ics, String type, Long id) {
        String retval = null;
        FTValList where = new FTValList();
        where.setValString("id", String.valueOf(id));

        IList list = Asset.List(ics, where, null, type);
        if (list != null && list.hasData()) {
            try {
                retval = list.getValue("updateddate");
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }
        return retval;
    }

    /**
     * Forwarded so that the wrapped serializer and this filter always share one Context.
     */
    public void setContext(Context context) {
        inner.setContext(context);

    }

    /**
     * Reads the wrapped serializer's context, the same one _ensureDeps uses for its ICS.
     */
    public Context getContext() {
        return inner.getContext();
    }

}
