/*
 * Static helpers that decide whether a request previews a timeline and which asset revision to
 * show for the session's timeline date. getVersion drives the lookup. For an unset or local target
 * it reads the revision history at that date; for any other target it reads the newest revision
 * published to that target on or before it. When nothing is found, it falls back through an
 * existence check and getFirstVersionAvailable. The supported asset type list is fixed at class
 * load from built-in names plus the comma-separated cs.revisionassettype setting.
 */
package oracle.wcsites.preview;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Properties.ProductConfigurationValue;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreviewUtils {
    private static final Log log_preview = LogFactory.getLog("oracle.wcsites.preview");
    /**
     * These session variable names hold the preview date and the publish target; an empty target
     * or _localtimeline_ selects the local revision history.
     */
    public static final String TIMELINE_DATE = "__TimelineDate";
    public static final String TIMELINE_TARGET = "__TimelineTarget";
    public static final String TIMELINE_TARGET_LOCAL = "_localtimeline_";
    private static final String PUBLISHED_REVISIONS_TABLE = "PublishedAssetRevisions";
    public static final String ADV_COLS = "AdvCols";
    private static List<String> supportedAssetTypes = new ArrayList<String>();
    /**
     * getVersion returns this when the asset did not exist at the preview date and
     * cs.showassetsifnoasset is not true.
     */
    public static final int NO_ASSET = -1;
    /**
     * getVersion also returns this for a blank date, and findRevisionToLoad returns it for
     * untracked types.
     */
    public static final int NO_REVISION = 0;

    static {
        supportedAssetTypes.add("CSElement");
        supportedAssetTypes.add("Template");
        supportedAssetTypes.add("SiteEntry");
        supportedAssetTypes.add("Page");
        supportedAssetTypes.add("DimensionSet");
        supportedAssetTypes.add(ADV_COLS);

        //Added support to easily add custom types for revision aware pages 
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        ProductConfigurationValue value = kvStore.getValue("cs.revisionassettype");
        if (value != null && Utilities.goodString(value.toString())) {
            // Entries are added exactly as split, without trimming, so a setting of A, B adds A
            // and " B" with a leading space.
            String[] assetList = value.toString().split(",");
            if (assetList != null)
                supportedAssetTypes.addAll(Arrays.asList(assetList));
        }
    }

    /**
     * Returns null for a missing type or id and 0 for a blank date; otherwise it returns a
     * revision number or NO_ASSET.
     */
    public static Integer getVersion(ICS ics, String assetType, String id, String date) {

        Integer version = 0;

        if (assetType == null || id == null) {
            return null;
        }
        if (!Utilities.goodString(date)) {
            return 0;
        }
        String target = ics.GetSSVar(TIMELINE_TARGET);

        // A blank or local target reads the revision history at the date into the list named
        // versionList.
        if (!Utilities.goodString(target) || TIMELINE_TARGET_LOCAL.equals(target))
            {
        	
            IList list = ics.RTHistory(assetType, new String(id), date, null, null, null, true, "versionList");
            list = ics.GetList("versionList");
            if (null != list) {
                int num = list.numRows();
                // Rows are numbered from 1; the first row that has a versionnum column gives the
                // version and ends the loop.
                for (int i = 1; i <= num; i++) {
                    list.moveTo(i);
                    try
                        {
                        version = Integer.parseInt(list.getValue("versionnum"));
                        break ;
                        
                        }
                    catch (NoSuchFieldException e) {
                        log_preview.warn(" Column versionnum not found " + assetType);
                        continue ;
                    }
                    
                }
            }
          }
        else
            {
            // Any other target is treated as a numeric target id in the published revisions table.
            version = getPublishedVersion(ics,assetType,id,date,target);
            }
         
        // Zero means no revision was found at the date. If the asset was created after the date,
        // the result is NO_ASSET unless cs.showassetsifnoasset is true; in every other case
        // getFirstVersionAvailable decides.
        if (version == 0) {
            if (!checkIfAssetExistedAtPreviewDate(ics, date, id, assetType)) {
                if (!showCurrentAssetIfNoAsset(ics)) {
                    version = NO_ASSET;
                }
                else {
                    version = getFirstVersionAvailable(ics, id, assetType);
                }
                
            } else {
                version = getFirstVersionAvailable(ics, id, assetType);
            }
        }

        return version;
    }

    /**
     * Queries PublishedAssetRevisions for revisions published to the target at or before the date,
     * newest first. Returns -1 when the date does not parse, no row matches, the value is blank,
     * or any step throws.
     */
    private static Integer getPublishedVersion(ICS ics, String assetType,
            String assetId, String date, String target) 
       {
        Integer pubVersion = -1;
        
        String ID = "assetid";
        String assetTypeStr="assettype";
        String targetid = "targetid";
        String publisheddate = "publisheddate";
        
        String sql = "select assetversion from "+PUBLISHED_REVISIONS_TABLE+" where assetid=? and assettype=? and targetid=? and publisheddate <=? order by publisheddate desc";
        try
        {
        Timestamp sqlTimestamp = getSQLTimestamp(date);  
        if (sqlTimestamp != null && target != null)
            {
            PreparedStmt stmt = new PreparedStmt(sql,Collections.singletonList(PUBLISHED_REVISIONS_TABLE));
            // Placeholders are numbered from 0, in the same order as the question marks in the
            // query.
            stmt.setElement(0,PUBLISHED_REVISIONS_TABLE,ID);
            stmt.setElement(1,PUBLISHED_REVISIONS_TABLE,assetTypeStr);
            stmt.setElement(2,PUBLISHED_REVISIONS_TABLE,targetid);
            stmt.setElement(3,PUBLISHED_REVISIONS_TABLE,publisheddate);                
            StatementParam param = stmt.newParam();
            // The asset id and the target must be numeric strings; a non-number throws, is logged,
            // and leaves -1.
            param.setLong(0,new Long(assetId));
            param.setString(1, assetType);
            param.setLong(2, new Long(target));            
            param.setTimeStamp(3, sqlTimestamp);
            IList result = ics.SQL(stmt, param, true);
            if (null != result && result.hasData())
                {                       
                result.moveToRow(3, 1);   
                 String assetVersion = null;
                try {
                    assetVersion = result.getValue("assetversion");               
                    if (Utilities.goodString(assetVersion))
                        pubVersion = Integer.parseInt(assetVersion);              
                } catch (Exception e) {                  
                }  
                                                 
               }   
            
            }
       }
    catch (Exception ex)
        {
         log_preview.warn(" Error getting the published revision " + assetId
                + ":" + assetType + " at " + date);     
        }
        
        return pubVersion;
    }

    /**
     * Reads the asset's whole revision history into versionList and takes versionnum from the row
     * selected by moveToRow(-2, 0). Returns 0 when there is no history or the value is missing or
     * not a number.
     */
    private static Integer getFirstVersionAvailable(ICS ics, String id,
            String assetType) {
        Integer _ret = 0;
        ics.RTHistory(assetType, id, null, null, null, null, "versionList");
        IList result = ics.GetList("versionList");
        if (null != result && result.hasData()) {
            result.moveToRow(-2, 0);            
            String assetVersion = null;
            try {
                assetVersion = result.getValue("versionnum");
               
                if (Utilities.goodString(assetVersion))
                    _ret = Integer.parseInt(assetVersion);
                
            } catch (Exception e) {                
            }    
                      
          }
        return _ret;
    }

    /**
     * Uses the asset type as the table name and checks for a row with this id created on or before
     * the date. A date that does not parse, a non-numeric id or an SQL error gives false.
     */
    private static boolean checkIfAssetExistedAtPreviewDate(ICS ics,
            String date, String assetId, String assettype) {
        boolean _ret = false;
        String ID = "id";
        String createddate = "createddate";
        String sql = "select id from " + assettype + " where id=? and createddate <=?";
        try {
            Timestamp sqlTimestamp = getSQLTimestamp(date);
            if (sqlTimestamp != null) {
                PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(assettype));
                stmt.setElement(0, assettype, ID);
                stmt.setElement(1, assettype, createddate);
                StatementParam param = stmt.newParam();
                Long owid = new Long(assetId);
                param.setLong(0, owid);                
                param.setTimeStamp(1, sqlTimestamp);
                IList result = ics.SQL(stmt, param, true);
                if (null != result && result.hasData()) {
                    _ret = true;
                }
            }
        }
        catch (Exception ex) {
            log_preview.warn(" Error while checking the asset existense of " + assetId
                     + ":" + assettype + " at " + date);
            _ret = false;
        }
        return _ret;
    }

    /**
     * When Util.USEMILLISECONDS is set, a value without a dot gains .000 before parsing. Any
     * failure, including a null date, is logged and gives null.
     */
    private static Timestamp getSQLTimestamp(String date) {
        Timestamp sqlTimestamp = null;
        try {
            if (Util.USEMILLISECONDS && date.indexOf(".") == -1) {
                date = date + ".000";
            }
            Date utilDate = Util.parseJdbcDate(date);
            if (utilDate != null)
                sqlTimestamp = new Timestamp(utilDate.getTime());
        }
        catch (Exception ex) {
            log_preview.warn(" Error parsing the date passed for preview " + date);

        }
        return sqlTimestamp;

    }

    /**
     * True only in preview rendermode with cs.enabletimeline exactly true, plus a non-blank
     * username other than DefaultReader and a non-blank timeline date in the session.
     */
    public static boolean isTimeline(ICS ics){       
        boolean useRevision = Boolean.FALSE;
        String rendermode = ics.GetVar("rendermode");
        boolean isTimelineEnabled = "preview".equalsIgnoreCase(rendermode) && "true".equals(ics.GetProperty("cs.enabletimeline", "aldeno.ini", true));
        if (isTimelineEnabled) {
            String timelineDate = ics.GetSSVar(TIMELINE_DATE);
            String username = ics.GetSSVar("username");
            useRevision = Utilities.goodString(username) && !"DefaultReader".equalsIgnoreCase(username) && Utilities.goodString(timelineDate);
        }
        return useRevision;
    }
    
    /**
     * AdvCols revisions are used only when the timeline check passes and AdvCols is tracked;
     * otherwise the result is false.
     */
    public static boolean isPreviewEnabledForRecommendation(ICS ics) {
       
        boolean useAdvColsRevision = Boolean.FALSE;

        boolean useRevision = isTimeline(ics);        
        
        if( useRevision){
        
            useAdvColsRevision = ics.IsTracked(ADV_COLS);
        }
        
        return useAdvColsRevision;

    }
    
    public static String getPreviewDate(ICS ics) {
        return ics.GetSSVar(TIMELINE_DATE);
    }

	/**
	 * Untracked types always get NO_REVISION; tracked types go through getVersion with the
	 * session's timeline date, which may yield NO_ASSET.
	 */
	public static int findRevisionToLoad(ICS ics, String assetType, Long assetId) {
		int revision = NO_REVISION;
		if (ics.IsTracked(assetType)) {
			revision = PreviewUtils.getVersion(ics, assetType,String.valueOf(assetId), PreviewUtils.getPreviewDate(ics));
			}
		return revision;
	}
	
	/**
	 * Only the exact string true in aldeno.ini enables showing an asset when none existed at
	 * the preview date.
	 */
	public static boolean showCurrentAssetIfNoAsset(ICS ics){
		return "true".equals(ics.GetProperty("cs.showassetsifnoasset","aldeno.ini", true));
	}
	
	public static boolean isAssetTypeSupported(String assetType){
		return supportedAssetTypes.contains(assetType);
	}
	
	/**
	 * All three must hold: the type is in the supported list, the request passes the timeline
	 * check, and the type is tracked.
	 */
	public static boolean isTimeline(ICS ics,String assetType){
		return (isAssetTypeSupported(assetType) && isTimeline(ics) && ics.IsTracked(assetType)); 
	}
	
}
