/*
 * A JSP tag handler that writes an asset's children into the ICS list named by the list attribute.
 * It first clears any list of that name. A named pooled object is asked through its own Children
 * method, filtered by object id, version, code and order. Otherwise the static Asset.Children is
 * used with type, assetid and the dependency type. Both paths first try
 * getAssociationsFromRevision. If that method reports a timeline revision was handled, it has
 * already built the list from the revision's associations and the normal lookup is skipped.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.objects.ValueList;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;

import java.util.Vector;

import oracle.sites.nio.nioPath;
import oracle.wcsites.preview.PreviewUtils;

// if the name argument is not specified, the type and assetid arguments must be specified
public class Children extends Base {
	/**
	 * This is the object-pool name. When it is set, the pooled asset is used and type and assetid
	 * are only needed when it is absent.
	 */
	private String m_sName = null;
	private String m_sList = null;
	/**
	 * This optional child type filter is applied both to the normal lookup and to the timeline
	 * rows.
	 */
	private String m_sObjectType = null;
	private String m_sObjectId = null;
	private String m_sObjectVersion = null;
	private String m_sCode = null;
	private String m_sOrder = null;
	private String m_sType = null;
	private String m_sAssetid = null;
//dependency type set by setDeptype():
//2 = exact (default)
//0 = exists
//1 = greater
//-1 = none
	private int		m_iDepType = 2;


	/**
	 * The dependency type goes back to its default of 2, so a reused handler does not carry a
	 * previous deptype forward.
	 */
	public void release ()  {
		m_sType = null;
		m_sAssetid = null;
		m_sName = null;
		m_sList = null;
		m_sObjectType = null;
		m_sObjectId = null;
		m_sObjectVersion = null;
		m_sCode = null;
		m_sOrder = null;
		m_iDepType = 2;
		super.release();
	} // end release

	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception{

		if ((m_sName == null) && ((m_sAssetid == null) || (m_sType == null)))  {
			ics.LogMsg("error: NAME or OBJECTID+TYPE argument required for tag CHILDTYPES pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics,bDebug);
		}

		//clear any existing list with the output name
		if (ics.GetList(m_sList) != null)
			ics.RegisterList(m_sList,null);
	
		if (m_sName != null)  {
			IAbstractNode		oIAbstractNode = null;
			Long		lObjectId = null;
			Integer		iObjectVersion = null;

			// The pooled object must be an IAbstractNode here and is later cast to IAsset for the
			// timeline check.
			if((oIAbstractNode = (IAbstractNode)getObj(m_sName)) != null)  {

				lObjectId = null;
				if (m_sObjectId != null)  {
					try  {
						// The id is parsed as a long first, then through a double, which
						// truncates. For example, "12.0" gives 12 and "1e3" gives 1000. If both
						// parses fail, error -10006 is set and the node is dropped so no lookup
						// runs.
						lObjectId = Long.valueOf(m_sObjectId);
					}catch(NumberFormatException ex) {
						try  {
							lObjectId = new Long(Double.valueOf(m_sObjectId).longValue());
						}catch(NumberFormatException ex1) {
							String		sMessage = "Error: Children() invalid object identifier " + m_sObjectId;

							ics.LogMsg(sMessage);
							ErrorCode.Set(ics,-10006,sMessage);
							oIAbstractNode = null;
						}
					}
				}

				iObjectVersion = null;
				if (m_sObjectVersion != null)  {
					try  {
						iObjectVersion = Integer.valueOf(m_sObjectVersion);
					}catch(NumberFormatException ex) {
						// An empty version string is treated as absent without error; only a
						// non-empty unparsable value sets -10007 and skips the lookup.
						if (m_sObjectVersion.length() > 0)  {
							String		sMessage = "Asset:Children() invalid object version " + m_sObjectVersion;

							ics.LogMsg(sMessage);
							ErrorCode.Set(ics,-10007,sMessage);
							oIAbstractNode = null;
						}
					}
				}

				IList list;
				// The order matters: when the timeline check returns true, Children is never
				// called, so its list does not replace the one already registered.
				if (oIAbstractNode != null)
					if ( !getAssociationsFromRevision(ics, (IAsset)oIAbstractNode) )
						if( (list = oIAbstractNode.Children(ics,m_sObjectType,lObjectId,iObjectVersion,m_sCode,m_sOrder)) != null ) {
							//rename generated output list
							ics.RenameList(list.getName(), m_sList);
						}
			}else  {
				String		sMessage = "Error: Children() no object named " + m_sName + " pagename:" + ics.GetVar("pagename");

				ics.LogMsg(sMessage);
				ErrorCode.Set(ics,-10005,sMessage); 
			}
		}else  {
			IList		list;
			if(ics.GetList(m_sList) != null)
				ics.RegisterList(m_sList, null);
			if ( !getAssociationsFromRevision(ics, null) ) {
				// The dependency type is used only in this type-and-assetid mode.
				list = com.zalralix.xcelerate.asset.Asset.Children(ics,m_sType,m_sAssetid,m_sObjectType,m_sObjectId,m_sObjectVersion,m_sCode,m_sOrder,m_iDepType);
				if (list != null)
					ics.RenameList(list.getName(), m_sList);
			}
		}

        return super.doEndTag(ics,bDebug);
	}

	/**
	 * This method returns true when timeline preview applies to the asset's type and a revision
	 * was chosen, or the finder returned -1. Callers then skip the normal child lookup. It returns
	 * false when the type has no timeline or the finder returned zero or below other than -1. With
	 * no asset, the tag's type and assetid are used, and a non-numeric assetid throws
	 * NumberFormatException out of the tag.
	 */
	private boolean getAssociationsFromRevision(ICS ics, IAsset asset) {
		String assetType;
		long assetId;
		boolean revisionLoaded = Boolean.FALSE;
		if (asset == null) {
			assetType = m_sType;
			assetId = java.lang.Long.valueOf(m_sAssetid);
		} else {
			assetType = asset.getAssetType(ics).getStorageName();
			assetId = java.lang.Long.parseLong(asset.Get("id"));
		}
		if ( PreviewUtils.isTimeline(ics, assetType) ) {
			int revision = PreviewUtils.findRevisionToLoad(ics, assetType, assetId);
			// When revision is -1, true is still returned but no list is built, so the output list
			// stays cleared.
			if (revision > 0) {
				revisionLoaded = Boolean.TRUE;
				if(asset == null) {
					// A pooled asset is not reloaded; its own associations are read even when a
					// revision number was found.
					asset = (IAsset)com.zalralix.xcelerate.asset.Asset.LoadRevision(ics, assetType, assetId, revision );
				}
				IAssetAssociation[] associations = asset.GetAssetAssociations();
				// When there are no associations, no list is registered at all, yet true is
				// returned.
				if ( (associations != null) && (associations.length > 0) ) {
					Vector<FTValList> vChildNodes = new Vector<FTValList>();
					FTValList object = null;
					java.util.List<AttributeDef> attributeDefs = null;
					for ( IAssetAssociation association : associations ) {
						// Without a child type filter, every association becomes a row. With one,
						// only associations of that child type are kept.
						if( !Utilities.goodString(m_sObjectType) || m_sObjectType.equals(association.getChildType()) ) {
							object = new FTValList();
							// Set nid, code, rank, oid, otype, oversion, nparentid Attributes
							object.setValString("nid", String.valueOf(association.getNid()));
							object.setValString("ncode", association.getCode());
							object.setValString("nrank", String.valueOf(association.getRank()));
							object.setValString("oid", String.valueOf(association.getChildId()));
							object.setValString("otype", association.getChildType());
							// nparentid and oversion are set to null and empty because revision
							// associations carry no parent node or child version.
							object.setValString("nparentid", null);
							object.setValString("oversion", "");
							// The extra asset columns are filled only when objecttype is given,
							// because the child type is needed to load each child. Each child is
							// loaded at its own timeline revision if one exists, otherwise by a
							// normal load.
							if ( Utilities.goodString(m_sObjectType) ) {
								revision = PreviewUtils.findRevisionToLoad(ics, m_sObjectType, association.getChildId());
								if (revision > 0) { 
									asset = (IAsset)com.zalralix.xcelerate.asset.Asset.LoadRevision(ics, m_sObjectType, 
											association.getChildId(), revision);
								} else {
									asset = com.zalralix.xcelerate.asset.Asset.callLoad(ics, association.getChildId(), 
											null, m_sObjectType, false);
								}
								if (asset != null) {
									// Set other attributes
									object.setValString("createdby", asset.Get("createdby"));
									object.setValString("createddate", asset.Get("createddate"));
									object.setValString("description", asset.Get("description"));
									object.setValString("enddate", asset.Get("enddate"));
									object.setValString("externaldoctype", asset.Get("externaldoctype"));
									object.setValString("filename", asset.Get("filename"));
									object.setValString("fw_uid", asset.Get("fw_uid"));
									object.setValString("id", asset.Get("id"));
									object.setValString("name", asset.Get("name"));
									object.setValString("path", asset.Get("path"));
									object.setValString("startdate", asset.Get("startdate"));
									object.setValString("status", asset.Get("status"));
									object.setValString("subtype", asset.Get("subtype"));
									object.setValString("template", asset.Get("template"));
									object.setValString("updatedby", asset.Get("updatedby"));
									object.setValString("updateddate", asset.Get("updateddate"));
									object.setValString("urlexternaldoc", asset.Get("urlexternaldoc"));
									object.setValString("urlexternaldocxml", asset.Get("urlexternaldocxml"));
									try {
										if ( AssetUtil.isFlexAsset(ics, m_sObjectType) ) {
											object.setValString("externalid", asset.Get("externalid"));
											object.setValString("renderid", asset.Get("renderid"));
											object.setValString("flextemplateid", asset.Get("flextemplateid"));
										} else if ("Page".equals(m_sObjectType)) {
											object.setValString("category", asset.Get("category"));
											object.setValString("flextemplateid", asset.Get("flextemplateid"));
										} else {
											object.setValString("category", asset.Get("category"));
											// Attribute definitions are fetched once and reused
											// for every child, since all rows share the same
											// objecttype.
											if (attributeDefs == null) {
												// Get attribute names first!
												AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
												AssetTypeDef atd = atdm.findByName(m_sObjectType, null);
												attributeDefs = atd.getAttributeDefs();
											}
											String columnName = null;
											for (AttributeDef def : attributeDefs) {
												if ( !def.isMetaDataAttribute() ) {
													columnName = def.getName();
													// Modify URL based Name-Value pairs
													if (def.getType().equals(AttributeTypeEnum.URL) || def.getType().equals(AttributeTypeEnum.BLOB)) {
														String filename = asset.Get(columnName + "_file");
														String foldername = asset.Get(columnName + "_folder");
														String separator = nioPath.get(foldername).getFileSystem().getSeparator();
														object.setValString(columnName, foldername + separator + filename);
													} else {
														object.setValString(columnName, asset.Get(columnName));
													}
												}
											}
										}
									} catch (AssetAccessException aexp) {
										// The row keeps whatever columns were set before the
										// failure and is still added below.
										ics.LogMsg("Error: Children() while getting attribute names for child asset for Timeline" + aexp.toString());
									}
								}
							}
							// A row is added even when the child asset failed to load, and then it
							// holds only the association columns.
							vChildNodes.addElement(object);
						}
					}
					// Set List
					ics.RegisterList(m_sList, new ValueList(ics, m_sList, vChildNodes));
				}
			} else if (revision == -1) revisionLoaded = Boolean.TRUE;
			
		}
		return revisionLoaded;
	}

	public void setType(String sType)  {
		m_sType = sType;
	}


	public void setAssetid(String sAssetid)  {
		m_sAssetid = sAssetid;
	}


	public void setCode(String sCode)  {
		m_sCode = sCode;
	}


	public void setList(String sList)  {
		m_sList = sList;
	}


	public void setName(String sName)  {
		m_sName = sName;
	}


	public void setObjectid(String sObjectId)  {
		m_sObjectId = sObjectId;
	}


	public void setObjecttype(String sObjectType)  {
		m_sObjectType = sObjectType;
	}


	public void setObjectversion(String sObjectVersion)  {
		m_sObjectVersion = sObjectVersion;
	}

	public void setOrder(String sOrder)  {
		m_sOrder = sOrder;
	}


	/**
	 * Null and any unrecognised value fall back to exact, which is 2.
	 */
	public void setDeptype(String sDepType)  {
		if (sDepType == null)
			m_iDepType = 2;
		else if (sDepType.equalsIgnoreCase("exact"))
			m_iDepType = 2;
		else if (sDepType.equalsIgnoreCase("exists"))
			m_iDepType = 0;
		else if (sDepType.equalsIgnoreCase("greater"))
			m_iDepType = 1;
		else if (sDepType.equalsIgnoreCase("none"))
			m_iDepType = -1;
		else
			m_iDepType = 2;
	}
}
