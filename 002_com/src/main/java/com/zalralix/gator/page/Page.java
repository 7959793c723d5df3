/*
 * Represents a page asset placed in a site plan tree: besides the base asset columns it keeps a
 * folder of attribute values, plain and per-filter derived, and a SitePlanNode that hangs the page
 * under a parent page or a publication root. Form data comes in through gather, which reads ICS
 * variables named prefix:Attribute_name or prefix:DAttribute_filtername into the attribute folder,
 * and goes out through scatter, which writes the same names back. Saving publications calls
 * saveSitePlan, which parents an orphan node under a pending publication's root before saving it.
 * ReadNode loads the node of an existing asset and may drop it. Replication remaps attribute,
 * filter, subtype and parent IDs, and publishing collects the node's children and ancestors as
 * dependencies.
 */
package com.zalralix.gator.page;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.gator.attributes.ValueData;
import com.zalralix.gator.common.NewAttributeItemFolderC;
import com.zalralix.gator.common.NewAttributesFolderC;
import com.zalralix.gator.interfaces.IAttributableAssetInstance;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.ITemplateableAssetInstance;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.publish.PubTarget;
import com.zalralix.xcelerate.publish.PublishedTable;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.util.TextTo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Page asset instance: an attributable, templateable and filterable asset
 * that is placed in the site plan tree.
 */
public class Page extends BulkTransactionalAssetInstance
	implements ISitePlan, IAttributableAssetInstance, 
			   ITemplateableAssetInstance, IFilterableAssetInstance
{

	private static final long serialVersionUID = 2040912184190749055L;
	/**
	 * Our standard typename within the xcelerate system.
	 */
	public final static String STANDARD_TYPE_NAME = "Page";

	public static final String SPT_PARENT = "SPTParent";

	public static final String SPT_RANK = "SPTRank";

	public static final String SPT_NODECODE = "SPTNCode";

	/**
	 * The site plan node of this page.
	 */
	private SitePlanNode m_oNode = null;

	/**
	 * Attribute values of this page: entries kept under a null filter ID are the regular
	 * attributes, and the derived hash holds one table per filter ID. gather, the replication copy
	 * and deserialization all replace or refill this folder.
	 */
	protected NewAttributesFolderC attributes = new NewAttributesFolderC();

	/**
	 * Suffixes added after a colon to an attribute's variable prefix when its values use ordinals:
	 * prefix:ordinal holds the ordinal and prefix:data holds the value.
	 */
	protected static final String ORDINAL = "ordinal";

	protected static final String DATA = "data";
	
	/**
	 * Separator between the parts of every gather/scatter variable name; for example Page,
	 * Attribute_color and 0 give Page:Attribute_color:0.
	 */
	public static final String COLON = ":";

	/**
	 * Buffer size in bytes for copyFile; a 40000-byte blob is written in chunks of at most 16384
	 * bytes, so it takes at least three writes.
	 */
	protected static final int MAX_COPY = 16384;
	
	/**
	 * Page constructor that allows derived classes to have their own
	 * asset-format type.
	 * 
	 * @param ics
	 *            ICS
	 * @param assetFormatType
	 *            String
	 */
	protected Page(final ICS ics, final String assetFormatType)
	{
		// Unlike the protected constructor that takes a node, these constructors always start with
		// a fresh, empty SitePlanNode, so m_oNode is non-null until ReadNode clears it.
		super(ics, assetFormatType);
		m_oNode = new SitePlanNode();
	}

	/**
	 * Page constructor with a new, empty site plan node.
	 * 
	 * @param ics
	 *            ICS
	 */
	public Page(final ICS ics)
	{
		super(ics, STANDARD_TYPE_NAME);
		m_oNode = new SitePlanNode();
	}

	/**
	 * Builds a page for an existing asset ID, but the site plan node is still empty here; ReadNode
	 * loads the stored node for this asset.
	 */
	public Page(final ICS ics, final Long id)
	{
		super(ics, STANDARD_TYPE_NAME, id);

		m_oNode = new SitePlanNode();
	}

	/**
	 * Set the subtype of the page object.
	 * @param ics
	 * @param subtype
	 */
	public void setSubtype(ICS ics, String subtype)
	{
		try
		{
		    // The manager maps the subtype name to the asset ID stored in the type column; if the
		    // lookup throws AssetException, the column is left unchanged.
		    String subtypeID = ((PageManager)assetManager).getSubtypeID(subtype);
		    set(PageManager.typeColumn, subtypeID);
		}
		catch (AssetException e)
		{
		}
	}

	/**
	 * Returns the subtype of the page object.
	 * @param ics
	 * @return String
	 */
	public String getSubtype(ICS ics)
	{
		try
		{
		    // Inverse of setSubtype: turns the stored type-column ID back into a subtype name, and
		    // returns null when the manager throws.
		    return ((PageManager)assetManager).getSubtype(get(PageManager.typeColumn));
		}
		catch (AssetException e)
		{
			return null;
		}
	}
	
	/**
	 * Writes the raw ID with no lookup. setTemplateAssetID writes the same column, so the subtype
	 * and the template ID are one stored value.
	 */
	public void setSubtypeAssetID(String subtypeAssetID)
	{
	    set(PageManager.typeColumn, subtypeAssetID);
	}

	public String getSubtypeAssetID()
	{
	    return get(((PageManager)assetManager).getTypeColumn());
	}
	
	public void Gather(ICS ics, IList list, boolean forClone)
	{
		super.Gather(ics, list, forClone);
	}


	/**
	 * Replaces the folder with a new empty one rather than emptying it, so any reference to the
	 * old folder keeps its values.
	 */
	public void clearAttributes()
	{
		attributes = new NewAttributesFolderC();
	}

	public void setAttributeSingle(String attributeAssetID, String attributeName)
	{
		setAttributeSingle(attributeAssetID, attributeName, "");
	}

	public void setAttributeSingle(String attributeAssetID, String attributeName, String ordinal)
	{
		// A null filter ID stores this as a regular, not derived, attribute; the shorter overload
		// passes an empty ordinal.
		attributes.setSingle(null, attributeAssetID, attributeName, ordinal);
	}

	public void setAttributeSingle(ICS ics, String attributeAssetID,
		String attributeName, String fileAttributeClass)
	{
		setAttributeSingle(ics, attributeAssetID, attributeName, "", fileAttributeClass);
	}

	public void setAttributeSingle(ICS ics, String attributeAssetID,
		String attributeName, String ordinal, String fileAttributeClass)
	{
		setAttributeSingle(ics, attributeAssetID, attributeName, ordinal, fileAttributeClass, "");
	}

	/**
	 * fileAttributeClass names a CGI field whose uploaded value becomes the attribute's file
	 * content; a null name stores the value with no file.
	 */
	public void setAttributeSingle(ICS ics, String attributeAssetID,
		String attributeName, String ordinal, String fileAttributeClass, String folder)
	{
		FTVAL value = null;

		if(fileAttributeClass != null)
		{
			value = ics.GetCgi(fileAttributeClass);
		}

		attributes.setSingle(null, attributeAssetID, attributeName, ordinal, value, folder);
	}

	public IList getAllAttributes()
	{
		return attributes.getTotal();
	}

	/**
	 * Page constructor that uses the given site plan node. Creating the object
	 * here does not reload or otherwise modify that node.
	 * 
	 * @param ics
	 *            ICS
	 * @param assetFormatType
	 *            String
	 * @param oSitePlanNode
	 *            AbstractNode
	 */
	protected Page(final ICS ics, final String assetFormatType,
		final AbstractNode oSitePlanNode)
	{
		super(ics, assetFormatType);
		// The cast requires a SitePlanNode, or it throws ClassCastException. The node is kept as
		// given; if it is null, saveSitePlan sets an error code instead of saving.
		m_oNode = (SitePlanNode) oSitePlanNode;
	}

	public IListBasic getAttribute(String attributeAssetID)
	{
		// A null filter ID selects the regular attribute; the two-argument form reads the value
		// stored under a filter.
		return attributes.get(null, attributeAssetID);
	}
	
	public IListBasic getAttribute(String filterID, String attributeAssetID)
	{
		return attributes.get(filterID, attributeAssetID);
	}

	// Serializable functions
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Save my state to output stream, which should be already initialized to
	 * binary mode.
	 * 
	 * @param x
	 *            ObjectOutputStream
	 * @throws IOException
	 */
	public void serializeMe(ObjectOutputStream x) throws IOException
	{
		// Stream layout: base asset state, a marker boolean that is always true, the attribute
		// folder, a node-present flag, then the node itself. deSerializeMe reads the fields in
		// exactly this order.
		super.serializeMe(x);

		x.writeBoolean(true);

		attributes.writeObject(x);

		x.writeBoolean(null != m_oNode);

		if (null != m_oNode)
		{
			m_oNode.writeBinaryObject(x);
		}
	}

	/**
	 * Same layout as serializeMe(x), with fileNamesOnly passed on to the attribute folder and to
	 * the node; deSerializeMe(x, fileNamesOnly) reads it field for field.
	 */
	public void serializeMe(ObjectOutputStream x, boolean fileNamesOnly) throws IOException
	{
		super.serializeMe(x);

		x.writeBoolean(true);

		attributes.writeObject(x,fileNamesOnly);

		x.writeBoolean(null != m_oNode);

		if (null != m_oNode)
		{
			m_oNode.writeBinaryObject(x,fileNamesOnly);
		}
	}

	/**
	 * Restore my state from the input object stream.
	 * 
	 * @param x
	 *            ObjectInputStream
	 * @throws Exception
	 */
	public void deSerializeMe(ObjectInputStream x) throws Exception
	{
		super.deSerializeMe(x);

		// Consumes the marker boolean, which serializeMe always writes as true.
		x.readBoolean(); // dummy

		// A new folder is built from the stream, so any attributes held before are discarded.
		attributes = new NewAttributesFolderC(x);

		boolean hasNode = x.readBoolean();

		if (hasNode)
		{
			// The node is read into the existing m_oNode object rather than replaced; when the
			// flag is false, the current node is left as it was.
			m_oNode.readBinaryObject(x);
		}
	}

	public void deSerializeMe(ObjectInputStream x, boolean fileNamesOnly) throws Exception
	{
		super.deSerializeMe(x);

		x.readBoolean(); // dummy

		attributes = new NewAttributesFolderC(x, fileNamesOnly);

		boolean hasNode = x.readBoolean();

		if (hasNode)
		{
			m_oNode.readBinaryObject(x, fileNamesOnly);
		}
	}

	/**
	 * Adds the asset to the given publications, then saves the site plan
	 * node.
	 * 
	 * @param ics
	 *            ICS
	 * @param idList
	 *            String
	 * @return int
	 */
	public int AddToAssetPublication(final ICS ics, final String idList)
	{
		// The superclass handles the publication rows first, then saveSitePlan uses pendingPubList
		// to place a parentless node. The value returned is saveSitePlan's result alone.
		int result = super.AddToAssetPublication(ics, idList);
		result = saveSitePlan(ics);
		return result;
	}

	/**
	 * If the publication associations change for this object, then add the new
	 * ones.
	 * 
	 * @param ics
	 *            ICS
	 * @return int
	 */
	public int UpdateAssetPublication(ICS ics)
	{
		// Same sequence as AddToAssetPublication, so a page whose publications change also has its
		// node saved.
		int result = super.UpdateAssetPublication(ics);
		result = saveSitePlan(ics);
		return result;
	}

	/**
	 * Set this page's parent to be the 'oPage' instance (you generally know the
	 * pages by some other method and would like to make this object's site plan
	 * node a child of the site plan node of your Page object). Note that we do
	 * not save this Page object back to the underlying database.
	 * 
	 * @param oPage
	 *            IAbstractNode
	 */
	public void SetParent(final IAbstractNode oPage)
	{
		// Only the in-memory node is reparented, and nothing is saved until saveSitePlan runs. The
		// argument must be a Page, or the cast throws ClassCastException.
		m_oNode.SetParent(((Page) oPage).GetSiteNode());
	}

	/**
	 * Return our sitePlanNode instance.
	 * 
	 * @return AbstractNode
	 */
	public IAbstractNode GetSiteNode()
	{
		return m_oNode;
	}

	/**
	 * Get the ID of our site plan node.
	 * 
	 * @param ics
	 *            ICS
	 * @return String
	 */
	public String GetSiteNodeId(final ICS ics)
	{
		// copyFixAssetData reads this on the replicated parent page to find the node under which a
		// copied child is placed.
		return m_oNode.Get("nid");
	}

	/**
	 * Save the page's site plan information.
	 * 
	 * @param ics
	 * @return int
	 */
	public int saveSitePlan(ICS ics)
	{
		// Returns 0 or the node's save result. When ReadNode has dropped the node, it sets and
		// returns -12015 without saving.
		int result = 0;
		if (m_oNode != null)
		{
			if (result == 0)
			{
				// A node without a parent is placed under the root of the
				// first pending publication.
				if (m_oNode.Get("nparentid") == null)
					{ 
					// Only the first key the enumeration yields is used; with no pending
					// publications the node stays parentless and is saved that way.
					Enumeration k = pendingPubList.keys();
					int i = 0;

					if (k.hasMoreElements())
					{
						String pubid = (String) k.nextElement();
					SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
					m_oNode.SetParent(root);
					}
				}
				
				// Ties the node to this asset right before the save, on every save, whether or not
				// a parent was just set.
				m_oNode.SetObject(this);
				result = m_oNode.Save(ics);
			}
		}
		else
		{
			result = -12015;
			ErrorCode.Set(ics, result);
		}
		return result;
	}

	public ISitePlan GetParent(ICS ics)
	{
		// Resolves the parent page in three steps: the node's nparentid, then the parent node
		// loaded by that ID, then the asset named by that node's otype and oid.
		SitePlanNode childNode = 
			(SitePlanNode) this.GetSiteNode();
    		SitePlanNode parentNode = null;
		String sParentId = null;
    		Long parentId = null;
		ISitePlan parentPage = null;
        Long pageId;
        String pageType;
		
		if (childNode == null)
					return null;
		sParentId = childNode.Get("nparentid");

		// A null or "0" parent ID means the node has no parent, so there is no parent page.
		if ((sParentId != null) && (!sParentId.equals("0")))
		{
			parentId = TextTo.aLong(sParentId);
			parentNode = (SitePlanNode) SitePlanNode.Load(ics, parentId);

			if (parentNode == null)
			{
				return null;
			}

			pageId = TextTo.aLong(
				(parentNode.Get("oid")));
			pageType = parentNode.Get("otype");

			// A parent node holding a Publication is the publication root, not a page, so a
			// top-level page gets null.
			if (pageType.equals("Publication"))
			{
				return null;
			}

			parentPage = (ISitePlan) Asset.Load(ics, pageId, null, 
					false, pageType);

			if (parentPage == null)
			{
				return null;
					}
            // The loaded parent is passed to TrackDependencies with 0 before it is returned, so
            // every successful GetParent call also does this.
            parentPage.TrackDependencies(ics, 0);
			return parentPage;
				}
		return null;
				}

	/**
	 * Get the export-path for this page. 
	 * This calls GetExportPath(ics, dummy, null, true);
	 * 
	 * @param ics
	 *            ICS
	 * @return String
	 */
	public String GetExportPath(final ICS ics, final IAsset dummy)
	{
		return GetExportPath(ics, dummy, null, true);
	}
	
	/**
	 * Builds the export path that includes the export paths of all parent
	 * pages.
	 * 
	 * First -- Get the export path for the parent, including all of its parent
	 * export paths.
	 * After that -- Get the export path for ourselves, ignoring the parent paths.
	 * Lastly -- Combine the two to get the full path.
	 * 
	 * @param ics
	 * @param dummy
	 * @param pubid
	 * @param oldTemplate -  if false, only this page's own export path is
	 * 						returned.
	 * @return String
	 */
	public String GetExportPath(final ICS ics, final IAsset dummy, Long pubid, boolean oldTemplate)
	{
		// With oldTemplate false, the parent chain is ignored and only this page's own path is
		// returned.
		if (!oldTemplate)
			return GetExportPath(ics, dummy, pubid);
		
		final String NULL_STRING = "";
		String result = NULL_STRING;
		final String SLASH = "/";

		// The recursion climbs one parent per call until GetParent returns null at the top. Each
		// level passes oldTemplate true, so the whole chain is built.
		ISitePlan parent = GetParent(ics);

		if (parent != null)
		{
			Page parentPage = (Page) parent;
			String parentResult = parentPage.GetExportPath(ics, null, pubid, true);

			if ((parentResult != null) && (parentResult.length() > 0))
			{
				result = parentResult;
			}
		}

		// The three-argument overload gives this page's own segment, independent of its parents.
		String path = GetExportPath(ics, null, pubid);

		if ((path != null) && (path.length() > 0))
		{
			// Example: parent result "/shop" and own path "toys/" give "/shop/toys/", and then the
			// trailing slash is stripped to "/shop/toys". Own path "/toys" is appended with no
			// extra slash.
			if (path.startsWith(SLASH))
			{
				result = result + path;
			}
			else
			{
				result = result + SLASH + path;
			}

			// A lone "/" is kept, so a top-level page whose own path is "/" exports to "/".
			if (result.endsWith(SLASH) && (!result.equals(SLASH)))
			{
				result = result.substring(0, result.length() - 1);
			}

			if (result.length() == 0)
			{
				result = null;
			}

			return result;
		}
		else
		{
			// With no own path, the parent's full path is returned unchanged, or "" when there is
			// no parent path either.
			return result;
		}
	}

	/**
	 * Determines whether an editing action (add, remove, change, moveto) can be
	 * taken on an attribute. For the "Association-unnamed" attribute the
	 * answer is based on the page's ranked children; all other attributes are
	 * left to the superclass.
	 */
	public boolean canTakeAction(ICS ics, String action, String attributename, String memberid, String replacingmember)
	{
		// let super handle non-"Association-unnamed" attributes
		if (!attributename.equals("Association-unnamed"))
		{
			return super.canTakeAction(ics, action, attributename, memberid,
					replacingmember);
		}

		boolean result = false;
		if (action.equalsIgnoreCase("add"))
		{
			// Adding is always allowed, even on a page with no children.
			return true;
		}

		// Loads the page's children ordered by nrank; the list is only used to check whether there
		// are any rows and how many.
		IList oldsets = Children(ics, null, null, null, "-", "nrank");
		if (oldsets != null && oldsets.hasData())
		{
			if (action.equalsIgnoreCase("remove")
					|| action.equalsIgnoreCase("change"))
				result = true;

			// Moving needs at least two children; remove and change need only one.
			if (action.equalsIgnoreCase("moveto")
					&& oldsets.numRows() > 1)
				result = true;
		}
		

		// After the check, the children list's registration is cleared by registering null under
		// its name.
		if (oldsets != null)
			ics.RegisterList(oldsets.getName(), null);

		return result;
	}

	/**
	 * Retrieve a list of the asset types that can be added as children to this
	 * asset: the enabled types of the publication marked CANBECHILDTRUE.
	 */
	public IList LegalChildTypes(ICS ics, String attributename, String pubid)
	throws AssetException
	{
		// if it is not our special attribute then let super do it, otherwise
		// use custom logic
		if (!attributename.equals("Association-unnamed"))
			return super.LegalChildTypes(ics, attributename, pubid);

		// Returns null when the publication does not load or has no enabled types, and an empty
		// list when none of its types may be a child.
		SingleStringList list = null;
		Publication aPub = Publication.Load(ics, TextTo
				.aLong(pubid), null, false);
		if (aPub != null)
		{
			try
			{
				IList assettypes = aPub.GetEnabledAssetTypes(ics);
				
				if (assettypes != null && assettypes.hasData())
				{
					int numLegalAssetTypes = 0; // we only want to show legal children 
					
					// The first pass only counts matching rows, because SingleStringList is
					// created with a fixed row count. moveToRow(1, 0) steps to the next row and
					// returns false after the last.
					do
					{
						if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
						{
							++numLegalAssetTypes;
						}
					}
					while (assettypes.moveToRow(1, 0));
					
					// now we've got the legal children's assettypes
					list = new SingleStringList(numLegalAssetTypes, "assettype");
					
					// Rewinds to the first row for the second pass, which fills rows 0 to count-1.
					// Example: types A (child), B (not child) and C (child) give a two-row list, A
					// then C.
					assettypes.moveToRow(0, 0);
					
					int rownum = 0;
					
					do
					{
						if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
						{
							list.setRow(rownum++, assettypes.getValue("assettype"));
						}
					}
					while (assettypes.moveToRow(1, 0));
				}
				
				if (assettypes != null)
					ics.RegisterList(assettypes.getName(), null);
				
			} catch (NoSuchFieldException e)
			{
				// A missing column is only logged; the partly built list, or null, is still
				// returned.
				ics.LogMsg("ExtensiblePage.LegalChildTypes no such field exception" + e);
			}
		}
		
		return list;
	}
	
	/**
	 * copyFixAssetData -- This should copy any fix* data in the asset,
	 * resolving any ID conflicts as it does it.
	 * 
	 * @param ics
	 *            ICS
	 * @param src
	 *            ComplexAsset
	 * @param replicate
	 *            IReplicate
	 * @throws AssetException
	 */
	public void copyFixAssetData(final ICS ics, final ComplexAsset src, IReplicate replicate) throws
		AssetException
	{
		// let the parent do their copyies
		super.copyFixAssetData(ics, src, replicate);

		// now copy the attributes and associations
		Page srcdef = (Page) src;
		// The source must be a Page whose manager is a PageManager, or the casts throw
		// ClassCastException. Attributes are copied with remapped IDs, and the type column is
		// remapped as a PageDefinition reference.
		PageManager srcmgr = (PageManager) srcdef.assetManager;

		// now do the basic attribute copies
		_copyAttributes(ics, srcdef.attributes, srcmgr, replicate);
		
		set(PageManager.typeColumn,
			mapAssetID("PageDefinition", srcdef.get(PageManager.typeColumn), replicate));
		
		// take over rank and code from the source node
		Integer newrank = srcdef.GetSiteNode().GetNodeRank();
		// Rank and node code are copied unchanged. Only the parent needs remapping, because it is
		// another asset with its own replicated ID.
		String newcode = srcdef.GetSiteNode().GetNodeCode();
		GetSiteNode().SetNodeCode(newcode);
		GetSiteNode().SetNodeRank(newrank);

		// parent
		ISitePlan srcparent = srcdef.GetParent(ics);
		
		if(srcparent !=null) {
			// The source parent's ID is mapped to its replicated ID. A missing or zero mapping
			// aborts with AssetException, so the parent page must already be replicated before
			// this child.
			String s = srcparent.GetObjectId().toString();
            String newparentid = replicate.getNewAssetId(s, srcparent.GetObjectType());
			Long newpageid = TextTo.aLong(newparentid);

			if (newpageid == null || newpageid.longValue() == 0)
			{
				throw new AssetException("ExtensiblePage.CopyFixAssetData - parnet page not found in " +
						"replicate, cannot update SitePlanTree.");
			}

			ISitePlan newparent = (ISitePlan) Asset.callLoad(ics, newpageid, 
					null, srcparent.GetObjectType(), false);
			// The copy is placed under the site plan node of the replicated parent page, which is
			// found through that page's nid.
			GetSiteNode().SetParent((IAbstractNode)SitePlanNode.Load(ics, Long.parseLong(newparent.GetSiteNodeId(ics))));
		} else {
			//we are at the root, use the target's pub
			String pubid = replicate.getNewPubId();
			// A source page with no page parent goes under the root of the publication given by
			// replicate.getNewPubId().
			SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
			GetSiteNode().SetParent(root);
		}
		
		// save site plan data
		if(m_oNode.Save(ics) != 0) {
			// Unlike saveSitePlan, which returns the save code, this method turns a nonzero save
			// result into an exception.
			throw new AssetException("ExtensiblePage Asset SitePlanTree not updated");
		}
	}

	/**
	 * shareFixAssetData
	 */
	public boolean shareFixAssetData(ICS ics, IReplicate replicate)
		throws AssetException
	{
		// Runs the superclass checks, then checks the PageDefinition reference in the type column
		// and every attribute, filter and linked-asset reference in the attribute folder.
		boolean rval = super.shareFixAssetData(ics, replicate);
		PageManager srcmgr = (PageManager) assetManager;

		checkAssetRef(ics, "PageDefinition", get(PageManager.typeColumn),
			replicate);
		_shareAttributes(ics, srcmgr, replicate);

		return rval;
	}

	private void _shareAttributes(ICS ics, PageManager srcmgr,
		IReplicate replicate) throws AssetException
	{
		String attributeType = "PageAttribute";
		String filterType = "PageFilter";

		// do extended first, no special cases in our current rules
		_shareAttrs(ics, attributes.getAttributeHash(), attributeType, filterType, srcmgr, replicate);

		// Derived values are kept in one table per filter ID, and each table is checked the same
		// way as the regular one.
		Enumeration filterIds = attributes.getDerivedHash().keys();
		while (filterIds.hasMoreElements())
		{
			String filterID = (String)filterIds.nextElement();
			Hashtable newHash = attributes.getDerivedHash(filterID);
			_shareAttrs(ics, newHash, attributeType, filterType, srcmgr, replicate);
		}
	}

	private void _shareAttrs(ICS ics, Hashtable oldHash, String attributeType, 
		String filterType, PageManager srcmgr, IReplicate replicate) throws AssetException
	{
		// Builds a set of distinct attribute IDs keyed by ID, so one batched getAttributes call
		// fetches each definition once. The table is then refilled to map each ID to its
		// definition.
		Enumeration atts = oldHash.elements();
		Hashtable attrHash = new Hashtable();

		while (atts.hasMoreElements())
		{
			NewAttributeItemFolderC item = (NewAttributeItemFolderC)atts.nextElement();
			String attrid = item.getAttributeID();
			attrHash.put(attrid, attrid);
		}

		String[] ids = new String[attrHash.size()];
		int i = 0;
		atts = attrHash.elements();
		while (atts.hasMoreElements())
		{
			ids[i++] = (String)atts.nextElement();
		}

		IAttributeData[] ais = srcmgr.getAttributes(ids);
		attrHash.clear();

		for (i = 0; i < ais.length; i++)
		{
			attrHash.put(ais[i].getID(), ais[i]);
		}

		atts = oldHash.elements();
		while (atts.hasMoreElements())
		{
			NewAttributeItemFolderC item = (NewAttributeItemFolderC)atts.nextElement();
			IAttributeData ai = (IAttributeData)attrHash.get(item.getAttributeID());
			// Every item's attribute and filter IDs are checked, even when its definition was not
			// found and its values are skipped.
			checkAssetRef(ics, attributeType, item.getAttributeID(), replicate);
			checkAssetRef(ics, filterType, item.getFilterID(), replicate);

			// type 8 is an asset link, embedded type 1 holds embedded links
			if (ai != null && ai.getType() != 8 &&
				ai.getEmbeddedType() == 1)
			{
				// have to check all the embedded values
				for (i = 0; i < item.countValues(); i++)
				{
					// Embedded-link values can reference assets inside their content; file values
					// are scanned from the file, and other values from the string.
					if (item.isURL())
					{
						EmbeddedLink link = new EmbeddedLink(ics, item.getFileValue(i));
						link.CheckReferencesInSharedAsset(replicate);
					}
					else
					{
						EmbeddedLink link = new EmbeddedLink(ics,item.getStringValue(i));
						link.CheckReferencesInSharedAsset(replicate);
					}
				}
			}
			else if (ai != null && ai.getType() == 8)
			{
				i = 0;
				// For an asset-link attribute, the linked type comes from the attribute
				// definition, and only the item's first value is checked as the reference.
				checkAssetRef(ics, ai.getAssetType(), item.getStringValue(i), replicate);
			}
		}
	}

	/**
	 * Empties this page's folder, then rebuilds it from src: the regular table is copied with a
	 * null filter ID, then each derived table with its own filter ID.
	 */
	private void _copyAttributes(ICS ics, NewAttributesFolderC src,
		PageManager srcmgr, IReplicate replicate) throws
		AssetException
	{
		// first, clear the current attributes for this object
		clearAttributes();

		String attributeType = "PageAttribute";
		String filterType = "PageFilter";

		// do regular first, no special cases for now
		Hashtable oldHash = src.getAttributeHash();
		_copyAttrs(ics, null, oldHash, attributeType, filterType, srcmgr, replicate);

		// now do derived
		if(src.getDerivedHash() != null && !src.getDerivedHash().isEmpty())	{
			Enumeration drived = src.getDerivedHash().keys();

			while(drived.hasMoreElements())		{
				String filterID = (String)drived.nextElement();
				Hashtable hash = (Hashtable)src.getDerivedHash().get(filterID);
				_copyAttrs(ics, filterID, hash, attributeType, filterType, srcmgr, replicate);
			} // end while another filter name
		}
	} // end COPY METHOD

	private void _copyAttrs(ICS ics, String filterId, Hashtable oldHash, 
		String attributeType, String filterType, PageManager srcmgr, IReplicate replicate) throws AssetException
	{
		// Same distinct-ID lookup as _shareAttrs: one getAttributes call, then a map from
		// attribute ID to its definition.
		Enumeration elements = oldHash.elements();
		Hashtable attrHash = new Hashtable();

		// get the set of unique attrIds
		while (elements.hasMoreElements())
		{
			NewAttributeItemFolderC item = (NewAttributeItemFolderC)elements.nextElement();
			String attrid = item.getAttributeID();
			attrHash.put(attrid, attrid);
		}

		String[] ids = new String[attrHash.size()];
		int i = 0;
		elements = attrHash.elements();

		while (elements.hasMoreElements())
		{
			ids[i++] = (String)elements.nextElement();
		}

		IAttributeData[] ais = srcmgr.getAttributes(ids);
		attrHash.clear();

		for (i = 0; i < ais.length; i++)
		{
			attrHash.put(ais[i].getID(), ais[i]);
		}

		elements = oldHash.elements();

		while (elements.hasMoreElements())
		{
			NewAttributeItemFolderC item = (NewAttributeItemFolderC)elements.nextElement();
			IAttributeData ai = (IAttributeData)attrHash.get(item.getAttributeID());

			// The new item carries the attribute and filter IDs remapped to their replicated
			// values, plus the source item's value count and file flag.
			NewAttributeItemFolderC newItem = new NewAttributeItemFolderC(
					mapAssetID(attributeType, item.getAttributeID(), replicate), 
					mapAssetID(filterType, filterId, replicate), 
					item.countValues(), item.isURL());

			try
			{
				for (i = 0; i < item.countValues(); i++)
				{
					// type 8 is an asset link, embedded type 1 holds embedded links
					if (ai != null && ai.getType() != 8 &&
						ai.getEmbeddedType() == 1)
					{
						// EmbeddedLink.Replicate returns the content with its links rewritten to
						// the new IDs; for file values, the rewritten text becomes the new file
						// content.
						if (item.isURL())
						{
							// embedded link will rewrite the file content with new ids
							EmbeddedLink link = new EmbeddedLink(ics, item.getFileValue(i));
							// The FTValList entry under "DOH!" only serves as a container that
							// turns the rewritten string into an FTVAL.
							FTValList list = new FTValList();
							list.setValString("DOH!",link.Replicate(replicate));
							newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i), list.getVal("DOH!"),
								item.getFolderValue(i));
						}
						else
						{
							EmbeddedLink link = new EmbeddedLink(ics,item.getStringValue(i));
							// no file, just used the rewritten data
							newItem.addValue(link.Replicate(replicate),item.getOrdinalValue(i));
						}
					}
					else if (item.isURL())
					{
						// simple file value 
						newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i), copyFile(item.getFileValue(i)),
							item.getFolderValue(i));
					}
					else if (ai != null && ai.getType() == 8)
					{
						// simple assetlink
						newItem.addValue(mapAssetID(ai.getAssetType(), item.getStringValue(i), replicate),
							item.getOrdinalValue(i));
					}
					else
					{
						// simple scalar item (also the default)
						newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i));
					}
				}

				// An item is stored only after all its values are converted, so a failure leaves
				// earlier items copied and this item absent.
				attributes.setAttribute(newItem);
			}
			catch (AssetException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// Any other failure, such as an I/O error from copyFile, is logged, sets errno
				// -13050 and is rethrown as AssetException; AssetExceptions pass through
				// unchanged.
				getLog().error("Exception copying file", e);
				ics.SetErrno(-13050);
				throw new AssetException("File copy failed", false);
			}
		}
	}

	protected static FTVAL copyFile(final FTVAL input) throws Exception
	{
		// Streams the blob into a new temp file and returns an FTVAL built with setValBLOBFile
		// from the file's absolute URI.
		InputStream is = input.getStream();

		try
		{
			Path path = Utilities.createTempFile(true);
			String outputFile = path.toAbsolutePath().toUri().toString();
			OutputStream os = null;

			try
			{
				os = Files.newOutputStream(path);

				byte[] data = new byte[MAX_COPY];
				int amt;

				while ((amt = is.read(data)) != -1)
				{
					os.write(data, 0, amt);
				}

				FTValList list = new FTValList();
				list.setValBLOBFile("DOH!", outputFile);
				return list.getVal("DOH!");
			}
			finally
			{
				// The output stream is closed first; the outer finally closes the input stream
				// even when creating the temp file fails.
				if (os != null)
				{
					os.close();
				}
			}
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * ReadNode -- Read in the Site Plan Node associated with an object.
	 * 
	 * @param ics
	 *            ICS
	 * @return int
	 */
	public int ReadNode(final ICS ics)
	{
		// Go ask the simple pub question -- do you already have a Node.
		IList iNodeList = null;
		AssetType type = this.getAssetType(ics);

		Long lNodeId = null;

		// An asset without an ID has no stored node, so the empty node is kept and 0 is returned.
		if(this.GetObjectId() == null) {
			return 0;
		}
		
		// Looks the node up by the asset type's storage name, the asset ID and its version; only
		// the current row's nid is read.
		iNodeList = SitePlanNode.Lookup(ics, type.getStorageName(), this.GetObjectId(),
			this.GetObjectVersion());

		if (iNodeList != null)
		{
			try
			{
				String sNodeId = iNodeList.getValue("nid");
				lNodeId = TextTo.aLong(sNodeId);

				if (lNodeId != null)
				{
					// Loads the stored node into the existing m_oNode object; a missing nid column
					// leaves it empty.
					m_oNode.Read(ics, lNodeId);
				}
			}
			catch (NoSuchFieldException e)
			{
			}

			ics.RegisterList(iNodeList.getName(), null);
		}

		// When no node was found and the status is VO, the page drops its node and clears the
		// error code. After that, saveSitePlan returns -12015, and removeFromSitePlan and
		// getSitePlanPubDependencies do nothing.
		if (lNodeId == null && "VO".equals(get("status")))
		{
			m_oNode = null;
			ErrorCode.Clear(ics);
		}

		// The result is 0 on every path; the outcome shows only in the state of m_oNode.
		return 0;
	}

	/**
	 * Takes the page out of the site plan: unplaces its children and marks
	 * its node as "Void".
	 */
	public void removeFromSitePlan(final ICS ics)
	{
		if (m_oNode != null)
		{
			SitePlanNode parent = null;
			IList hierarchy = null;

			// Children are unplaced first, before this node itself is changed.
			m_oNode.UnplaceAllChildren(ics);
			hierarchy = m_oNode.NodePath(ics);

			if ((hierarchy != null) && (hierarchy.hasData()))
			{
				// After this move, the node is reparented to a SitePlanNode built from the path
				// list's current row.
				hierarchy.moveToRow(-2, 0); // parent
				parent = new SitePlanNode(ics, hierarchy);

				if (parent != null)
				{
					m_oNode.SetParent(parent);
				}
			}

			if (hierarchy != null)
				ics.RegisterList(hierarchy.getName(), null);

			// The node is not deleted: it is saved with the node code Void, and an error code of
			// -111 left by the save is cleared.
			m_oNode.SetNodeCode("Void");
			m_oNode.Save(ics);

			if (ErrorCode.Get(ics) == -111)
			{
				ErrorCode.Clear(ics);
			}
		}
	}

	public void setNativeAttributes(ICS ics, IListBasic attributeList,
		IBlobService blobservice, boolean fillblobs) throws AssetException,
		NoSuchFieldException
	{
		attributes.readNative(ics, attributeList, blobservice, fillblobs);
	}
	
	public void setAttribute(String attributeAssetID, IListBasic attributeValues) 
			throws NoSuchFieldException
	{
		// Stores the list as the regular value (null filter ID); addDerivedDataValue makes the
		// same call with a filter ID.
		attributes.set(null, attributeAssetID, attributeValues);
	}
	
	public void setCgiAttribute(ICS ics, String attributeAssetID, IList attributeValues)
			throws NoSuchFieldException
	{
		attributes.setCgi(ics, null, attributeAssetID, attributeValues);
	}
	
	
	public void gather(ICS ics, String sPrefix, boolean excludeFlag,
		FTValList attrs)
	{
		super.gather(ics, sPrefix, excludeFlag, attrs);

		// Variable names start with sPrefix and a colon. Regular attributes add Attribute_ and the
		// name; derived ones add DAttribute_, the filter ID and the name, for example
		// Page:Attribute_color or Page:DAttribute_f1color.
		String fullPrefix = sPrefix + COLON;
		// A missing column or an AssetException ends attribute gathering quietly, and the
		// attributes already gathered stay in the folder. A NumberFormatException from an array's
		// Total is not caught here.
		try
		{
			String typeAssetID = this.get(PageManager.typeColumn);
			// Without a type-column value there are no attribute definitions, so only the base
			// columns are gathered.
			if ((typeAssetID != null) && (typeAssetID.length() > 0))
			{
				IList allAttributes = 
					((PageManager)this
					.assetManager).getAttributeInfo(typeAssetID);

				gatherAttributes(allAttributes, ics, fullPrefix, excludeFlag, 
						attrs, "Attribute_", null);

				IFilterInfo info = 
					((PageManager)this
					.assetManager).getDerivedInfo(typeAssetID);
				Enumeration filters = info.getFilters();
				while (filters.hasMoreElements())
				{
					String filter = (String)filters.nextElement();
					
					allAttributes = info.getAttributeInfo(filter);
					
					if (allAttributes != null)
					   gatherAttributes(allAttributes, ics, fullPrefix, excludeFlag, 
						attrs, "DAttribute_" + filter, filter);
				}
			}
		}
		catch (NoSuchFieldException fe)
		{
			// we don't need to really do anything in this case
		}
		catch (AssetException ae)
		{
			// we don't need to really do anything in this case
		}
	}

	protected void gatherAttributes(IList allAttributes, 
		ICS ics, 
		String fullPrefix,
		boolean excludeFlag,
		FTValList attrs,
		String attrPrefix,
		String filter) throws NoSuchFieldException
	{
		// moveToRow(3, i + 1) moves to row i + 1, counting from 1; the loop ends when the move
		// fails after the last row.
		for (int i = 0; allAttributes.moveToRow(3, i + 1); i++)
		{
			String attrid = allAttributes.getValue("assetid");
			String attrname = allAttributes.getValue("name");

			String metaName = attrPrefix + attrname;

			// isAttrEnabled applies the include/exclude list to the meta name, so entries in attrs
			// must carry the Attribute_ or DAttribute_ prefix.
			if (isAttrEnabled(attrs, excludeFlag, metaName))
			{
			    // now gather the value(s) into the object
			    ValueData vd = new ValueData(attrid,
				       allAttributes.getValue("type"),
				       allAttributes.getValue("externalid"),
				       allAttributes.getValue("externaltable"),
				       allAttributes.getValue("externalcolumn"),
				       allAttributes.getValue("storage"),
				       allAttributes.getValue("editing"),
				       allAttributes.getValue("valuestyle"),
					   allAttributes.getValue("upload"),
				       allAttributes.getValue("assettypename"),
				       allAttributes.getValue("enginename"),
				       allAttributes.getValue("charsetname"),
				       allAttributes.getValue("contenttype"),
				       allAttributes.getValue("diffmethod"),
				       allAttributes.getValue("diffconv"),
				       allAttributes.getValue("diffpres"),
				       allAttributes.getValue("searchconv"),
				       allAttributes.getValue("embedtype"),
				       allAttributes.getValue("deptype"));
			    // The ValueData built from the definition row decides multiplicity, ordinal use
			    // and value type for the read.
			    gatherMetaAttribute(ics, fullPrefix + metaName, attrid, vd, filter);
			}
		}
	}
	
	private void gatherMetaAttribute(ICS ics, 
		String prefix, 
		String attrid, 
		ValueData vd,
		String filter) throws NumberFormatException
	{
		if (vd.isMultiple())
			gatherArrayAttribute(ics, prefix, attrid, vd, filter);
		else
			gatherScalarAttribute(ics, prefix, attrid, vd, filter);
	}

	private void gatherArrayAttribute(ICS ics, 
		String prefix, 
		String attrid, 
		ValueData vd,
		String filter) throws NumberFormatException
	{
		prefix = prefix + COLON;
		// The Total variable gives the value count, and value i is read from prefix:i. A missing
		// or non-numeric Total throws NumberFormatException.
		int count = Integer.parseInt(ics.GetVar(prefix + "Total"));
		int type = vd.getType();
		// types 7 and 9 are blob (file) values
		NewAttributeItemFolderC item = new NewAttributeItemFolderC(attrid, filter, count,
			(type == 7 || type == 9));

		for (int i = 0; i < count; i++)
			gatherAttributeInstance(ics, prefix + i, item, i, vd);

		// The whole item replaces any stored item for this attribute, even when some values were
		// absent and were read as empty.
		attributes.setAttribute(item);
	}
	
	private void gatherScalarAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter)
	{
		int type = vd.getType();
		NewAttributeItemFolderC item = new NewAttributeItemFolderC(attrid, filter, 1, 
			(type == 7 || type == 9));

		// A scalar with no submitted value is removed from the folder rather than stored empty. A
		// blob flagged for deletion is stored with no values, which scatter later treats as
		// absent.
		if (gatherAttributeInstance(ics, prefix, item, 0, vd))
			attributes.setAttribute(item);
		else
			attributes.delete(filter, attrid);
	}
	
	private boolean gatherAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item, 
		int index, ValueData vd)
	{
		// With ordinals, each value has two variables, prefix:ordinal and prefix:data; without
		// them, the value sits at prefix itself and the ordinal is empty.
		boolean useOrdinals = vd.useOrdinals();
		String ordinalvalue;
		
		if (useOrdinals)
		{
			prefix = prefix + COLON;
			ordinalvalue = ics.GetVar(prefix + ORDINAL);
			if (ordinalvalue == null)
				ordinalvalue = "";
			return gatherBaseAttributeInstance(ics, prefix + DATA, item, index, vd, ordinalvalue);
		}
		else
			return gatherBaseAttributeInstance(ics, prefix, item, index, vd, ""); 
	}

	private boolean gatherBaseAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item, 
		int index, ValueData vd, String ordinalvalue)
	{
		int type = vd.getType();
		String strvalue;
		boolean foundData = true;
	    
	    	// Returns false only when a variable was missing. The value is still added as empty,
	    	// so array items keep their positions.
	    	switch (type)
	    	{
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                strvalue = ics.GetVar(prefix);
                if (strvalue == null)
                {
                    strvalue = ""; // means that we set a null!
                    foundData = false;
                }
                item.addValue(strvalue, ordinalvalue);
				break;
            case 7:
            case 9:
                // A _DEL_ variable placed ahead of the prefix marks the blob for removal: no value
                // is added at this index, and foundData stays true.
                String delFlag = "_DEL_" + prefix;
                if(ics.GetVar(delFlag) != null) {
                	//this blob is being deleted. We shouldn't set value/ordinal/folder
                } else {
	                strvalue = ics.GetVar(prefix + "_file");
	                if(strvalue == null)
	                	strvalue = ""; // means that we set a null!
	                String foldervalue = ics.GetVar(prefix + "_folder");
					if(foldervalue == null)
						foldervalue = ""; // means that we set a null!
					// The file content comes from the CGI upload under the prefix, the name from
					// prefix_file and the folder from prefix_folder. With no upload, an empty blob
					// is stored and foundData is false.
					FTVAL filevalue = ics.GetCgi(prefix);
					if(filevalue == null)	{
						foundData = false;
						
						// use an empty blob value instead
						FTValList list = new FTValList();
						list.setValBLOB("DOH!", new byte[] {});
						filevalue = list.getVal("DOH!");
	                }
					item.addValue(strvalue, ordinalvalue, filevalue, foldervalue);
                }
            break;
            case 8:
            	strvalue = ics.GetVar(prefix);
            	if (strvalue == null)
            	{
            		strvalue = ""; // means that we set a null!
            		foundData = false;
            	}
            	item.addValue(strvalue, ordinalvalue);
            	break;
	        // Unknown types add nothing and still report data as found, so a scalar of such a type
	        // is stored with no values.
	        default:
	        	// do nothing
	    	}
	    
	    return foundData;
	}

	public void scatter(ICS ics, String sPrefix, boolean excludeFlag,
		FTValList attrs)
	{
		// Mirror of gather: writes the attribute values to the same variable names that gather
		// reads, so a form filled by scatter can be read back by gather.
		super.scatter(ics, sPrefix, excludeFlag, attrs);

		String fullPrefix = sPrefix + COLON;
		String tempColumn = PageManager.typeColumn;

		// The type column's _type variable marks it as a reference to a PageDefinition asset.
		if (isAttrEnabled(attrs, excludeFlag, tempColumn))
			ics.SetVar(fullPrefix + tempColumn + "_type", "PageDefinition");

		// Any exception stops scattering silently, and the variables already set stay set.
		try
		{
			String typeAssetID = this.get(tempColumn);
			if ((typeAssetID != null) && (typeAssetID.length() > 0))
			{		
				IList allAttributes = 
					((PageManager)this
					.assetManager).getAttributeInfo(typeAssetID);
				scatterAttributes(allAttributes, ics, fullPrefix, excludeFlag, 
						attrs, "Attribute_", null);

				IFilterInfo info = 
					((PageManager)this
					.assetManager).getDerivedInfo(typeAssetID);
				Enumeration filters = info.getFilters();

				while (filters.hasMoreElements())
				{
					// get the attributes at the filter level
					String filter = (String)filters.nextElement();					
					allAttributes = info.getAttributeInfo(filter);
					
					if (allAttributes != null)
						scatterAttributes(allAttributes, ics, fullPrefix, excludeFlag, 
							attrs, "DAttribute_" + filter, filter);
				}
			}
		}
		catch (Exception e)
		{
			// we don't need to really do anything in this case
		}
	}

	protected void scatterAttributes(IList allAttributes, 
		ICS ics, 
		String fullPrefix,
		boolean excludeFlag,
		FTValList attrs,
		String attrPrefix,
		String filter) throws NoSuchFieldException
	{
		for (int i = 0; allAttributes.moveToRow(3, i + 1); i++)
		{
			String attrid = allAttributes.getValue("assetid");
			String attrname = allAttributes.getValue("name");

			String metaName = attrPrefix + attrname;
			
			if (isAttrEnabled(attrs, excludeFlag, metaName))
			{
	    		    // now scatter the value(s) from the object
			    ValueData vd = new ValueData(attrid,
				       allAttributes.getValue("type"),
				       allAttributes.getValue("externalid"),
				       allAttributes.getValue("externaltable"),
				       allAttributes.getValue("externalcolumn"),
				       allAttributes.getValue("storage"),
				       allAttributes.getValue("editing"),
				       allAttributes.getValue("valuestyle"),
					   allAttributes.getValue("upload"),
				       allAttributes.getValue("assettypename"),
				       allAttributes.getValue("enginename"),
				       allAttributes.getValue("charsetname"),
				       allAttributes.getValue("contenttype"),
				       allAttributes.getValue("diffmethod"),
				       allAttributes.getValue("diffconv"),
				       allAttributes.getValue("diffpres"),
				       allAttributes.getValue("searchconv"),
				       allAttributes.getValue("embedtype"),
				       allAttributes.getValue("deptype"));
				scatterMetaAttribute(ics, fullPrefix + metaName, attrid, vd, filter);
			}
		}
	}
	
	private void scatterMetaAttribute(ICS ics, String prefix, String attrid, ValueData vd,
		String filter) throws NumberFormatException
	{
		if (vd.isMultiple())
			scatterArrayAttribute(ics, prefix, attrid, vd, filter);
		else
			scatterScalarAttribute(ics, prefix, attrid, vd, filter);
	}

	private void scatterArrayAttribute(ICS ics, String prefix, String attrid, ValueData vd,
		String filter)
	{
		// The array Total is the stored value count, or 0 when the page has no item for this
		// attribute; in that case no value variables are set.
		NewAttributeItemFolderC item = attributes.getAttribute(filter, attrid);
		int count = 0;

		if (item != null)
			count = item.countValues();

		prefix = prefix + ":";
		ics.SetVar(prefix + "Total", Integer.toString(count));

		for (int i = 0; i < count; i++)
			scatterAttributeInstance(ics, prefix + i, item, i, vd);
	}
	
	private void scatterScalarAttribute(ICS ics, String prefix, String attrid, ValueData vd,
		String filter)
	{
		int type = vd.getType();
		NewAttributeItemFolderC item = attributes.getAttribute(filter, attrid);
		
		// An item with no values, such as a deleted blob, is treated as absent, and nothing is
		// written for the scalar.
		if (item != null && item.countValues() == 0)
			item = null;

		if (item != null)
			scatterAttributeInstance(ics, prefix, item, 0, vd);
	}
	
	private void scatterAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item,
		int index, ValueData vd)
	{
		boolean useOrdinals = vd.useOrdinals();
		String ordinalvalue;
		
		if (useOrdinals)
		{
			prefix = prefix + COLON;
			
			if (item == null)
				ordinalvalue = "";
			else
				ordinalvalue = item.getOrdinalValue(index);
			
			// With ordinals, the ordinal goes to prefix:ordinal and the value to prefix:data,
			// matching gatherAttributeInstance.
			ics.SetVar(prefix + ORDINAL, ordinalvalue);
			scatterBaseAttributeInstance(ics, prefix + DATA, item, index, vd);
		}
		else
			scatterBaseAttributeInstance(ics, prefix, item, index, vd); 
	}

	private void scatterBaseAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item,
		int index, ValueData vd)
	{
		int type = vd.getType();
	    
	    	// Each type writes its value as a variable. With a null item, defaults apply: empty
	    	// for types 1 and 6, "0" for 2, 3 and 5, and "0.00" for 4.
	    	switch (type)
	    	{
            case 1:
            case 6:
            	if (item == null)
            		ics.SetVar(prefix,"");
				else
					ics.SetVar(prefix,item.getStringValue(index));
                break;
            case 2:
            case 3:
            case 5:
                if (item == null)
					ics.SetVar(prefix,"0");
				else
					ics.SetVar(prefix,item.getStringValue(index));
                break;
            case 4:
				if (item == null)
					ics.SetVar(prefix,"0.00");
				else
					ics.SetVar(prefix,item.getStringValue(index));
                break;
            case 7:
            case 9:
                if (item == null)
				{
					// Blob types write three variables: the file name at prefix_file, the folder
					// at prefix_folder and the file value at prefix. A null item gets empty names
					// and an empty binary value.
					ics.SetVar(prefix + "_file", "");
					ics.SetVar(prefix + "_folder", "");
					
					// use an empty binary value instead
					FTValList list = new FTValList();
					list.setVal("DOH!", 65, new byte[] {});					
					ics.SetVar(prefix,list.getVal("DOH!"));
				} else {
					ics.SetVar(prefix + "_file", item.getStringValue(index));
					ics.SetVar(prefix + "_folder", item.getFolderValue(index));
					ics.SetVar(prefix,item.getFileValue(index));
                }
                break;
			case 8:				
			    if (item == null)
			    {
			    	ics.SetVar(prefix,"");
			    	ics.SetVar(prefix + "_type", "");
			    }
			    else
			    {
			    	ics.SetVar(prefix,item.getStringValue(index));
					// Asset links also write the linked asset type, taken from the attribute
					// definition, to prefix_type.
					ics.SetVar(prefix + "_type", vd.getAssetType());
			    }
			    break;
			default:
	        	// do nothing
	    	}
	}
	
	public void setTemplateAssetID(String templateAssetID)
	{
	    set(((PageManager)this.assetManager).getTypeColumn(), templateAssetID);
	}
	
	public String getTemplateAssetID()
	{
	    return get(((PageManager)this.assetManager).getTypeColumn());
	}
	
	/**
	 * gather references to related assets so they can be cascade published.
	 */
	public void getSitePlanPubDependencies(ICS ics, AssetList list)
	{
		if (m_oNode != null)
		{
			// restrictApproval, the current target ID from the pubtgt object and the published
			// table are fetched first, for the ancestor walk below; the target's ID must parse as
			// a long.
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			String restrictApproval = kvStore.getValue("xcelerate.sitePlanTree.restrictApproval").toString();
			final Long targetID = Long.parseLong(((PubTarget)ics.GetObj("pubtgt")).getID());
			final PublishedTable pubTable = new PublishedTable(ics);

			// All direct children of the node are added as dependencies of type
			// depTypeToString(0), with this page's asset type passed along.
			IList subpages = m_oNode.Children(ics, null, null, null, null, null);

			list.add(ics, subpages, ApprovedAssetDependencies
					.depTypeToString(0),
					this.getAssetType(ics));

			// Error -111 from the child lookup is cleared; then the error code is saved and
			// restored around RegisterList, so clearing the list cannot change it.
			if (ErrorCode.Get(ics) == -111)
			 {
				ErrorCode.Clear(ics);
			 }

			if (subpages != null)
			{
				int err = ErrorCode.Get(ics);
				ics.RegisterList(subpages.getName(), null);
				ErrorCode.Set(ics,err);
			 }
			
			String icsVar = ics.GetVar("isPublishing");
			// The ancestor walk runs only while publishing, marked by isPublishing being
			// yesItsPublishing; otherwise only the children are added.
			if (null == icsVar || !(icsVar.equalsIgnoreCase("yesItsPublishing"))) return;
			
		    //While publishing, walk through the page's parents and add them to the
		    //dependency list. If restrictApproval is "true", the walk stops at a
		    //parent that is already published to the current target.
			SitePlanNode node = m_oNode; 
			try {
				boolean isFirstParent=true;
				while(null != node)
				{
					Long nodeId= node.GetParentId();
					
					// A null or zero parent ID ends the walk at the top, and a node that fails to
					// load ends it too.
					if (nodeId == null || nodeId.longValue() == 0)
					{
						node=null;
					}
					else
					{
						
						node = (SitePlanNode) SitePlanNode.Load(ics, nodeId);
						String otype = node != null ? node.Get("otype") : null;
						// Publication nodes are passed over without being added, and the walk
						// continues above them.
						if (null != node && !"Publication".equals(otype))
						{
							if ("true".equals(restrictApproval))
							{
								// Checks whether this ancestor is already published to the current
								// target by scanning the targets the published table lists for it.
								Long [] targetIds = pubTable.findPublishedTargets(otype, Long.parseLong((node.Get("oid"))));
								boolean isPublished=false;
								for (long targetid : targetIds) {
									if (targetid == targetID.longValue())
									{
										isPublished=true;
										break;
									}
								}
								//if the parent is already published in the current target, stop
								//here unless this is the first parent and the asset is marked
								//approved; in that case the parent is still added as the last one
								if (isPublished && (!("true".equals(ics.GetVar("approvedAsset"))) || !isFirstParent))
								{
									// Example with restrictApproval true and ancestors P1
									// (published), P2 (not) and P3 (published): with approvedAsset
									// true, P1 and P2 are added and the walk stops at P3;
									// otherwise it stops at P1 and adds no ancestor.
									return;
								}
								
								list.add(
										ics,
										otype,
										Long.valueOf(Long.parseLong((node
												.Get("oid")))),
										ApprovedAssetDependencies
												.depTypeToString(0));
								isFirstParent=false;
							} else
							{
								// Without restrictApproval, every page ancestor up to the top is
								// added.
								list.add(
										ics,
										otype,
										Long.valueOf(Long.parseLong((node
												.Get("oid")))),
										ApprovedAssetDependencies
												.depTypeToString(0));
							}
							
							
							
						}
					}
					
				}
			} catch (AssetException ae)
			{
				// An AssetException during the walk is only logged, and the ancestors added before
				// it stay in the list.
				ics.LogMsg("Exception "+ ae);
			}

		}
	}

	public String getAssetTypeName()
	{    
		return STANDARD_TYPE_NAME;
	}
	
	public String getGroupTypeName()
	{
		return null;
	}
	
	public IListBasic getMergedAttribute(String attributeAssetID)
	{
		return attributes.getMerged(attributeAssetID);
	}
	
	public IList getParentAssetIDs()
	{
		return null;
	}
	
	/**
	 * Group parents are not kept for pages, so this call does nothing.
	 */
	public void addDerivedGroupParent(String filterID, String groupAssetID)
	{
	
	}

	public void addDerivedDataValue(String filterID,
		String attributeAssetID,
		String attributeValue)
	{
		// Every addDerivedDataValue overload ends in the folder's addAttribute or set with the
		// given filter ID, filling in an empty ordinal and folder when they are omitted.
		addDerivedDataValue(filterID, attributeAssetID, attributeValue, "");
	}
	
	public void addDerivedDataValue(String filterId, String attributeAssetID,
		IListBasic attributeValues) throws NoSuchFieldException
	{
		attributes.set(filterId, attributeAssetID, attributeValues);
	}

	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String attributeValue,
		String attributeOrdinal)
	{
		attributes.addAttribute(filterID, attributeAssetID, attributeValue, attributeOrdinal);
	}

	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String fileName,
		byte[] attributeFile)
	{
		addDerivedDataValue	(filterID, attributeAssetID, fileName, attributeFile, "");
	}
	
	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String fileName,
		byte[] attributeFile,
		String attributeFolder)
	{
		addDerivedDataValue	(filterID, attributeAssetID, fileName, "", attributeFile, attributeFolder);
	}
	
	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String fileName,
		String attributeOrdinal,
		byte[] attributeFile,
		String attributeFolder)
	{
	    FTVAL value;
	    
	    FTValList list = new FTValList();
	    // The byte array is wrapped as an FTVAL blob through a scratch FTValList entry, then added
	    // like any other file value.
	    list.setValBLOB("DOH!", attributeFile);
	    value = list.getVal("DOH!");
	    
		addDerivedDataValue	(filterID, attributeAssetID, fileName, attributeOrdinal, value, attributeFolder);
	}

	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String fileName,
		FTVAL attributeFile)
	{
		addDerivedDataValue(filterID, attributeAssetID, fileName, attributeFile, "");
	}

	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String fileName,
		FTVAL attributeFile,
		String attributeFolder)
	{
		addDerivedDataValue(filterID, attributeAssetID, fileName, "", attributeFile, attributeFolder);
	}

	public void addDerivedDataValue	(String filterID,
		String attributeAssetID,
		String fileName,
		String attributeOrdinal,
		FTVAL attributeFile,
		String attributeFolder)
	{
		attributes.addAttribute(filterID, attributeAssetID, fileName, attributeOrdinal, attributeFile, attributeFolder);
	}

	/**
	 * Relationships are not stored for pages, so this call does nothing.
	 */
	public void addDerivedRelationship	(String filterID,
		String relationshipType,
		String fileFormatType,
		String fileLocator,
		double relationshipRank)
	{
	
	}
	
	public void clearDerivedValues()
	{
		// Removes only the derived, filter-level values; the regular attributes stay.
		attributes.clearDerived();
	}
}
