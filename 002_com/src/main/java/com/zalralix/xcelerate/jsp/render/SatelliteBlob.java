/*
 * Implements a satellite blob tag that works out which table row and column hold a blob, then
 * emits markup or a link for it. The blob is given either directly by blobtable, blobkey,
 * blobwhere and blobcol, or derived from an asset (a named object, or c and cid) and a field.
 * doEndTag then takes one of three output paths: a preview timeline tag that streams a fixed
 * revision, an export service for static export, or Satellite.blobEndTag otherwise. Setters only
 * store tag attributes; release clears them all.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.mobility.util.MobilityUtils;
import com.ralbevex.satellite.Satellite;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.BaseExportService;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.BlobHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.wcsites.preview.PreviewUtils;

public class SatelliteBlob extends Base {

    private String m_sAssembler = null;

    private String m_sCacheControl = null;

    private String m_sBlobTable = null;

    private String m_sBlobKey = null;

    private String m_sBlobWhere = null;

    private String m_sBlobHeader = null;

    private String m_sService = null;

    private String m_sBlobCol = null;

    private String m_sBlobNoCache = null;

    private String m_sDynamic = null;

    private String m_sCSBlobid = null;

    private String m_sContainerType = null;

    private String m_sSatelliteContext = null;

    private String m_sSimpleName = null;

    private String m_sPreferredFile = null;

    private String m_sC = null;

    private String m_sCID = null;

    private String m_sAsset = null;

    private String m_sField = null;

    private String m_sScheme = null;

    private String m_sAuthority = null;

    private String m_sFragment = null;

    /**
     * Set only when setParentid receives a value that passes Utilities.goodString.
     */
    private String mParentid = null;

	/**
	 * Compared case-insensitively with true; when it matches, flex assets get the mobile rendition
	 * attribute lookup.
	 */
	private String m_optimize = null;

    /**
     * Clears every attribute, including the service value that the timeline path may overwrite in
     * doEndTag.
     */
    @Override public void release () { m_sAssembler = null; m_sCacheControl = null; m_sBlobTable = null; m_sBlobKey = null; m_sBlobWhere = null;
    	m_sBlobHeader = null; m_sService = null; m_sBlobCol = null; m_sBlobNoCache = null; m_sDynamic = null; m_sCSBlobid = null;
    	m_sContainerType = null; m_sSatelliteContext = null; m_sSimpleName = null; m_sPreferredFile = null;
    	m_sC = null; m_sCID = null; m_sAsset = null; m_sField = null; m_sScheme = null; m_sAuthority = null; m_sFragment = null;
    	mParentid = null; m_optimize = null; super.release(); } // end of release()

    @Override
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {

             // An explicit blobtable takes priority: when it is non-empty, the asset, c, cid and
             // field attributes are ignored.
             String blobTable = m_sBlobTable;
             List parentList = new ArrayList();
             // Becomes true only when the blob's table is under timeline preview and a revision
             // above zero is found; that switches the output to the revision-streaming tag.
             boolean isTimeline = Boolean.FALSE;
             int version = 0;
             String blobKey;
             String blobCol;
             String blobWhere;
             if ( null != blobTable && blobTable.length() > 0  )
             {
             	blobKey = m_sBlobKey;
             	blobCol = m_sBlobCol;
               blobWhere = m_sBlobWhere;

               if(PreviewUtils.isTimeline(ics, blobTable)){
		             // In this branch blobwhere must be a number string, because Long.valueOf
		             // parses it to find the revision.
		             version = PreviewUtils.findRevisionToLoad(ics, blobTable, Long.valueOf(blobWhere));
		             if(version > 0) {
		               isTimeline = Boolean.TRUE;
		             }
		           }

             }
             else
             {
            	 String c, cid;
            	 String assetName = m_sAsset;
            	 if (null != assetName)
            	 {
            		 IAsset asset = (IAsset)ics.GetObj(assetName);
            		 if (null == asset)
            		 {
            		 	String sMessage = "Error: Render:SatelliteBlob: no such instance named \"" + assetName +
            		 		"\"; pagename:"+ics.GetVar("pagename");
            		 	_log.error(sMessage);
            		 	ErrorCode.Set( ics, -10005, sMessage );
            		 	return super.doEndTag(ics,bDebug);
            		 }
            		 // A named object supplies both the id and the type's storage name, so the c
            		 // and cid attributes are not used for the blob here.
            		 cid = asset.GetObjectId().toString();
            		 c = asset.getAssetType(ics).getStorageName();
            	 }
            	 else
				{
					c = m_sC;
					cid = m_sCID;
					// Without a named object, both c and cid are required; an empty string counts
					// as missing.
					if ( null == cid || cid.length() == 0 || null == c || c.length() == 0 )
					{
						String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in tag, missing c or cid; pagename:"
								+ics.GetVar("pagename");
						_log.error(sMessage);
						ErrorCode.Set( ics, -10004, sMessage );
						return super.doEndTag(ics,bDebug);
					}
				}
				String field = m_sField;
				if ( null == field || field.length() == 0 )
				{
					String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in tag, missing FIELD; pagename:"+ics.GetVar("pagename");
					_log.error(sMessage);
					ErrorCode.Set( ics, -10004, sMessage );
					return super.doEndTag(ics,bDebug);
				}
                // These are the defaults for a plain asset type: the blob sits in the type's own
                // table, in the field's column, keyed by id equal to cid. For example, c=Doc,
                // cid=5, field=file gives table Doc, column file, where 5.
                boolean isFlexAsset = AssetUtil.isFlexAsset(ics, c);
                blobTable = c;
            	blobCol = field;
               	blobKey = "id";
               	blobWhere = cid;

               	if(PreviewUtils.isTimeline(ics, blobTable)){
	               	version = PreviewUtils.findRevisionToLoad(ics, blobTable, Long.valueOf(blobWhere));
	               	if(version > 0) {
	               		isTimeline = Boolean.TRUE;
	               	}
               	}


                // Flex asset fields live in attribute data rather than in a column of the type
                // table, so the table, column and where values are recomputed; under timeline the
                // defaults above are kept.
                if (isFlexAsset && !isTimeline)
                {
	               	String attribTable = AssetUtil.getAttributeType(ics, c);
	               	Map<String, String> properties = BlobHelper.getAttributeProperty(ics,field, attribTable);
	               	String attribType = (String) properties.get("type");
	                String attributeId = (String) properties.get("cs_attrid");

	                 // For optimized requests, use the mobile rendition attribute if there is one
                	if("Page".equalsIgnoreCase(c) == false && "true".equalsIgnoreCase(this.getOptimize()) ){

                		String renditionAttributeId =  MobilityUtils.getVariantAttrID(attribTable, field, ics);

                		if(renditionAttributeId != null){
                			attributeId = renditionAttributeId;
                		}
                	}

	                // The where value becomes the blob id found for this asset and attribute, not
	                // the asset id; blobkey stays id.
	                blobWhere = BlobHelper.getBlobId(ics,c, cid, attributeId);
	               	//Attribute types other than 'blob' are handled as follows -
	               	//1. Type URL: blobtable points to <c>_Mungo and blobcol is set to urlvalue.
	               	//2. Any other type is not handled, meaning blobwhere is null and is marked a wrong input
	               	if(attribType != null && "blob".equalsIgnoreCase(attribType)){
	               		// Blob attributes are read from the shared MungoBlobs table, urldata
	               		// column, keyed by the blob id found above.
	               		blobTable = "MungoBlobs";
	               		blobCol = "urldata";
	               	}else if("url".equalsIgnoreCase(attribType)){
	               		blobCol = "urlvalue";
	               		// For Url attributes generate table name has to be the table_mungo
	               		blobTable = c+"_Mungo";
	               	}else {
	               		// other attribute types are not handled; mark them not to be processed.
	               		blobWhere = null;
	               	}
	               	// Reached for a null blob id or for any attribute type other than blob or url;
	               	// the tag ends with error -10010.
	               	if(blobWhere == null ){
	               		String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:"+ics.GetVar("pagename");
	               		_log.error(sMessage);
	               		ErrorCode.Set( ics, -10010, sMessage );
	               		return super.doEndTag(ics,bDebug);
	               	}
                }
            }

            // Built from the parentid, c and cid attributes, even when the asset came from a named
            // object.
            parentList = BlobHelper.getParentIds(mParentid, m_sCID, m_sC);

            FTValList newValList = new FTValList();
            String sSubkeyValue;


            //We need to do this only if it is not timeline.
            Iterator iterator = attributes().entrySet().iterator();
            if(!isTimeline) {
                for (; iterator.hasNext();) {
                    try {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String subkey = (String) entry.getKey();
                        sSubkeyValue = entry.getValue().toString();
                        newValList.setValString(subkey, sSubkeyValue);
                    } catch (Exception exception) {
                        // A failing argument, such as one with a null value, is logged and
                        // skipped; the remaining arguments are still copied.
                        _log.error("Failure reading argument tags in render:satelliteblob", exception);
                        continue;
                    }
                }
            }

            //pass the render mode on with the blob arguments.
            String rendermode = ics.GetVar("rendermode");

            // Only the exact modes live, preview, deps and insite are forwarded; export modes and
            // any other spelling are not.
            if ((null != rendermode) && !rendermode.startsWith("export")) {
              if(rendermode.equals("live")  ||
                 rendermode.equals("preview") ||
                 rendermode.equals("deps") ||
                 rendermode.equals("insite")) {
                newValList.setValString("rendermode", rendermode);
              }
            }

             // Each blob parameter is added only when known; for example, blobkey stays null when
             // blobtable was given without blobkey.
             if(blobTable != null){
            	 newValList.setValString("blobtable", blobTable);
             }
             if(blobKey != null){
            	 newValList.setValString("blobkey", blobKey);
             }

             if(blobWhere != null){
            	 newValList.setValString("blobwhere", blobWhere);
             }
             if(null != m_sBlobHeader){
            	 newValList.setValString("blobheader", m_sBlobHeader);
             }
             if(null != m_sService){
            	 newValList.setValString("service", m_sService);
             }
             if(blobCol != null){
            	 newValList.setValString("blobcol", blobCol);
             }
             if(null != m_sBlobNoCache){
            	 newValList.setValString("blobnocache", m_sBlobNoCache);
             }
             if(null != m_sCSBlobid){
            	 newValList.setValString("csblobid", m_sCSBlobid);
             }

           if(isTimeline) {
               // The timeline path sends the request to a fixed revision page through the query
               // assembler with SATELLITE false, passing the revision found earlier.
               newValList.setValString("pagename", "ralbevex/preview/StreamRevisionBinary");
             newValList.setValString("assembler", "query");
             newValList.setValString("SATELLITE", "false");
             newValList.setValInt("revision", version);
             StringBuffer bf = new StringBuffer();
             bf.append("<");

             // service forms the opening of the tag, defaults to img src, and is removed from the
             // URL parameters. For example, no service and an argument alt=x give <img src="URL"
             // alt="x" >. The default is written into the field and persists until release.
             if(m_sService == null) {
               m_sService = "img src";
             }

             newValList.removeVal("service");
             String blobURL =  URLService.GetDynamicPageURL(ics, newValList);

             bf.append(m_sService);
             bf.append("=\"");

             // A null URL still yields the tag, with an empty attribute value.
             if(blobURL != null)
                 bf.append(blobURL);

             bf.append("\" ");

             for(;iterator.hasNext(); ) {
                 Map.Entry entry = (Map.Entry) iterator.next();
                 bf.append(entry.getKey());
                 bf.append("=\"");
                 bf.append(entry.getValue());
                 bf.append("\" ");
             }
             bf.append('>');
             String retval = bf.toString();
             if(retval != null)
                 ics.StreamEvalBytes(retval);

             return super.doEndTag (ics, bDebug);
           }



            // Static export goes through the export service unless dynamic is exactly true; a
            // dynamic export falls through to Satellite.blobEndTag, as live rendering does.
            if (rendermode != null && rendermode.startsWith("export")) {
              boolean isDynamic = false;
              if (m_sDynamic != null && m_sDynamic.equals("true")) {
                isDynamic = true;
              }
              if (!isDynamic) {
                try {
                  if (null != m_sSimpleName) {
                    newValList.setValString("SIMPLENAME", m_sSimpleName);
                  }
                  if (null != m_sPreferredFile) {
                    newValList.setValString("PREFERREDFILE", m_sPreferredFile);
                  }

                  // SIMPLENAME and PREFERREDFILE are added only on this path, so the other output
                  // paths never receive them.
                  BaseExportService exportService = ExportServiceFactory.getExportService(ics);
                  String retval = exportService.satelliteBlob(ics, newValList);
                  if (null != retval) {
                    ics.StreamEvalBytes(retval);
                  }
                  return super.doEndTag(ics, bDebug);
                } catch (AssetException e) {
                  // Log errors
                  String errMsg = "render: SatelliteBlob: " + e.toString() +
                    " pagename:" + ics.GetVar("pagename");
                  // An AssetException ends the tag with nothing streamed and no error code set.
                  _log.error(errMsg, e);
                  return super.doEndTag(ics, bDebug);
                }
              }
            }

            // On the default path, Satellite builds the output from the blob reference, cache
            // control, URL parts, container and satellite context, parent ids and the collected
            // parameters.
            String retval = Satellite.blobEndTag(ics, URLService.getBlobRef(ics), false, false, m_sCacheControl, m_sScheme, m_sAuthority, Satellite.getContainerType(m_sContainerType),
              Satellite.getSatelliteContext(ics, m_sSatelliteContext), parentList, newValList, m_sFragment, m_sAssembler);
            // A null result streams nothing, but the tag still ends normally.
            if (null != retval) {
                ics.StreamEvalBytes(retval);
            }

            return super.doEndTag (ics, bDebug);
    } // end of doEndTag()

    ///////////////////////////////////////////////////////////////////////////
    // Access Methods
    public void setScheme (String s) { m_sScheme = s; }

    public void setAuthority (String s) { m_sAuthority = s; }

    public void setFragment (String s) { m_sFragment = s; }

    public void setAssembler ( String s )

          { m_sAssembler = s; }

    public void setCachecontrol ( String sCacheControl )

          { m_sCacheControl = sCacheControl; }

    public void setBlobtable ( String sBlobTable )

          { m_sBlobTable = sBlobTable; }

    public void setBlobkey ( String sBlobKey )

          { m_sBlobKey = sBlobKey; }

    public void setBlobwhere ( String sBlobWhere )

          { m_sBlobWhere = sBlobWhere; }

    public void setBlobheader ( String sBlobHeader )

          { m_sBlobHeader = sBlobHeader; }

    public void setService ( String sService )

          { m_sService = sService; }

    public void setBlobcol ( String blobCol )
    {
          m_sBlobCol = blobCol;
    }

    public void setBlobnocache ( String blobNoCache )
    {
          m_sBlobNoCache = blobNoCache;
    }

    public void setDynamic ( String sDynamic )
    {
          m_sDynamic = sDynamic;
    }

    public void setCsblobid ( String sCSBlobid )
    {
          m_sCSBlobid = sCSBlobid;
    }

    public void setContainer ( String sContainer )
    {
          m_sContainerType = sContainer;
    }

    public void setSatellite ( String sSatellite )
    {
          m_sSatelliteContext = sSatellite;
    }

    public void setSimplename(String simpleName)
    {
          m_sSimpleName = simpleName;
    }

    public void setPreferredfile(String preferredFile)
    {
          m_sPreferredFile = preferredFile;
    }

    public void setC ( String c )
    {
    	m_sC = c;
    }

    public void setCid ( String cid ) {
		m_sCID = cid;
	}

    public void setAsset(String asset) {
    	m_sAsset = asset;
    }

    public void setField(String field) {
    	m_sField = field;
    }

    public void setParentid(String s) {
    	// A value that fails Utilities.goodString is ignored, so an earlier value is kept rather
    	// than cleared.
    	if (Utilities.goodString(s)) {
    		mParentid = s;
    	}
    }

	public String getOptimize() {
		return m_optimize;
	}

	public void setOptimize(String optimize) {
		this.m_optimize = optimize;
	}

}
