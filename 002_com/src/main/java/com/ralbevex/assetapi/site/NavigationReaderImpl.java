/*
 * Builds a map that describes one node of the site plan tree and what is around it: the node's own
 * fields, its chain of parents, its children down to a set depth and, if asked, its siblings.
 * Callers set the target (forNode, forAsset, forAssetName or forSite) and the options, then call
 * read last. read turns the target into a type and id, finds the site plan node through the
 * NavigationFacade and walks the tree from there. Each node becomes a map through _getNode. For
 * SiteNavigation and Page nodes that step uses an AssetReader chosen by asset type and subtype
 * from a registry that useAssetReader fills. All options live in mutable fields, so one instance
 * describes one request.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetFacade;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AssetReader;
import com.ralbevex.assetapi.data.AssetReaderImpl;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.site.NavigationFacade;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NavigationReaderImpl implements NavigationReader {

    private final NavigationFacade navigationFacade;

    private final AssetFacade assetFacade;

    /**
     * Target node type; the id may be left null and found by name in read.
     */
    private String type = null;

    private Long id = null;

    private boolean allParents = false;

    /**
     * Depth of children to include: 1 means direct children only, and 0 or less means no children.
     */
    private int level = 1;

    /**
     * When false, a Publication parent ends the parent walk and is left out.
     */
    private boolean getPublication = false;

    /**
     * When false, a SiteNavigation parent ends the parent walk and is left out.
     */
    private boolean getSitePlanAsset = false;

    private static Log timeLog = LogFactory.getLog("oracle.wcsites.assetapi.time");

    // a default key for children readers
    public static final String DEFAULT = "_default_";

    // keep track of registered asset readers for children
    private Map<String, AssetReader> childrenAssetReaders = new HashMap<String, AssetReader>();

    private String assetName = null;

    private boolean getSiblings = false;

    /**
     * Site used for the name lookup in read and, when set, applied to every child reader through
     * forSite.
     */
    private String assetSite = null;
    
    
    public static final String PUBLICATION = "Publication";

    public NavigationReaderImpl(AssetFacade assetFacade, NavigationFacade navigationFacade) {
        this.assetFacade = assetFacade;
        // A default reader is registered at construction, so _getReader has a DEFAULT fallback
        // unless a caller replaces it.
        this.childrenAssetReaders.put(DEFAULT, new AssetReaderImpl(assetFacade));
        this.navigationFacade = navigationFacade;
    }

    public NavigationReader useAssetReader(AssetReader assetReader) {
        this.childrenAssetReaders.put(DEFAULT, assetReader);
        return this;
    }

    /**
     * Registers the reader under the key built by _getKey; a null reader is ignored. A null or
     * empty subtype registers it under the asset type alone, which _getReader tries as its second
     * choice.
     */
    public NavigationReader useAssetReader(String assettype, String subtype, AssetReader assetReader) {
        if (null != assetReader) {
            this.childrenAssetReaders.put(this._getKey(assettype, subtype), assetReader);
        }
        return this;
    }

    /**
     * Looks readers up from most specific to least: type_subtype, then the type alone, then
     * DEFAULT. For a Page with subtype Section the keys tried are "Page_Section", then "Page",
     * then "_default_".
     */
    private AssetReader _getReader(AssetId childId) throws AssetAccessException {
        // by default, return an AssetReaderImpl instance
        // find if there is a matching assetType/subassetType reader
        String subtype = this.assetFacade.getSubtype(childId);
        AssetReader ret = this.childrenAssetReaders.get(_getKey(childId.getType(), subtype));
        if (null == ret) {
            ret = this.childrenAssetReaders.get(childId.getType());
        }
        if (null == ret) {
            ret = this.childrenAssetReaders.get(DEFAULT);
        }
        // forSite is applied to the registered reader instance itself, so the site stays set on it
        // for later calls.
        if (null != this.assetSite) {
            ret.forSite(this.assetSite);
        }
        return ret;
    }

    private String _getKey(String assettype, String subtype) {
        // return the key used in the map, which is a combination of assettype
        // and subassettype
        String ret = assettype;
        // Example: ("Page", "Section") gives "Page_Section", ("Page", null) gives "Page", and a
        // null asset type with no subtype gives DEFAULT.
        if (COM.AldeNo.Interfaces.Utilities.goodString(subtype)) {
            ret = ret + "_" + subtype;
        }
        return (ret == null) ? DEFAULT : ret;
    }

    public NavigationReaderImpl forNode(String type, Long id) {
        this.type = type;
        this.id = id;
        return this;
    }

    public NavigationReader forAsset(AssetId assetId) {
        this.type = assetId.getType();
        this.id = assetId.getId();
        return this;
    }
    
    public NavigationReader forAssetName(String assetType, String assetName) {
        this.type = assetType;
        this.assetName = assetName;
        return this;
    }
    
    public NavigationReader forAssetName(String assetType, String assetName, String siteName) {
        this.type = assetType;
        this.assetName = assetName;
        this.assetSite = siteName;
        return this;
    }
    
    /**
     * A blank site name leaves the target unchanged. Otherwise the target becomes the Publication
     * with that name, and read turns it into an id.
     */
    public NavigationReader forSite(String siteName) {
        if (COM.AldeNo.Interfaces.Utilities.goodString(siteName)) {
            this.type = PUBLICATION;
            this.assetName = siteName;
        }
        return this;
    }

    public NavigationReaderImpl allParents(boolean allParents) {
        this.allParents = allParents;
        return this;
    }

    public NavigationReader levelOfChildren(int level) {
        this.level = level;
        return this;
    }

    public NavigationReader getPublicationNode(boolean getPublication) {
        this.getPublication = getPublication;
        return this;
    }

    public NavigationReader getSitePlanAssetNode(boolean getSitePlanAsset) {
        this.getSitePlanAsset = getSitePlanAsset;
        return this;
    }
    
    public NavigationReader getSiblings(boolean getSiblings) {
        this.getSiblings= getSiblings;
        return this;
    }

    public Map read() throws AssetAccessException {
        StopWatch timer = new StopWatch();
        timer.start();
        // ret is the result map. parentList gathers the parent maps with the topmost first and is
        // stored under "parents".
        Map ret = new HashMap();
        List parentList = new ArrayList();

        // With no id, both type and name must be present. Publication names are resolved through
        // getPublicationId; other types go through getAssetByName, limited to assetSite, which may
        // be null. The resolved id is stored in the field, so later reads on this instance reuse
        // it.
        if (null == this.id) {
            if (!COM.AldeNo.Interfaces.Utilities.goodString(this.type)
                    || !COM.AldeNo.Interfaces.Utilities.goodString(this.assetName)) {
                throw new AssetAccessException(
                        "one of asset or assetType/assetName pair is required and must be specified to use AssetReader");
            }
            if (!PUBLICATION.equals(this.type)) {
                AssetId asset = this.assetFacade.getAssetByName(assetSite,this.type, this.assetName);
                if (null == asset) {
                    throw new AssetAccessException(
                            "asset is required and must be specified to use AssetReader");
                }
                this.id = asset.getId();
            } else {
                this.id = this.assetFacade.getPublicationId(this.assetName);
            }
        }
        // Checked again because forNode or forAsset may have set a blank type or null id, and
        // getPublicationId may return null.
        if (!COM.AldeNo.Interfaces.Utilities.goodString(this.type) || null == this.id) {
            throw new AssetAccessException("Type or id cannot be null");
        }
        // A null lookup result means the node is not in the site plan tree, and control falls
        // through to the exception at the end.
        IList sitePlanNodeList = this.navigationFacade.lookupSitePlan(this.type, this.id);
        if (null != sitePlanNodeList) {
            SitePlanNode sitePlanNode;
            try {
                // The node id comes from the current row of the lookup list.
                sitePlanNode = this.navigationFacade.loadSitePlanNode(sitePlanNodeList.getValue("nid"));
                _getNode(ret, sitePlanNode, this.type, this.id);
                _getParent(ret, parentList, sitePlanNode, this.type, this.id, this.allParents);
                ret.put("parents", parentList);
                // The child walk starts at level 1, so direct children are included whenever level
                // is at least 1.
                _getChildren(ret, sitePlanNode, this.type, this.id, 1);
                // Siblings are the parent's children minus the row whose oid and otype both match
                // the current node. A root node, whose parent id is "0", gets no "siblings" entry.
                // Sibling maps hold node fields only, with no children or parents of their own.
                if (this.getSiblings ) {
                    String parentid = sitePlanNode.Get("nparentid");
                    if (!"0".equals(parentid)) {
                        SitePlanNode parentNode = this.navigationFacade.loadSitePlanNode(parentid);
                        IList childrenList = this.navigationFacade.sitePlanChildren(parentNode);
                        if (null != childrenList && childrenList.hasData()) {
                            List siblingsList = new ArrayList();
                            ret.put("siblings", siblingsList);
                            for (int i = 1; i <= childrenList.numRows(); i++) {
                                childrenList.moveTo(i);
                                String siblingOtype = childrenList.getValue("otype");
                                String siblingOid = childrenList.getValue("oid");
                                if (!siblingOid.equals(Long.toString(this.id)) || !siblingOtype.equals(this.type)) {
                                    Map silbingMap = new HashMap();
                                    String siblingNid = childrenList.getValue("nid");
                                    SitePlanNode siblingNode = this.navigationFacade.loadSitePlanNode(siblingNid);
                                    _getNode(silbingMap, siblingNode, siblingOtype, Long.parseLong(siblingOid));
                                    siblingsList.add(silbingMap);
                                }
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                // A missing column in any list or node read is reported as an
                // AssetAccessException.
                throw new AssetAccessException(e);
            }
            timer.stop();
            if (timeLog.isDebugEnabled()) {
                timeLog.debug("build for node " + this.type + ":" + this.id + " took " + timer.getTime() + "ms");
            }
            return ret;
        }
        throw new AssetAccessException("node " + this.type + ":" + this.id + " does not exist in Site Plan Tree");
    }

    /**
     * Walks up from sitePlanNode. Each accepted parent map is stored under "parent" in ret and
     * inserted at index 0 of parentList. With allParents, the recursion passes the parent map as
     * ret, so every map holds its own "parent" and the list ends up ordered from topmost to
     * nearest. A parent id of "0" ends the walk. A Publication or SiteNavigation parent that was
     * not requested also ends it, so nothing above that parent is read.
     */
    private void _getParent(Map ret, List parentList, SitePlanNode sitePlanNode, String type, Long id,
            boolean allParents) throws NoSuchFieldException, AssetAccessException {
        String parentid = sitePlanNode.Get("nparentid");
        boolean retrieve = true;
        if (!"0".equals(parentid)) {
            SitePlanNode parentNode = this.navigationFacade.loadSitePlanNode(parentid);
            Map parentMap = new HashMap();
            if (!this.getPublication && "Publication".equals(parentNode.Get("otype"))) {
                retrieve = false;
            }
            if (retrieve && !this.getSitePlanAsset && "SiteNavigation".equals(parentNode.Get("otype"))) {
                retrieve = false;
            }
            if (retrieve) {
                _getNode(parentMap, parentNode, parentNode.Get("otype"), Long.parseLong(parentNode.Get("oid")));
                ret.put("parent", parentMap);
                // we want top level parent in the front.
                parentList.add(0, parentMap);
                if (allParents) {
                    this._getParent(parentMap, parentList, parentNode, parentNode.Get("otype"), Long.parseLong(parentNode
                            .Get("oid")), allParents);
                }
            }
        }
    }

    /**
     * Publication nodes get name and description from the first row of their Publication list.
     * SiteNavigation and Page nodes get every field the chosen AssetReader returns. Other types
     * get only the site plan fields. ncode, nrank, type and id are put last, so they override any
     * keys of the same name from the asset read.
     */
    private void _getNode(Map ret, SitePlanNode sitePlanNode, String type, Long id) throws NoSuchFieldException,
            AssetAccessException {
        if ("Publication".equals(type)) {
            IList list = this.navigationFacade.list("Publication", id);
            if (null != list && list.hasData()) {
                list.moveTo(1);
                ret.put("name", list.getValue("name"));
                ret.put("description", list.getValue("description"));
            }
        } else if ("SiteNavigation".equals(type) || "Page".equals(type)) {
            Map mapData = this._getReader(new AssetIdImpl(type, id)).forAsset(new AssetIdImpl(type, id)).read();
            ret.putAll(mapData);
        }
        ret.put("ncode", sitePlanNode.Get("ncode"));
        ret.put("nrank", sitePlanNode.Get("nrank"));
        ret.put("type", type);
        ret.put("id", id);
    }

    /**
     * Adds a "children" list only when the node has children and currentLevel does not exceed
     * level. Each child row is loaded, mapped by _getNode and recursed into while currentLevel is
     * below level. With level 2 the result holds children and grandchildren; with level 0 it holds
     * no children at all.
     */
    private Object _getChildren(Map ret, SitePlanNode sitePlanNode, String type, Long id, int currentLevel)
            throws NoSuchFieldException, AssetAccessException {
        IList childrenList = this.navigationFacade.sitePlanChildren(sitePlanNode);
        if (null != childrenList && childrenList.hasData() && currentLevel <= this.level) {
            List childrenMap = new ArrayList();
            ret.put("children", childrenMap);
            for (int i = 1; i <= childrenList.numRows(); i++) {
                childrenList.moveTo(i);
                Map childMap = new HashMap();
                String childNid = childrenList.getValue("nid");
                String childOtype = childrenList.getValue("otype");
                String childOid = childrenList.getValue("oid");
                SitePlanNode childNode = this.navigationFacade.loadSitePlanNode(childNid);
                _getNode(childMap, childNode, childOtype, Long.parseLong(childOid));
                childrenMap.add(childMap);
                if (currentLevel < this.level) {
                    _getChildren(childMap, childNode, childOtype, Long.parseLong(childOid), currentLevel + 1);
                }
            }
        }
        return null;
    }
}
