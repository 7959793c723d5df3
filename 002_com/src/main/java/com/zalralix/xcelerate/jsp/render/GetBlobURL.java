/*
 * Resolves where a blob is stored and turns that location into a URL written to the OUTSTR page
 * variable. The location is given directly by BLOBTABLE, BLOBKEY, BLOBCOL and BLOBWHERE, or it is
 * derived from an asset (a named page object, or C plus CID) and FIELD. Flex and Page assets are
 * redirected to their attribute storage. A timeline revision, when one exists, yields a preview
 * streaming URL; otherwise URLService builds a dynamic or an export blob URL from an FTValList
 * holding the resolved values plus the tag's floating attributes. Validation failures set an error
 * code and return without output.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mobility.util.MobilityUtils;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.BlobHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.wcsites.preview.PreviewUtils;

public class GetBlobURL extends Base {
	private String m_sOutStr = null;
	private String m_sBlobTable = null;
	private String m_sBlobKey = null;
	private String m_sBlobCol = null;
	private String m_sBlobWhere = null;
	private String m_sBlobHeader = null;
	private String m_sBlobNoCache = null;
	/**
	 * Only the exact string 'true' forces a dynamic URL; see isDynamic in doEndTag.
	 */
	private String m_sDynamic = null;

	private String m_sC = null;
	private String m_sCID = null;

	/**
	 * Names an asset object held in the page context; when it is set, it is used instead of C and
	 * CID to find the asset's id and type.
	 */
	private String m_sAsset = null;
	private String m_sField = null;

	private String m_sAddSession = null;
	private String m_sSimpleName = null;
	private String m_sPreferredFile = null;
	private String m_sPreferredDir = null;
	private String m_sCSBlobid = null;
	private String m_sContainerType = null;
	private String m_sSatelliteContext = null;
	private String m_sAssembler = null;
	private String m_sScheme = null;
	private String m_sAuthority = null;
	private String m_sFragment = null;
	/**
	 * Set only through setParentid; combined with the raw C and CID attributes to build the parent
	 * id list passed to dynamic blob URLs.
	 */
	private String mParentid = null;
	private String m_webrootname = null;

	//if optimization is required lookup optimized:
	private String m_optimize = null;

	/** Clean memory. */
	public void release() {
		// Resets the attributes so a reused handler starts from its defaults.
		super.release();
		m_sOutStr = null;
		m_sBlobTable = null;
		m_sBlobKey = null;
		m_sBlobCol = null;
		m_sBlobWhere = null;
		m_sBlobHeader = null;
		m_sBlobNoCache = null;
		m_sDynamic = null;
		m_sC = null;
		m_sCID = null;
		m_sAsset = null;
		m_sField = null;
		m_sAddSession = null;
		m_sSimpleName = null;
		m_sPreferredFile = null;
		m_sPreferredDir = null;
		m_sCSBlobid = null;
		m_sContainerType = null;
		m_sSatelliteContext = null;
		m_sAssembler = null;
		m_sScheme = null;
		m_sAuthority = null;
		m_sFragment = null;
		m_optimize = null;
	}

	/**
	 * The &lt;GetBlobURL&gt; tag supports the creation of URLs to BLOBs.
	 * It supports the creation of static and dynamic URLs to BLOB
	 * data stored in the database.
	 * 
	 * @tag.name GetBlobURL
	 * @tag.tag OpenMarket:GetBlobURL
	 * @tag.parameter name="OUTSTR"
	 *                description="Name of thread variable to contain the resulting URL"
	 *                type="String" direction="IN"
	 * @tag.float_parameter name="BLOBTABLE"
	 *                      description="Name of database table containing the BLOB; is used for resolving static web URLs for the BLOB"
	 *                      type="String" direction="IN"
	 * 
	 * @tag.float_parameter name="BLOBKEY"
	 *                      description="Name of column containing the BLOB key data in the database table; is used for resolving static web URLs for the BLOB"
	 *                      type="String" direction="IN"
	 * 
	 * @tag.float_parameter name="BLOBWHERE"
	 *                      description="Value of the primary key in the database; used in the SELECT statement that fetches BLOB data"
	 *                      type="String" direction="IN"
	 * @tag.float_parameter name="C"
	 *                      description="Asset Type for asset type urls; is associated with CID"
	 *                      type="String" direction="IN"
	 * @tag.float_parameter name="CID"
	 *                      description="id"
	 *                      type="String" direction="IN"
	 * @tag.float_parameter name="parentid"
	 *                      description="this should be the pageid for which the blob data is being retrieved"
	 *                      type="String" direction="IN"
	 * 
	 * @tag.float_parameter name="BLOBCOL"
	 *                      description="Name of the column containing BLOB data in the database table; used in the SELECT statement that fetches BLOB data."
	 *                      type="String" direction="IN"
	 * @tag.float_parameter name="BLOBHEADER"
	 *                      description="Parameter specifies the name of the database column that contains HTTP header"
	 *                      type="String" direction="IN"
	 * 
	 * @tag.float_parameter name="BLOBNOCACHE "
	 *                      description="set to true to avoid caching"
	 *                      type="boolean" direction="IN"
	 * 
	 * @tag.required Optional
	 */
	/** This method contains the functional Java code to implement a JSP tag. */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		// OUTSTR is checked first, since without it no result can be delivered.
		if (this.m_sOutStr == null) {
			String sMessage = "Error: Render.GetBlobURL() missing argument 'OUTSTR' pagename:"
					+ ics.GetVar("pagename");
			_log.error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);

			return super.doEndTag(ics, bDebug);
		}

		// Depending on the case vars we have to extract what do we need to do
		String type = null;
		String field = null;
		boolean isFlexAsset = false;
		Map<String, String> properties = null;
		String attribTable = null;
		List parentList = new ArrayList();
		boolean isTimeline = Boolean.FALSE;
		int version = 0;

		
		String blobTable;
		String blobKey;
		String blobCol;
		String blobWhere;
		// A non-empty BLOBTABLE selects explicit mode, which then requires non-empty BLOBKEY,
		// BLOBCOL and BLOBWHERE; the asset attributes are not used to locate the blob in this
		// mode.
		if (m_sBlobTable != null && m_sBlobTable.length() > 0) {
			if (m_sBlobKey == null || m_sBlobKey.length() == 0) {
				String sMessage = "Error: Render:GetBlobURL: Can not create page reference since missing 'BLOBKEY' pagename:"
						+ ics.GetVar("pagename");
				_log.error(sMessage);
				ErrorCode
						.Set(
								ics,
								-10004,
								sMessage);
				return super.doEndTag(ics, bDebug);
			}
			if (m_sBlobCol == null || m_sBlobCol.length() == 0) {
				String sMessage = "Error: Render:GetBlobURL: Can not create page reference since missing 'BLOBCOL' pagename:"
						+ ics.GetVar("pagename");
				_log.error(sMessage);
				ErrorCode
						.Set(
								ics,
								-10004,
								sMessage);
				return super.doEndTag(ics, bDebug);
			}
			if (m_sBlobWhere == null || m_sBlobWhere.length() == 0) {
				String sMessage = "Error: Render:GetBlobURL: Can not create page reference since missing 'BLOBWHERE' pagename:"
						+ ics.GetVar("pagename");
				_log.error(sMessage);
				ErrorCode
						.Set(
								ics,
								-10004,
								sMessage);
				return super.doEndTag(ics, bDebug);
			}
			blobTable = m_sBlobTable;
			blobKey = m_sBlobKey;
			blobCol = m_sBlobCol;
			blobWhere = m_sBlobWhere;

			//check if its a timeline blob case
			if (PreviewUtils.isTimeline(ics, blobTable)) {
				version = PreviewUtils.findRevisionToLoad(ics, blobTable,
						Long.valueOf(blobWhere));
				if (version > 0) {
					isTimeline = Boolean.TRUE;
				}
			}
		} else {
			// In asset mode, a named ASSET object supplies the id and the storage type, and a name
			// with no object gives error -10005. Without ASSET, C and CID must both be non-empty.
			String assetName = m_sAsset;
			String cid;
			if (assetName != null) {
				IAsset asset = (IAsset) ics.GetObj(assetName);
				if (asset == null) {
					String sMessage = "Error: Render:GetBlobURL: no such instance named \""
							+ assetName
							+ "\"; pagename:"
							+ ics.GetVar("pagename");
					_log.error(sMessage);
					ErrorCode.Set(ics, -10005, sMessage);
					return super.doEndTag(ics, bDebug);
				}

				cid = asset.GetObjectId().toString();
				String c = asset.getAssetType(ics).getStorageName();

				type = c;

			} else if (this.m_sCID == null || m_sCID.length() == 0
					|| this.m_sC == null || m_sC.length() == 0) {
				String sMessage = "Error: Render:GetBlobURL: Wrong inputs in tag, missing c or cid; pagename:"
						+ ics.GetVar("pagename");
				_log.error(sMessage);
				ErrorCode
						.Set(
								ics,
								-10004,
								sMessage);
				return super.doEndTag(ics, bDebug);

			} else {
				cid = m_sCID;
				type = m_sC;
			}

			// FIELD is required in asset mode because it names the blob column or the flex
			// attribute.
			if (m_sField == null || m_sField.length() == 0) {
				String sMessage = "Error: Render:GetBlobURL: Wrong inputs in tag, missing FIELD; pagename:"
						+ ics.GetVar("pagename");
				_log.error(sMessage);
				ErrorCode
						.Set(
								ics,
								-10004,
								sMessage);
				return super.doEndTag(ics, bDebug);

			} else {
				field = m_sField;
			}
			// Page assets follow the flex path but read their attribute definitions from
			// PageAttribute.
			isFlexAsset = AssetUtil.isFlexAsset(ics, type) || "Page".equalsIgnoreCase(type);

			// These are the defaults for a basic asset: the blob is in the asset's own table,
			// keyed by id. E.g. C=Product, CID=42, FIELD=picture selects column picture of the
			// Product row whose id is 42.
			blobTable = type;
			blobCol = field;
			blobKey = "id";
			blobWhere = cid;

			//check if its a timeline blob case
			if (PreviewUtils.isTimeline(ics, blobTable)) {
				version = PreviewUtils.findRevisionToLoad(ics, blobTable,
						Long.valueOf(blobWhere));
				if (version > 0) {
					isTimeline = Boolean.TRUE;
				}
			}

			// Lets get the associated field's properties
			// Check for flex assets now
			if (isFlexAsset && !isTimeline) {
				if("Page".equalsIgnoreCase(type)){
					attribTable="PageAttribute";
				} else{
					attribTable = AssetUtil.getAttributeType(ics, type);
				}
				// The attribute's properties supply its type and cs_attrid, which are used to find
				// the stored blob id for this asset.
				properties = BlobHelper.getAttributeProperty(ics, field, attribTable);

				String attribType = properties.get("type");
				blobWhere = BlobHelper.getBlobId(ics, type, cid, properties
						.get("cs_attrid"));
                // When an 'ab' variable is present, a non-null value from the A/B test manager
                // replaces the blob id for this field.
                String ab = ics.GetVar("ab");
                if (ab != null) {
                    Session ses = SessionFactory.getSession();
                    ABTestAssetManager mgr = (ABTestAssetManager) ses.getManager(ABTestAssetManager.class.getName());
                    String newValue = mgr.getValueForField(ab,type, cid, field, 1);
                    if (newValue != null) {
                        blobWhere = newValue;
                    }
                }
				//We got the table to traverse
				if (attribType != null && "blob".equalsIgnoreCase(attribType)) {
					blobTable = "MungoBlobs";
					blobCol = "urldata";
				} else if ("url".equalsIgnoreCase(attribType)) {
					blobTable = type + "_Mungo";
					blobCol = "urlvalue";
				} else {
					blobWhere = null;
				}

				// Error -10010 covers both an attribute type that is neither blob nor url and a
				// lookup that found no blob id.
				if (blobWhere == null) {
					String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:"
							+ ics.GetVar("pagename");
					_log.error(sMessage);
					ErrorCode.Set(ics,
							-10010,
							sMessage);
					return super.doEndTag(ics, bDebug);
				}
			}
		}

		// determine our parent ids
		parentList = BlobHelper.getParentIds(mParentid, m_sCID, m_sC);

		// the url is dynamic when requested or when not rendering for export
		String rendermode = ics.GetVar("rendermode");
		// Export URLs are produced only when rendermode starts with 'export' and DYNAMIC is not
		// exactly 'true'; DYNAMIC='false' cannot force an export URL in other modes. E.g.
		// rendermode 'live' gives a dynamic URL, and 'export' with no DYNAMIC gives an export URL.
		boolean isDynamic = ((this.m_sDynamic != null) && this.m_sDynamic
				.equals("true"))
				|| ((rendermode == null) || !rendermode.startsWith("export"));

		FTValList fvl = new FTValList();
		fvl.setValString("blobtable", blobTable);
		fvl.setValString("blobkey", blobKey);
		fvl.setValString("blobcol", blobCol);
		fvl.setValString("blobwhere", blobWhere);
		// The optimized lookup needs a flex, non-timeline asset, OPTIMIZE equal to 'true' in any
		// case, and an attribute type other than 'Page'. It also needs non-empty C and CID
		// attributes, even when ASSET was used. A non-empty optimized id replaces blobwhere;
		// otherwise the resolved id stays.
		if (isFlexAsset && !isTimeline && "true".equalsIgnoreCase(getOptimize())
		        && !"Page".equalsIgnoreCase(properties.get("type"))) {
		    // getting optimized image by ${c},${cid} and ${field}.
		    if (Utilities.goodString(m_sC) && Utilities.goodString(m_sCID)) {
		        String optgimizedBlobId = getOptimizedBlobId(ics,
		                attribTable, field, m_sC, m_sCID);
		        if (Utilities.goodString(optgimizedBlobId)) {
		            fvl.setValString("blobwhere", optgimizedBlobId);
		        }
		    } else {
		        _log.warn("Invalid tag attributes. Tag attribute 'optimize' without attributes " +
		        	"'c' , 'cid' and 'field' are not supported. No effort to lookup for optimized image will be made.");
		    }
		}
		// The optional header, no-cache and csblobid values are passed only when non-empty.
		if (m_sBlobHeader != null && m_sBlobHeader.length() > 0)
			fvl.setValString("blobheader", m_sBlobHeader);
		if (m_sBlobNoCache != null && m_sBlobNoCache.length() > 0)
			fvl.setValString("blobnocache", m_sBlobNoCache);
		if (m_sCSBlobid != null && m_sCSBlobid.length() > 0) {
			fvl.setValString("csblobid", m_sCSBlobid);
		}
		@SuppressWarnings("rawtypes")
		Iterator entries = this.attributes().entrySet().iterator();
		// Floating attributes are written after the resolved values, so an attribute with a
		// reserved name such as blobwhere is set last; only the timeline settings below come after
		// them.
		while (entries.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry thisEntry = (Map.Entry) entries.next();
			String key = (String) thisEntry.getKey();
			String value = thisEntry.getValue().toString();
			fvl.setValString(key, value);
        }

		// use URLService
		String blobURL;
		// A timeline revision is served through the preview page with assembler 'query' and
		// SATELLITE 'false'; the dynamic and export options are not applied.
		if (isTimeline) {
			fvl.setValString("pagename", "ralbevex/preview/StreamRevisionBinary");
			fvl.setValString("assembler", "query");
			fvl.setValString("SATELLITE", "false");
			fvl.setValInt("revision", version);
			blobURL = URLService.GetDynamicPageURL(ics, fvl);
		} else if (isDynamic) {
			// ADDSESSION is forwarded only when it is exactly 'false'. Container, satellite,
			// assembler, scheme, authority, fragment and WEBROOTNAME apply only to dynamic URLs.
			if (this.m_sAddSession != null)
				if (this.m_sAddSession.equals("false"))
					fvl.setValString("ADDSESSION", "false");

			if (this.m_sContainerType != null)
				fvl.setValString("CONTAINER", m_sContainerType);
			if (this.m_sSatelliteContext != null)
				fvl.setValString("SATELLITE", m_sSatelliteContext);
			if (this.m_sAssembler != null) {
				fvl.setValString("assembler", m_sAssembler);
			}
			if (this.m_sScheme != null) {
				fvl.setValString("scheme", m_sScheme);
			}
			if (this.m_sAuthority != null) {
				fvl.setValString("authority", m_sAuthority);
			}
			if (this.m_sFragment != null) {
				fvl.setValString("fragment", m_sFragment);
			}
			if(this.m_webrootname != null){
				fvl.setValString("WEBROOTNAME", m_webrootname);
			}
			// The parent list is passed only to the dynamic blob URL.
			blobURL = URLService.GetDynamicBlobURL(ics, parentList, fvl);
		} else {
			// SIMPLENAME, PREFERREDFILE and PREFERREDDIR are used only for export URLs.
			if (this.m_sSimpleName != null)
				fvl.setValString("SIMPLENAME", m_sSimpleName);
			if (this.m_sPreferredFile != null)
				fvl.setValString("PREFERREDFILE", m_sPreferredFile);
			if (this.m_sPreferredDir != null)
				fvl.setValString("PREFERREDDIR", m_sPreferredDir);
			blobURL = URLService.GetExportBlobURL(ics, fvl);
		}

		ics.SetVar(this.m_sOutStr, blobURL);

		return super.doEndTag(ics, bDebug);
	}
	
	/**
	 * Finds the variant attribute linked to the main image attribute of attribTable and, if one
	 * exists, returns that variant's blob id for the asset. It returns null when there is no
	 * variant attribute or no matching row.
	 */
	private String getOptimizedBlobId(ICS ics, String attribTable, String mainBlobFieldName, String type, String id) {
	    String optimizedBlobwhere = null;
	    String flexAttrType = attribTable;
	    String mainImageAttrName = mainBlobFieldName;
	    String c = type;
	    String cid = id;
	    String attributeId = MobilityUtils.getVariantAttrID(flexAttrType, mainImageAttrName, ics);
	    
	    
	    if (null != attributeId) {
	      optimizedBlobwhere = _getBlobId(ics, c, cid, attributeId);
	    }  
	    
	    return optimizedBlobwhere;
	}
	
	/**
	 * Reads the assetType_Mungo rows whose cs_ownerid is the asset id and whose cs_attrid is the
	 * attribute id. It returns the first readable row's blobvalue, or that row's id when blobvalue
	 * is null, and returns null when no row matches. E.g. assetType Product queries Product_Mungo.
	 */
	private static String _getBlobId(ICS ics, String assetType, String assetid, String attributeid) {
		String _ret=null;
		  final String BLOBVALUE="blobvalue";
		  final String ID="id";
		  final String attributeOwnerid="cs_ownerid";
		  final String attributeAttrid="cs_attrid";

		  
		  String sql="select "+ID+" , "+BLOBVALUE+" from "+assetType+"_Mungo" +
		  		" where "
		  		+attributeOwnerid+"=? and "
		  		+attributeAttrid+"=?";
		  // The setElement calls bind parameter positions 0 and 1 to the owner and attribute
		  // columns of the _Mungo table, matching the order of the two placeholders.
		  PreparedStmt stmt = new PreparedStmt(sql,Collections.singletonList(assetType+"_Mungo") );
		  stmt.setElement(0, assetType+"_Mungo", attributeOwnerid);
		  stmt.setElement(1, assetType+"_Mungo", attributeAttrid);

		  //PERFORM THE QUERY
		  StatementParam param = stmt.newParam();
		  
		  // Both ids must be numeric, because new Long throws NumberFormatException otherwise.
		  Long owid = new Long(assetid);
		  param.setLong(0, owid);
		  Long attid = new Long(attributeid);
		  param.setLong(1, attid);
		  
		  IList result = ics.SQL(stmt,param,true);
		  
		  if (null != result && result.hasData()) {
			  // moveTo addresses rows from 1, hence j+1. The loop stops at the first row it can
			  // read; a row that throws NoSuchFieldException is logged and the next row is tried.
			  for(int j=0;j<result.numRows();j++){
			    result.moveTo(j+1);
				
			    try {
					String id=result.getValue(ID);
					  String blobvalue=result.getValue(BLOBVALUE);
					  if (null!=blobvalue){
						  _ret=blobvalue;
						  break;
					  } else {
						  _ret=id;
						  break;
					  }	
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}		  
		  
			  }
			  
		  }

		  return _ret;
	}
	

	public void setOutstr(String sOutStr) {
		m_sOutStr = sOutStr;
	}

	public void setBlobtable(String sBlobTable) {
		m_sBlobTable = sBlobTable;
	}

	public void setBlobkey(String sBlobKey) {
		m_sBlobKey = sBlobKey;
	}

	public void setBlobcol(String sBlobCol) {
		m_sBlobCol = sBlobCol;
	}

	public void setBlobwhere(String sBlobWhere) {
		m_sBlobWhere = sBlobWhere;
	}

	public void setBlobheader(String sBlobHeader) {
		m_sBlobHeader = sBlobHeader;
	}

	public void setBlobnocache(String sBlobNoCache) {
		m_sBlobNoCache = sBlobNoCache;
	}

	public void setDynamic(String sDynamic) {
		m_sDynamic = sDynamic;
	}

	public void setAddsession(String sAddSession) {
		m_sAddSession = sAddSession;
	}

	public void setSimplename(String sSimpleName) {
		m_sSimpleName = sSimpleName;
	}

	public void setPreferredfile(String sSimpleName) {
		m_sPreferredFile = sSimpleName;
	}

	public void setPreferreddir(String sPD) {
		m_sPreferredDir = sPD;
	}

	public void setCsblobid(String sCSBlobid) {
		m_sCSBlobid = sCSBlobid;
	}

	public void setContainer(String sContainer) {
		m_sContainerType = sContainer;
	}

	public void setSatellite(String sSatellite) {
		m_sSatelliteContext = sSatellite;
	}

	public void setC(String c) {
		m_sC = c;
	}

	public void setCid(String cid) {
		m_sCID = cid;
	}

	public void setAsset(String asset) {
		m_sAsset = asset;
	}

	public void setField(String field) {
		m_sField = field;
	}
	
	public void setAssembler(String s) {
		this.m_sAssembler=s;
	}
	
	public void setScheme(String s) {
		this.m_sScheme=s;
	}
	
	public void setAuthority(String s) {
		this.m_sAuthority=s;
	}
	
	public void setFragment(String s) {
		this.m_sFragment=s;
	}
	
	/**
	 * Null or empty values are not stored, so an earlier parent id is kept.
	 */
	public void setParentid(String s){
		if (Utilities.goodString(s)){
		  this.mParentid=s;
		}
	}

	public String getWebrootname() {
		return m_webrootname;
	}

	public void setWebrootname(String webrootname) {
		m_webrootname = webrootname;
	}

	/**
	 * Read by doEndTag when deciding whether to look up an optimized blob.
	 */
	public String getOptimize() {
		return m_optimize;
	}

	public void setOptimize(String optimize) {
		this.m_optimize = optimize;
	}
}
