/*
 * Represents a site navigation asset by pairing the asset record inherited from AMAsset with a
 * node in the SitePlanTree, held in m_oNode. Reading the asset, through Read or the static Load
 * paths that call it, fills the node via ReadNode. The lifecycle methods keep record and node in
 * step. Save checks the name, strips conflicting device groups from other navigation assets of the
 * publication, and saves the record in one transaction block, then places the node under the
 * publication root. Void moves the node and marks it Void, and Delete unplaces the node's children
 * before removing it. Binary serialization writes the node right after the inherited state, and
 * reads it back in that same order.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.util.TextTo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteNavigationAsset extends AMAsset implements ISitePlan
{
    private static final long serialVersionUID = 933847239111L;

    /**
     * Logger used by validateSiteNavigation to report a duplicate name; its category is a fixed
     * string, not derived from the class.
     */
    public static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset.sitenavigation");

    /**
     * SPT_PARENT, SPT_RANK and SPT_NODECODE name the three metadata attributes that
     * getAttributeDefs appends to the inherited definitions.
     */
    public static final String SPT_PARENT = "SPTParent";

    public static final String SPT_RANK = "SPTRank";

    public static final String SPT_NODECODE = "SPTNCode";

    public static final String STANDARD_TYPE_NAME = "SiteNavigation";

    /**
     * Tree node for this asset: the constructor creates it empty and ReadNode fills it. ReadNode
     * sets it to null when no node row exists, which is why Save, Void and Delete check it before
     * use.
     */
    private SitePlanNode m_oNode = null;

    /***
     * Constructor, take in context, and type descriptor
     * 
     * @param ics
     *          the context we execute under
     * @param type
     *          the asset type being instantated
     */
    protected SiteNavigationAsset(ICS ics, AssetType type)
    {
        // Load uses this form and then sets the identity through Read.
        this(ics, type, (Long) null);
    }

    protected SiteNavigationAsset(ICS ics, AssetType type, Long id)
    {
        super(ics, type, id);
        m_oNode = new SitePlanNode();
    }

    /*************************************************************************
     * Create a new Asset
     * 
     * @param ics
     *          Object containing server APIs
     * @param sAssetType
     *          Type code
     * 
     * @return the new asset, or null if the asset type was not found
     */
    public static IAbstractBase Create(ICS ics, String sAssetType)
    {
        return Create(ics, sAssetType, null);
    }

    /*************************************************************************
     * Create a new Asset
     * 
     * @param ics
     *          Object containing server APIs
     * @param sAssetType
     *          Type code
     * @param id
     *          Object ID
     * 
     * @return the new asset, or null if the asset type was not found
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long id)
    {

        // An unregistered type name yields null rather than an exception, so callers must check
        // the result.
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null)
            return null;
        SiteNavigationAsset result = new SiteNavigationAsset(ics, at, id);
        return result;
    }

    /**
     * Asks each given asset, in array order, to add its publication dependencies to the shared
     * list. Assets of this class add nothing, because getPubDependencies here is empty.
     */
    public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname)
    {
        IAsset asset = null;
        for (int i = 0; i < assets.length; i++)
        {
            asset = assets[i];
            asset.getPubDependencies(ics, list);
        }
    }

    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname)
    {
        // The id-string form is handed straight to Asset's implementation.
        Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
    }

    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
    {
        return Asset.createAssetTypeDescriptor(ics, typeName);
    }

    /***
     * no-op to indicate that there are no additional static publication dependencies
     */
    @Override
    public void getPubDependencies(ICS ics, AssetList list)
    {
        // empty method here, overridden by subclasses
    }

    /**
     * Each call builds a new definition, so lists from separate getAttributeDefs calls never share
     * instances. The parent is typed ASSET, the rank INT and the node code STRING, and all three
     * are editable metadata attributes.
     */
    private AttributeDef _getParentNode()
    {
        AttributeDef attdef = new AttributeDefImpl(SPT_PARENT, "", AttributeTypeEnum.ASSET, false);
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties properties = new AttributeDefProperties();
        properties.setEditable(true);
        attdef.setProperties(properties);
        return attdef;
    }

    private AttributeDef _getRank()
    {
        AttributeDef attdef = new AttributeDefImpl(SPT_RANK, "", AttributeTypeEnum.INT, false);
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties properties = new AttributeDefProperties();
        properties.setEditable(true);
        attdef.setProperties(properties);
        return attdef;
    }

    private AttributeDef _getNodeCode()
    {
        AttributeDef attdef = new AttributeDefImpl(SPT_NODECODE, "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties properties = new AttributeDefProperties();
        properties.setEditable(true);
        attdef.setProperties(properties);
        return attdef;
    }

    /**
     * Marks the type as a core type that uses the site plan tree and cannot get subtypes. Neither
     * argument is consulted, so every navigation type gets the same properties.
     */
    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
    {
        AssetTypeProperties props = new AssetTypeProperties();
        props.setIsCoreAssetType(true);
        props.setUsesSitePlanTree(true);
        props.setCanAddSubtypes(false);
        return props;
    }

    @Override
    public List<AttributeDef> getAttributeDefs(ICS ics)
    {
        // The inherited list is changed in place, with the parent, rank and node-code definitions
        // added after the inherited ones in that order.
        List<AttributeDef> ret = super.getAttributeDefs(ics);
        ret.add(_getParentNode());
        ret.add(_getRank());
        ret.add(_getNodeCode());
        return ret;

    }

    /***
     * tool callback for mirroring
     * 
     * @param ics
     *          the context we execute under
     * @param session
     *          the session we are running at
     * @param mirrorQueue
     *          the queue into which the service adds item for mirroring
     */
    @Override
    public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue)
    {

        // The asset record is mirrored first, and then the SitePlanTree subtree rooted at this
        // asset's node is queued so that placements beneath it travel with it.
        super.mirror(ics, session, mirrorQueue);

        mirrorQueue.sendSubtree(ics, "SitePlanTree", m_oNode.GetNodeId());
    }

    /**
     * Looks up the node row for this asset's storage table, id and version, then reads it into
     * m_oNode by its nid value. Always returns 0. When no node id is found, m_oNode becomes null
     * and the error code left by the lookup is cleared, so a missing node never counts as a failed
     * read.
     */
    public int ReadNode(ICS ics)
    {
        AssetType type = getAssetType(ics);
        String sNodeId;
        Long lNodeId = null;

        IList iNodeList = SitePlanNode.Lookup(ics, type.getStorageName(), GetObjectId(), GetObjectVersion());

        if (iNodeList != null)
        {
            try
            {
                // A list without an nid column throws; the exception is swallowed and leaves
                // lNodeId null, which the check below treats like a missing node.
                sNodeId = iNodeList.getValue("nid");
                lNodeId = TextTo.aLong(sNodeId);
                if (lNodeId != null)
                    m_oNode.Read(ics, lNodeId);

            }
            catch (NoSuchFieldException x)
            {
            }

            // The lookup list is unregistered once its nid has been read.
            ics.RegisterList(iNodeList.getName(), null);

        }

        if (lNodeId == null)
        {
            m_oNode = null;
            ErrorCode.Clear(ics);
        }

        return 0;
    }

    /**
     * Adds Asset to Publication(s)
     * 
     * @param ics
     *          the ICS context
     * @param pubids
     *          publication ids
     */
    @Override
    public int AddToAssetPublication(ICS ics, String pubids)
    {
        int count;

        // The inherited result is returned unless the node still needs placing, in which case the
        // node save's result replaces it.
        int result = super.AddToAssetPublication(ics, pubids);

        // Sitenode was not created
        if (m_oNode.Get("nparentid") == null)
        {
            // A null nparentid means the node was never placed. It then goes under the root of the
            // first publication the pending list yields. With no pending publication, it is saved
            // without a parent being set. Either way it is marked Placed and bound to this asset
            // before the save.
            Enumeration pubKeys = pendingPubList.keys();
            count = 0;
            String pubid;

            if (pubKeys.hasMoreElements())
            {
                pubid = (String) pubKeys.nextElement();
                SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
                m_oNode.SetParent(root);
            }

            m_oNode.SetNodeCode("Placed");
            m_oNode.SetObject(this);

            result = m_oNode.Save(ics);
        }
        return result;
    }

    public IAbstractNode GetSiteNode()
    {
        return m_oNode;
    }

    @Override
    public String GetSiteNodeId(ICS ics)
    {
        // Returns the node id as text from the nid field.
        return m_oNode.Get("nid");
    }

    public int GetSiteNodeRank(ICS ics)
    {
        // The nrank text is parsed as an int, and a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(m_oNode.Get("nrank"));
    }

    @Override
    public int Void(ICS ics)
    {
        // Device groups are cleared before the inherited Void and restored below if that call
        // returns nonzero, so only a successful void drops them.
        String dgs = this.Get("devicegroups");
        this.Set("devicegroups", "");
        int result = super.Void(ics);
        if (result == 0)
        { // Put this SiteNavigation's node under parent of
          // parent
            if (m_oNode != null)
            {
                // Children are unplaced before the node itself is moved, so the node does not
                // carry them along when it is re-parented and marked Void.
                m_oNode.UnplaceAllChildren(ics);
                SitePlanNode parent = null;
                IList hierarchy = m_oNode.NodePath(ics);
                if (hierarchy != null && hierarchy.hasData())
                {
                    // The row selected here in the node path builds the SitePlanNode that becomes
                    // the node's new parent.
                    hierarchy.moveToRow(-2, 0);
                    parent = new SitePlanNode(ics, hierarchy);
                    if (parent != null)
                        m_oNode.SetParent(parent);
                }
                // The path list is unregistered whenever it exists, whether or not it had data.
                if (hierarchy != null)
                    ics.RegisterList(hierarchy.getName(), null);

                m_oNode.SetNodeCode("Void");

                m_oNode.Save(ics);

                // An error code of -111 left by the node save is cleared; the value returned is
                // still the inherited Void's result.
                if (ErrorCode.Get(ics) == -111)
                    ErrorCode.Clear(ics);
            }

        }
        else
        {
            this.Set("devicegroups", dgs);
        }

        return result;
    }

    /*************************************************************************
     * Delete the asset and its site plan node
     * 
     * @param ics
     *          Object containing server APIs
     * @return result of deleting the asset
     */
    @Override
    public int Delete(ICS ics)
    {
        // The node's children are unplaced and that change is saved before the node is deleted, so
        // no child stays placed under a deleted node. An error code of -111 from that save is
        // cleared. The asset record is deleted last, whatever the node steps did.
        if (m_oNode != null)
        {
            m_oNode.UnplaceAllChildren(ics);

            m_oNode.Save(ics);

            if (ErrorCode.Get(ics) == -111)
                ErrorCode.Clear(ics);

            m_oNode.Delete(ics);
        }

        return super.Delete(ics);
    }

    /*************************************************************************
     * loads the asset that is the parent of this node
     * 
     * @param ics
     *          Object containing server APIs
     * 
     * @return parent if the parent is not a publication node or null if it is not
     *         found
     */
    @Override
    public ISitePlan GetParent(ICS ics)
    {
        // Walks one level up the tree. It takes the parent id from nparentid, loads that node, and
        // then loads the asset it names by otype, oid and oversion. Null covers each dead end: no
        // node, no parent id or "0", a missing parent node, a Publication root parent, or an asset
        // that fails to load.
        SitePlanNode childNode = (SitePlanNode) GetSiteNode();
        SitePlanNode parentNode = null;
        String sParentId = null;
        Long parentId = null;
        ISitePlan parentPage = null;

        if (childNode == null)
            return null; // orphaned

        sParentId = childNode.Get("nparentid");

        if (sParentId == null || sParentId.equals("0"))
            return null;
        // no parent

        parentId = TextTo.aLong(sParentId);

        parentNode = (SitePlanNode) SitePlanNode.Load(ics, parentId);
        if (parentNode == null)
            return null; // node was not not found for some reason

        Long sitePlanID = TextTo.aLong(parentNode.Get("oid"));
        Integer pageVer = TextTo.anInteger(parentNode.Get("oversion"));

        String pageType = parentNode.Get("otype");

        if (pageType.equals("Publication"))
            return null; // parent is the publication root

        parentPage = (ISitePlan) Load(ics, sitePlanID, pageVer, false, pageType);

        if (parentPage == null)
            return null;

        // The found parent is registered as a dependency with type 0 before it is returned.
        parentPage.TrackDependencies(ics, 0);

        return parentPage;
    }

    @Override
    public void writeBinaryObject(ObjectOutputStream x) throws IOException
    {
        // The node's data follows the inherited state in the stream, the order in which
        // readBinaryObject reads it back.
        super.writeBinaryObject(x);
        if (m_oNode != null)
        {
            m_oNode.writeBinaryObject(x);
        }
    }

    @Override
    public void readBinaryObject(ObjectInputStream x) throws Exception
    {
        super.readBinaryObject(x);
        // Reads into the node the constructor created, so the stream must hold node data right
        // after the inherited state.
        m_oNode.readBinaryObject(x);
    }

    @Override
    public void writeBinaryObject(ObjectOutputStream x, boolean fileNameOnly) throws IOException
    {
        // fileNameOnly reaches only the inherited write; the node is written the same way either
        // way.
        super.writeBinaryObject(x, fileNameOnly);
        if (m_oNode != null)
        {
            m_oNode.writeBinaryObject(x);
        }
    }

    @Override
    public void readBinaryObject(ObjectInputStream x, boolean fileNameOnly) throws Exception
    {
        // Same layout as the one-argument read; fileNameOnly affects only the inherited part.
        super.readBinaryObject(x, fileNameOnly);
        m_oNode.readBinaryObject(x);
    }

    /***
     * Loads named object from database
     * 
     * @param ics
     *          IJSDK context
     * @param lObjectId
     *          required
     * @param iObjectVersion
     *          optional
     * @param bLock
     *          indicates whether to lock the object as its loaded
     * @param sAssetType
     *          certainly required
     * @param iDepType
     *          type of dependency type to track
     * @param loadoption
     *          load option value
     * 
     * @return loaded IJSDK record object that is registered with the tool as a dependency, or null
     *         if the object was not found
     */

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
            Integer iDepType, int loadoption)
    {

        // Tries the asset cache first. On a hit, only the cached dependencies are tracked. On a
        // miss, a fresh asset is read and, if it carries the requested id, passed to the cache
        // post-read step. A null iDepType becomes -1 on every path.
        IAsset result = Asset.getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), loadoption,
                iObjectVersion);

        if (null == result)
        {
            // When the cache is available for this type, forceUseRealFileName is set in the
            // context before the read.
            if (Asset.isAssetCacheAvailable(ics, sAssetType))
                ics.SetVar("forceUseRealFileName", "true");

            AssetType at = LookupAssetType(ics, sAssetType);
            if (at == null)
                return null;

            result = new SiteNavigationAsset(ics, at);
            // Any nonzero Read result makes Load return null. Because Read here also runs
            // ReadNode, a loaded asset arrives with its tree node filled.
            if (result.Read(ics, lObjectId, iObjectVersion, bLock, (iDepType == null) ? -1 : iDepType.intValue(),
                    loadoption) != 0)
            {
                result = null;
            }
            else
            {
                // The id check gates only the cache step: an asset read with a different id is
                // still returned, just not cached.
                if (result.GetObjectId().equals(lObjectId))
                {

                    int depType = (iDepType == null) ? -1 : iDepType.intValue();
                    Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
                }
            }
        }
        else
        {
            int depType = (iDepType == null) ? -1 : iDepType.intValue();

            result.trackCachedDependencies(ics, depType);

        }

        return result;
    }

    /***
     * Load an AMAsset from the server by another named attribute
     * 
     * @param ics
     *          IJSDK context
     * @param sField
     *          required - name of the field from the asset type to load by.
     * @param sValue
     *          required - value of the attribute we are trying to compare to.
     * @param sAssetType
     *          required - Name of the AssetType (used to determine database to read)
     * @param iDepType
     *          required - type of dependency type to track
     * @param loadoption
     *          required - option for loading cached assets
     *          
     *          @param site
     *          	the site that contains the asset     
     *          	
     * @return loaded IJSDK record object that is registered with the tool as a dependency, or null
     *         if the object was not found
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType,
            int loadoption, String site)
    {

        // Builds a query of sField equal to sValue, narrowed to site when one is given, and reads
        // through the FTValList form of Read, which also fills the node. iDepType is unboxed, so
        // it must not be null.
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null)
            return null;

        SiteNavigationAsset result = new SiteNavigationAsset(ics, at);

        FTValList list = new FTValList();
        if (site != null)
        {
            list.setValString("site", site);
        }
        list.setValString(sField, sValue);

        if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
            result = null;
        return result;
    }

    /*************************************************************************
     * read the asset from the server
     * 
     * @param ics
     *          Object containing server APIs
     * @param lObjectId
     *          required
     * @param iObjectVersion
     *          optional
     * @param deptype
     *          Type of ObjectDependency to track
     * 
     * @return integer that is 0 by default to indicate no problem was encountered ,
     */
    @Override
    public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption)
    {
        // The node is read only after the asset read succeeds, since ReadNode needs this asset's
        // id and version; ReadNode never changes the result.
        int result = super.Read(ics, lObjectId, iObjectVersion, bLock, deptype, loadoption);

        if (result == 0)
        {
            ReadNode(ics);
        }

        return result;
    }

    /*************************************************************************
     * read the asset from the server via the supplied field values
     * 
     * @param ics
     *          Object containing server APIs
     * @param aValue
     *          Value Fields to use upon reading
     * @param deptype
     *          Type of ObjectDependency to track
     * 
     * @return integer that is 0 by default to indicate no problem was encountered ,
     */
    @Override
    public int Read(ICS ics, FTValList aValue, int deptype, int loadoption)
    {
        int result = super.Read(ics, aValue, deptype, loadoption);

        if (result == 0)
        {
            ReadNode(ics);
        }

        return result;
    }

    /**
     * Save changes to the asset in the database.
     * 
     * @param ics
     *            the ICS context.
     * 
     */
    @Override
    public int Save(ICS ics)
    {
        return Save(ics, false);
    }

    /**
     * Save changes to the asset in the database.
     * 
     * @param ics
     *            the ICS context.
     * @param bSaveAfterMirror
     *            - true when saving after a mirror; a node marked Void is then voided instead of saved.
     * 
     */
    @Override
    public int Save(final ICS ics, final boolean bSaveAfterMirror)
    {
        // A duplicate name stops the save before anything is changed and returns the error number
        // validateSiteNavigation set.
        if (!validateSiteNavigation(ics))
        {
            return ics.GetErrno();
        }

        // One-element array so the anonymous TransactionUnit can hand its result back to this
        // method.
        final int[] ret = new int[1];
        // When saving after a mirror, a node already marked Void turns the save into a Void, so
        // the node is not placed back in the tree.
        if (bSaveAfterMirror && m_oNode != null && "Void".equalsIgnoreCase(m_oNode.GetNodeCode()))
        {
            return Void(ics);
        }

        /*
         * set category on save if a mobile asset
         */
        if (MobilityUtils.garbageValue(Get("category")))
        {
            Set("category", "m");
        }

        if (m_oNode != null)
        {
            // The device-group cleanup of other navigation assets and the inherited save run
            // together in one transaction block; the node placement below runs only if both leave
            // the result at 0.
            final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
            final ICS txICS = ics;
            final boolean txSaveAfterMirror = bSaveAfterMirror;
            block.add(new TransactionUnit()
            {

                /*
                 * Removes device groups whose suffix conflicts with this asset's device groups from the
                 * other site navigation assets of the site, then saves this asset.
                 */
                public void execute() throws TransactionAbortException
                {

                    // This asset's device group ids come from the semicolon-separated devicegroups
                    // value; an empty or missing value gives none.
                    String[] currentDGs = new String[0];
                    if (Utilities.goodString(Get("devicegroups")))
                        currentDGs = Get("devicegroups").split(";");
                    try
                    {
                        // Maps every DeviceGroup id to its devicegroupsuffix, reading rows
                        // numbered from 1.
                        Map<String, String> deviceGrpMap = new HashMap<String, String>();
                        IList listDGs = Asset.List(txICS, new FTValList(), null, "DeviceGroup", null, true);
                        if ((null != listDGs) && listDGs.hasData())
                        {
                            for (int i = 1; i <= listDGs.numRows(); i++)
                            {
                                listDGs.moveTo(i);
                                deviceGrpMap.put(listDGs.getValue("id"), listDGs.getValue("devicegroupsuffix"));
                            }
                        }
                        // Suffixes claimed by this asset. Example: if this asset has groups A and
                        // B with suffixes x and y, and another asset has "B;C;D" with suffixes y,
                        // z and x, that asset keeps only "C". Its status is then set to ED and it
                        // is touched.
                        Set<String> currentSuffix = new HashSet<String>();
                        for (String dg : currentDGs)
                        {
                            currentSuffix.add(deviceGrpMap.get(dg));
                        }
                        // first verify the devicegroups
                        Enumeration pubKeys = pendingPubList.keys();
                        // Only the first pending publication is searched, and this asset itself is
                        // skipped by id.
                        if (pubKeys.hasMoreElements())
                        {
                            String pubid = (String) pubKeys.nextElement();
                            IList listSP = Asset.List(txICS, new FTValList(), null, "SiteNavigation",
                                    Long.valueOf(Long.parseLong(pubid)), true);
                            if ((null != listSP) && listSP.hasData())
                            {
                                IAsset[] assets = Asset.callLoadAll(txICS, "SiteNavigation", listSP, "id",
                                        new Integer(-1), 1);
                                for (IAsset asset : assets)
                                {
                                    Long spid = asset.GetObjectId();
                                    if (!spid.equals(GetObjectId()))
                                    {
                                        String newdgs = "";
                                        String dgs = asset.Get("devicegroups");
                                        if (Utilities.goodString(dgs))
                                        {
                                            String[] split = dgs.split(";");
                                            for (String dg : split)
                                            {
                                                if (!currentSuffix.contains(deviceGrpMap.get(dg)))
                                                {
                                                    if (newdgs.length() > 0)
                                                    {
                                                        newdgs += ";"; // append a delim before adding
                                                                       // other dgs
                                                    }
                                                    newdgs += dg; // if the set of current suffixes
                                                                  // does not include the suffix of
                                                                  // this other dg, we can keep it
                                                }
                                                else
                                                {
                                                    Asset.getLog().trace(
                                                            "Removing DeviceGroup:" + dg + " (Suffix:"
                                                                    + deviceGrpMap.get(dg)
                                                                    + ") from SitePlan:" + spid
                                                                    + " because it conflicts with the saving of SitePlan:"
                                                                    + GetObjectId());
                                                }
                                            }
                                            // Another asset is changed only when its list actually
                                            // shrank, so assets without conflicts are left
                                            // untouched.
                                            if (!newdgs.equals(dgs))
                                            {
                                                asset.Set("status", "ED");
                                                asset.Set("devicegroups", newdgs);
                                                // The touch result goes into ret[0]; the inherited
                                                // save below runs only if ret[0] is still 0 after
                                                // the loop.
                                                ret[0] = asset.touch(txICS, false, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (NoSuchFieldException nsfe)
                    {
                        // A missing id or devicegroupsuffix column ends the cleanup with -12059,
                        // both returned and set as the error code, and skips the inherited save.
                        ret[0] = -12059;
                        ErrorCode.Set(txICS, -12059);

                    }
                    if (ret[0] == 0)
                    {
                        ret[0] = SiteNavigationAsset.super.Save(txICS, txSaveAfterMirror);
                    }
                }
            });
            try
            {
                block.execute();
            }
            catch (final Exception e)
            {
                // An exception from the block reports the context's error number, or -100 when
                // none was set, so a failure is never returned as 0.
                ret[0] = txICS.GetErrno();
                if (ret[0] == 0)
                {
                    ret[0] = -100;
                }
            }

            if (ret[0] == 0)
            {
                // Only after a successful save is the node bound to this asset, marked Placed and
                // put under the root of the first pending publication, if there is one; the node
                // save's result becomes the return value.
                Enumeration pubKeys = pendingPubList.keys();
                int count = 0;
                String pubid;

                if (pubKeys.hasMoreElements())
                {
                    pubid = (String) pubKeys.nextElement();
                    SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
                    m_oNode.SetParent(root);
                }

                m_oNode.SetObject(this);
                m_oNode.SetNodeCode("Placed");
                ret[0] = m_oNode.Save(ics);
            }
        }
        else
        {
            // With no node, nothing is saved, and -12015 is both returned and set as the error
            // code.
            ret[0] = -12015;
            ErrorCode.Set(ics, -12015);
        }
        return ret[0];
    }

    @Override
    public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException
    {
        // Copies rank and node code from the source node, then finds the new parent. If the source
        // has a navigation parent, that parent's replicated id is looked up and its tree node
        // becomes the parent. Otherwise the node goes under the root of the replicate's new
        // publication.
        super.CopyFixAssetData(ics, srcAsset, replicate);

        SiteNavigationAsset srcdef = (SiteNavigationAsset) srcAsset;

        Integer newrank = srcdef.GetSiteNode().GetNodeRank();
        String newcode = srcdef.GetSiteNode().GetNodeCode();
        GetSiteNode().SetNodeCode(newcode);
        GetSiteNode().SetNodeRank(newrank);

        ISitePlan srcparent = srcdef.GetParent(ics);
        if (srcparent != null)
        {

            // get pageasset for replicate
            String newparentid = replicate.getNewAssetId(srcparent.GetObjectId().toString(),
                    srcparent.GetObjectType());
            Long newpageid = TextTo.aLong(newparentid);
            // A missing or zero replicated id means the parent was not replicated, so the tree
            // cannot be rebuilt and the copy fails.
            if (newpageid == null || newpageid.longValue() == 0)
            {
                throw new AssetException("ExtensiblePage.CopyFixAssetData - parnet page not found in replicate, "
                        + "cannot update SitePlanTree.");
            }

            ISitePlan newparent = (ISitePlan) Asset.callLoad(ics, newpageid, null, srcparent.GetObjectType(), false);
            // The parent node is loaded from the replicated parent asset's own site node id, which
            // must parse as a long.
            GetSiteNode().SetParent(
                    (IAbstractNode) SitePlanNode.Load(ics,
                            Long.valueOf(Long.parseLong(newparent.GetSiteNodeId(ics)))));
        }
        else
        {
            String pubid = replicate.getNewPubId();
            SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
            GetSiteNode().SetParent(root);
        }
        // A failed node save is raised as an AssetException rather than returned.
        if (m_oNode.Save(ics) != 0)
        {
            throw new AssetException("ExtensiblePage Asset SitePlanTree not updated");
        }

    }

    @Override
    public boolean ShareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
    {
        boolean rval = super.ShareFixAssetData(ics, replicate);

        return rval;
    }

    private boolean validateSiteNavigation(ICS ics)
    {
        boolean matchfound = false;
        // Assets shared to any site pass null instead of a site list to the duplicate check; all
        // others pass their own site ids.
        List<Long> pubids = isSharedAnySite(ics) ? null : getSiteIds(ics);
        // A name that MobilityUtils.garbageValue flags is cleared to null before the duplicate
        // check runs.
        if (MobilityUtils.garbageValue(Get("name")))
        {
            Set("name", (FTVAL) null);
        }

        matchfound = MobilityUtils.isDuplicateEntry(ics, Get("id"),
                "name", Get("name"), STANDARD_TYPE_NAME, pubids);

        if (matchfound)
        {
            // On a match, errno -12075 is set; Save returns that errno.
            ics.SetErrno(-12075);
            log.error("There is already a SiteNavigation existing with this name : " + Get("name"));
            return false;
        }
        return true;
    }
}
