/*
 * Defines the DeviceGroup asset type, a set of device-matching criteria (user-agent regex, device
 * names, screen dimensions, capabilities, custom filter XML) with a priority and an image suffix.
 * Static Create and Load factories build instances; Load tries the asset cache before reading from
 * the database. Save runs a fixed sequence: clean and validate the fields, assign a priority if
 * none is set, warn on priority clashes, and detect a first-time suffix before the base save so an
 * image-properties row can be added. Device group caches are flushed after commit, and voiding an
 * asset also removes it from the approved-dependency table.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.FilterHelper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.mobility.image.source.ImagePropertiesBean;
import com.ralbevex.mobility.image.source.WCS_ImageProperties;
import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;

public class DeviceGroup extends AMAsset {
	
	private static final long serialVersionUID = 36443423L;

	/**
	 * The asset type name for this class.
	 */
	public static final String STANDARD_TYPE_NAME = "DeviceGroup";
	
	/**
	 * Shared log for validation failures in validateDeviceGroup, kept apart from the per-instance
	 * getLog() used for runtime errors.
	 */
	public static final Log MOBILITY_LOGGER = LogFactory.getLog("oracle.wcsites.device.mobility");

	private static final int success = 0;

	 /**
     * Do not directly call this method from here. Always use static Create() to
     * get an instance of this class.
     * 
     * @param ics
     *            ICS object
     * @param type
     *            asset type with persistence information
     */
    protected DeviceGroup(ICS ics, AssetType type) {
        // Passes a null id, so no id is fixed at construction time; Load later fills it through
        // Read.
        this(ics, type, null);
    }

    /**
     * Do not directly call this method from here. Always use static Create() to
     * get an instance of this class.
     * 
     * @param ics
     *            ICS object
     * @param type
     *            asset type with persistence information
     * @param id
     *            optional id of object.
     */
    protected DeviceGroup(ICS ics, AssetType type, Long id) {
        super(ics, type, id);
    }

	/**
	 * Factory method to create this class.
	 * 
	 * @param ics  ICS object
	 * @return  DeviceGroup
	 */
	public static com.zalralix.framework.interfaces.IAbstractBase Create(ICS ics, String sAssetType) {
	
		// A null id makes the three-argument Create generate a fresh one.
		return Create(ics, sAssetType, null);
		
	}
	
	/**
	 * Factory method to create this class.
	 * 
	 * @param ics  ICS object
	 * @param id   Optional id for object. If not supplied, a new id is generated.
	 * @return  DeviceGroup
	 */
	
	public static com.zalralix.framework.interfaces.IAbstractBase Create(ICS ics, String sAssetType, Long id) {
		
		 // An unknown asset type makes Create return null rather than throw, so callers must check
		 // the result.
		 AssetType at = AMAsset.LookupAssetType(ics, sAssetType);
		 if (at == null)
			 return null;

		 if (id == null) {
			 // genID returns the id as a string, which is then converted to a long for the
			 // constructor.
			 String generatedID = ics.genID(false);
			 id = new Long(generatedID).longValue();
		 }

		 DeviceGroup result = new DeviceGroup(ics, at, id);
	        return result;
		

	}

   /**
    * Loads a record by id.
    * 
    * @param ics
    *            ICS Object
    * @param lObjectId
    *            id of object to load.
    * @param iObjectVersion
    *            version number to load.
    * @param bLock
    *            whether or not to lock record.
    * @param sAssetType
    *            assetType to load.
    * @return
    */
   public static com.zalralix.framework.interfaces.IAbstractBase Load(ICS ics,
			Long lObjectId, Integer iObjectVersion, boolean bLock,
			String sAssetType) {
		
		// Delegates with dependency type -1 and load option 2.
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType,
			new Integer(-1), 2);

	
   }

   public static com.zalralix.framework.interfaces.IAbstractBase Load(ICS ics, String sField, String sValue,
			String sAssetType) {

	// Delegates with dependency type -1, load option 2 and no site filter.
	return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);

   }

	/**
	 * Factory method to load an instance of a DeviceGroup
	 * 
	 * @param ics  ICS object
	 * @param lObjectId  id of instance to load
	 * @param iObjectVersion version -1 for hybrid or actual version number for itable
	 * @param bLock  whether or not to lock the row(s)
	 * @param sAssetType Asset Type Name
	 * @param loadoption loading option
	 * @return IAbstractBase  reference to the DeviceGroup to load.  
	 */
   public static com.zalralix.framework.interfaces.IAbstractBase Load(ICS ics,
			Long lObjectId, Integer iObjectVersion, boolean bLock,
			String sAssetType, Integer iDepType, int loadoption) {
       
	// Checks the asset cache first; a hit skips the database read entirely and only records cached
	// dependencies.
	IAsset result = getFromCache(ics,
	       new AssetIdImpl(sAssetType,
		       lObjectId.longValue()), loadoption, iObjectVersion);

			if (null == result) {

				// asset cache available: capture real file name for asset
				if (isAssetCacheAvailable(ics, sAssetType)) {
					// Sets a request variable before the read, but only when the asset cache is
					// available for this type.
					ics.SetVar("forceUseRealFileName", "true");
				}

				AssetType at = AMAsset.LookupAssetType(ics, sAssetType);
				if (at == null)
					return null;
				result = new DeviceGroup(ics, at);
				// Read returns 0 on success; any other value makes Load return null.
				if (result.Read(ics, lObjectId, iObjectVersion,
						bLock, iDepType.intValue(), loadoption) != 0) {
					result = null; // error						
				} else if (result.GetObjectId().equals(lObjectId)) {
					int depType = (iDepType == null ? -1 : iDepType.intValue());
					Asset.handleCachePostRead(ics, result, loadoption,
							iObjectVersion, depType);

				}

			} else {
			    int depType = (iDepType == null ? -1 : iDepType.intValue());				
				// A cached asset still needs its dependencies tracked for the current request,
				// using the same -1 default as the read path.
				result.trackCachedDependencies(ics, depType);				
			}

			return result;

   }
   
   
    		
	/**
	 * <p>
	 * Load abstractbase asset using a custom ITable field.
	 * 
	 * @param ics
	 *            ics object.
	 * @param sField
	 *            name of field to search for.
	 * @param sValue
	 *            value to serach for.
	 * @param sAssetType
	 *            the asset type to load.
	 * @param site 
	 * 			Site where the devicegroup/asseti is added	
	 * 			only used for hybrid asset
	 * 
	 * @return abstractbase object loaded with value.
	 */
	public static com.zalralix.framework.interfaces.IAbstractBase Load(ICS ics, String sField,
			String sValue, String sAssetType, Integer iDepType, int loadoption,
			String site) {

		AssetType at = AMAsset.LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		DeviceGroup result = new DeviceGroup(ics, at);
		// The lookup list holds the search field and, only for a non-null site, a site
		// restriction. A null site searches without it.
		FTValList list = new FTValList();
		if (site != null)
			list.setValString("site", site);
		list.setValString(sField, sValue);
		// Read on a field/value list returns 0 on success; any failure makes Load return null.
		if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
			result = null; // error						
		}

		return result;

	}
	   /**
     * Get the publish dependencies for the given assets.
     * 
     * @param ics
     *            ICS handle
     * @param assetType
     *            the type of assets to get dependencies for
     * @param ids
     *            a char separated list of ids.
     * @param delim
     *            char separator for ids
     * @param dependencyList
     *            list of dependencies to populate
     * @param depType
     *            name of the list
     */
    public static void getPubDepsAll(ICS ics, String assetType, String ids,
	    char delim, AssetList dependencyList, String depType) {

	// Delegates entirely to the generic Asset implementation.
	Asset.getPubDepsAll(ics, assetType, ids, delim, dependencyList, depType);

    }

    /**
     * Walks the array returning each object's dependencies
     * 
     * @param ics
     *            ICS Handle
     * @param sAssetType
     *            Type of Assets to walk
     * @param objects
     *            assets to walk
     * @param depList
     *            Dependency list
     * @param sDepType
     */
    public static void getPubDepsAll(ICS ics, String sAssetType,
	    IAsset[] objects, AssetList depList, String sDepType) {

	IAsset asset = null;
	// Each asset appends its own publish dependencies to depList. The asset type and
	// dependency-type arguments are not consulted here.
	for (int i = 0; i < objects.length; i++) {
	    asset = objects[i];
	    asset.getPubDependencies(ics, depList);
	}
    }
    
    /**
     * Builds the asset type properties, loading the asset descriptor to generate
     * the assetmaker tags when they are not yet set for this asset type.
     * 
     * @param ics ICS object
     * @param sAssetType type name to filter against.
     * @return the asset type properties
     */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        AssetTypeProperties props = new AssetTypeProperties();
        // These defaults describe a core, non-flex AssetMaker type. The descriptor check below may
        // switch off rendering, subtypes and preview.
        props.setIsAssetMakerAsset(true);
        props.setCanAddSubtypes(true);
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);
        props.setNameMustBeUnique(true); // hybrid can not have duplicate
                                         // names
        props.setCanPreview(false);

        // The ICS variable records which asset type's generated tags are currently loaded. The
        // descriptor is parsed again only when it names a different type or nothing.
        String name = ics.GetVar("assetmaker/assettags/assettype");
        if (name == null || !name.equals(sAssetType)) {
            String descriptor = LoadDescriptorFile(ics, sAssetType);

            // With no descriptor file, the defaults are returned without generating any tags.
            if (descriptor == null)
                return props;


            // Clears the previous type's render setting first, so a stale "no" cannot carry over
            // when the new descriptor sets none.
            ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
            GenAssetTags(ics, descriptor);
        }

        String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");
        // Only the exact value "no", in any case, turns off template rendering, subtypes and
        // preview. Any other value or an absent one keeps the defaults.
        if (renders != null && renders.equalsIgnoreCase("no")) {
            props.setRenderUsingTemplate(false);
            props.setCanAddSubtypes(false);
            props.setCanPreview(false);
        }

        return props;
    }
    
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAsset#getPubDependencies(COM.AldeNo.Interfaces.ICS, com.zalralix.xcelerate.asset.AssetList)
	 */
	public void getPubDependencies(ICS ics, AssetList alist)
	{
		// Base-class dependencies come first. The query then adds every other non-voided device
		// group except the one named Desktop.
		super.getPubDependencies(ics, alist);
		AssetId myId =getId();						
		StringBuffer errbuf = new StringBuffer();	 
		String query =
		"SELECT id from DeviceGroup where name != 'Desktop' AND status != 'VO' AND id !="+myId.getId();
		IList result = ics.SQL(STANDARD_TYPE_NAME, query, 
			"temporary", -1, true, errbuf);
		try {
		  if(result != null && result.hasData()){
			  // A do-while is used because hasData() has already confirmed a current row. The loop
			  // keeps going while moveToRow(1, 0) returns true.
			  do {
				  try{
					  String id = result.getValue("id");
					  if(id != null)
						  alist.add(ics, STANDARD_TYPE_NAME, new Long(id), ApprovedAssetDependencies.depTypeToString(2));				  
				  }
				  catch (NoSuchFieldException e) {
					  getLog().error(e);
				  }
			  }while(result.moveToRow(1, 0));
		  } 
		} finally {
		 // The result list is always flushed, even when reading a row fails.
		 if (null != result)
			result.flush();
		}
	  }
	
    
    /**
     * Return the <b>Asset Type Descriptor</b> object for a given assetType.
     * 
     * @param ics
     *            ICS object
     * @param assetType
     *            the asset type name.
     * @return the <b>Asset Type Descriptor</b> called assetType
     */
    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String assetType) {
        // Delegates to the shared Asset implementation; nothing is specific to device groups.
        return Asset.createAssetTypeDescriptor(ics, assetType);
    }
    

    /**
     * Void the types object and remove it from the approved asset dependencies.
     * 
     * @param ics
     *            ICS handle
     * @param bSetUpdateDate
     *            Pass true to leave update date untouched.
     * @return result of the base class Void
     */
    public int Void(ICS ics, boolean bSetUpdateDate) {
	// The base void runs first and its return code is passed back unchanged. Dependency cleanup
	// runs whatever that code is.
	int ret = super.Void(ics, bSetUpdateDate);
    	
	// Removing the voided id keeps it out of the approved-dependency table. Failures there are
	// only logged.
	_removeFromApprovedAssetDeps(ics, GetObjectId());
	return ret;
    }


	/**
     * @param ics
     * @param aLong
     */
    private void _removeFromApprovedAssetDeps(ICS ics, Long aLong) {
	ApprovedAssetDependencies depsTable = new ApprovedAssetDependencies(ics);
	try {
	    // Wraps the single id in an array because noteDeleteAssets works on batches.
	    depsTable.noteDeleteAssets(STANDARD_TYPE_NAME, new Long[] { aLong });
	} catch (AssetException e) {
	    getLog().error(e);
	}	
	
    }

	
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAsset#Save(COM.AldeNo.Interfaces.ICS, boolean)
	 */
	@Override
	public int Save(final ICS ics, boolean bSaveAfterMirrorPublish){
		
		// Skip the Validation if reordering is done
		if("true".equalsIgnoreCase(ics.GetVar("reordering"))){
			// When the reordering request variable is "true", validation, priority assignment,
			// suffix handling and cache flushing are all skipped. Only the base save runs.
			int status = super.Save(ics, bSaveAfterMirrorPublish);
			return status;
		}
		// Validations
		if(!validateDeviceGroup(ics))
		{
			// validateDeviceGroup sets the error number before returning false, so the caller
			// receives that code.
			return(ics.GetErrno());
		}
		// Priority is assigned before the conflict check, so the check compares the final value. A
		// conflict only logs a warning and never stops the save.
		setDeviceGroupPriority(ics);
		detectPriorityConflict(ics);
		
		//If the devicegroupsuffix is not yet used by another device group
		boolean isNewSuffix = false;
		// Suffix novelty is checked before the base save so this asset's own row is not yet
		// counted. An empty suffix is never treated as new.
		if(Utilities.goodString(Get("devicegroupsuffix")))
		{
			if(isNewSuffix(ics, Get("devicegroupsuffix")))
				isNewSuffix = true;
		}
		
		int status = super.Save(ics, bSaveAfterMirrorPublish);
		if(isNewSuffix) {
			// A newly used suffix gets an inactive image-properties row, and only after the base
			// save has run.
			addEmptyImagePropertiesRow(ics);
		}
		
		// Inside a transaction, the cache flush waits until after commit so other readers never
		// see caches rebuilt from uncommitted data. Outside one, it flushes at once.
		TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
		if(null != blk){
			blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
			    
			    @Override
			    public void execute() throws Exception {
				
				// Make sure all cached hetro contents are refreshed
				MobilityUtils.flushDeviceGroupCaches(ics);				
			    }
			}, TransactionBlock.Scope.GLOBAL);
		}
		else{

			// Make sure all cached hetro contents are refreshed
			MobilityUtils.flushDeviceGroupCaches(ics);
		}
		
		// Checked again after the save. If no non-voided group has the suffix at this point, the
		// image-properties row with that name is deleted.
		if(isNewSuffix(ics, Get("devicegroupsuffix")))
		{
			WCS_ImageProperties obj = new WCS_ImageProperties(ics);
			obj.deleteByName(Get("devicegroupsuffix"));
		}
        
        ShareSubRoutine(ics, "0");
        
		// Returns the base save status; the later steps do not change it.
		return(status);
	}

	private boolean isNewSuffix(ICS ics, String suffix) {

		// Voided groups are excluded from the count, so a suffix used only by voided groups counts
		// as new.
		String sql = "SELECT count(*) as dgcount from DeviceGroup where devicegroupsuffix=?"
			+ " and status!='VO'";
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(new String[] {
			STANDARD_TYPE_NAME }));
		stmt.setElement(0, STANDARD_TYPE_NAME, "devicegroupsuffix");
		StatementParam param = stmt.newParam();
		param.setString(0, suffix);
		IList list = ics.SQL(stmt, param, false);
		// Returns true only when exactly one row comes back with a count of "0". A failed query,
		// missing column or non-zero count all give false.
		if( list!=null && list.hasData() && list.numRows()==1)
		{
			list.moveTo(1);
			try {
				String count = list.getValue("dgcount");
				if("0".equals(count))
					return true;
				
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void addEmptyImagePropertiesRow(ICS ics) {
		ImagePropertiesBean bean = new ImagePropertiesBean();
		bean.setName(Get("devicegroupsuffix"));
		// The row is created inactive ("n"), holding only the suffix as its name.
		bean.setActive("n");
		WCS_ImageProperties obj = new WCS_ImageProperties(ics);
		List<ImagePropertiesBean> list = new ArrayList<ImagePropertiesBean>();
		list.add(bean);
		
		obj.saveAll(list);
	}
	
	/**
	 * Detect if there are duplicate devicegroup priorities
	 * 
	 * @param ics
	 */
	private void detectPriorityConflict(ICS ics){
	    // The query finds other non-voided groups with the same priority, excluding this asset by
	    // id. Get("id") must parse as a long, or parseLong throws before the query runs.
	    String deviceGroupSQL = "SELECT id, name from DeviceGroup WHERE priority = ? AND status != 'VO' AND id != ?";
	    PreparedStmt stmt = new PreparedStmt(deviceGroupSQL,Arrays.asList(new String[]{STANDARD_TYPE_NAME}));
	    stmt.setElement(0, STANDARD_TYPE_NAME, "priority");
	    stmt.setElement(1, STANDARD_TYPE_NAME, "id");
	    StatementParam param = stmt.newParam();	
	    param.setString(0, Get("priority"));
	    param.setLong(1, Long.parseLong(Get("id")));
	    IList group = ics.SQL(stmt, param, true);
	    try{
		if(null != group && group.hasData()){
		    // Rows are 1-based. A warning is logged for the first matching group only, and the
		    // method then returns.
		    for(int count = 1; count <= group.numRows(); count++){
			group.moveTo(count);
			try{
			    String anotherId = group.getValue("id");
			    if(anotherId != null){
				String anotherGroup = group.getValue("name");
				
				StringBuilder msg = new StringBuilder();
				msg.append("Two device groups ").append(anotherGroup).append(":").append(anotherId).append(" and ");
				msg.append(Get("name")).append(":").append(Get("id"));
				msg.append(" have the same priority ").append(Get("priority"));
				msg.append(". They will be evaluated in alphabetical order.");
				getLog().warn(msg.toString());
				// One warning per save is enough, since the message names only this group and one
				// other.
				return;
			    }
			}
			catch(NoSuchFieldException e){
			    getLog().error(new StringBuilder().append("This exception should not happen").toString(), e);
			}
		    }
		}
	    }
	    finally{
		if(null != group){
		    // The result list is flushed on every path, including the early return after a
		    // warning.
		    group.flush();
		}
	    }
	    
	}

	/**
	 * Validates the required fields in the devicegroup asset
	 * @param ics
	 * @return false if the validation fails
	 */
	private boolean validateDeviceGroup(ICS ics){
		//Ignore the garbage values coming for the fields
		if(MobilityUtils.garbageValue(Get("name")))
			Set("name",(FTVAL)null);
		// Garbage values are nulled first, so the criteria and duplicate checks below see null
		// instead of placeholder text.
		if(MobilityUtils.garbageValue(Get("active")))
			Set("active",(FTVAL)null);
		if(MobilityUtils.garbageValue(Get("devicegroupsuffix")))
			Set("devicegroupsuffix",(FTVAL)null);
		if(MobilityUtils.garbageValue(Get("capabilities")))
			Set("capabilities",(FTVAL)null);
		if(MobilityUtils.garbageValue(Get("screendimensions")))
			Set("screendimensions",(FTVAL)null);
		if(MobilityUtils.garbageValue(Get("devicenamelist")))
			Set("devicenamelist",(FTVAL)null);
		if(MobilityUtils.garbageValue(Get("useragent"))) 
			Set("useragent",(FTVAL)null);		
		
		//Desktop has no category, others default to "m"
		if(isDesktop())
			Set("category", (FTVAL)null);
		else
		{
			// For non-Desktop groups, a missing or garbage category defaults to "m". Desktop
			// always has its category cleared, whatever was submitted.
			if(MobilityUtils.garbageValue(Get("category")))
				Set("category", "m");
		}
		
		// Clears any earlier error number so the value returned through Save reflects only these
		// checks.
		ics.ClearErrno();
		
		//Check whether the User Agent is valid
		if(isValidUserAgentRegex(Get("useragent"))!=0)
		{
			ics.SetErrno(-3703);
			// The localized field label is stored for the error message shown to the user.
			ics.SetVar("unparseablefieldname", ics.getLocaleString("dvin/AdminForms/UserAgent", ics.GetSSVar("locale")));
			MOBILITY_LOGGER.error("Invalid user-agent regular expression: "+Get("useragent"));
			ErrorCode.Set(ics, -3703, "Invalid user-agent regular expression: "+Get("useragent"));
			return false;
		}
		
		//Check whether the custom filter XML if valid
		String filterValidationMsg = isValidFilterXML(Get("customfilters"));
		if(filterValidationMsg!=null)
		{
			ics.SetErrno(-3703);
			// The label combines the custom-filters field name with a localized hint to look at
			// the log, where the full parser message is written.
			ics.SetVar("unparseablefieldname", ics.getLocaleString("ralbevex/admin/CustomDeviceFilters", ics.GetSSVar("locale"))+".  "+ ics.getLocaleString("ralbevex/admin/seelogerror", ics.GetSSVar("locale")));
			MOBILITY_LOGGER.error(filterValidationMsg);
			ErrorCode.Set(ics, -3703,filterValidationMsg);
			return false;
		}
		
		// Custom filters do not count as a criterion here. A group with only filter XML still
		// fails this check.
		if(isNoCriteriadefined())
		{
			ics.SetErrno(-3705);
			MOBILITY_LOGGER.error("No criteria defined for this device group: "+Get("name")+ ". Atleast one criteria field should be non empty.");
			ErrorCode.Set(ics, -3705,"No criteria defined for this device group: "+Get("name")+ ". Atleast one criteria field should be non empty.");
			return false;
		}
		// A null site list is passed when the asset is shared to any site; otherwise the
		// duplicate-name check is given this asset's own site ids.
		List<Long> pubids = isSharedAnySite(ics)?null : getSiteIds(ics);
		// The asset's own id is passed so its existing row is not reported as a duplicate of
		// itself.
		if(MobilityUtils.isDuplicateEntry(ics, Get("id"),"name", Get("name"),STANDARD_TYPE_NAME, pubids))
		{
			ics.SetErrno(-12075);
			MOBILITY_LOGGER.error("There is already a device group existing with this name : "+Get("name"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Check if the device group is Desktop
	 * 
	 * @return boolean
	 */
	private boolean isDesktop()
	{
		// The match ignores case, so "desktop" and "DESKTOP" are also handled as the Desktop
		// group.
		return "Desktop".equalsIgnoreCase(Get("name"));
	}
	
	private boolean isNoCriteriadefined()
	{
		// True only when all four criteria are empty. Device names and user agent must be null;
		// screen dimensions and capabilities use FilterHelper's own emptiness tests.
		return (Get("devicenamelist")==null && FilterHelper.isScreenDimensionEmpty(Get("screendimensions")) && Get("useragent")==null && FilterHelper.isEmptyCapability(Get("capabilities")));
	}
	
	/**
	 * Checks if a UserAgent string is a valid regex pattern
	 * and returns 0 if it is valid
	 * Using Pattern class from java.util.regex
	 * Compiles the regex pattern and checks for errors
	 */
	private int isValidUserAgentRegex(String userAgent)
	{
		// A null user agent is treated as valid, since validateDeviceGroup has already nulled
		// garbage values.
		if(userAgent==null)
			return 0;
		try
		{
			// The pattern is compiled with the same flags used for matching, only to surface
			// syntax errors. For example, "Mozilla(.*" has an unclosed group and returns -1.
			Pattern.compile(userAgent,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			return 0;
		}catch(PatternSyntaxException ex)
		{
			return -1;
		}
	}
	
	/**
	 * Checks if the custom filters XML is a valid one
	 * @param XML
	 * @return the validation error message, or null if valid
	 */
	private String isValidFilterXML(String XML)
	{	
		// A garbage value clears the field and counts as valid, so an empty filter never reaches
		// schema validation.
		if(MobilityUtils.garbageValue(XML))
			{
				Set("customfilters", (FTVAL)null);
				return null;
			}
		String msg = null;
		// The schema is resolved from the classpath under "schemas", built with the platform file
		// separator.
		String schema = "schemas"+File.separator+"filterSchema.xsd";
		ClassPathResource schemaPath = new ClassPathResource(schema);
		try{
			MobilityUtils.validateXMLStr(XML, schemaPath);
		}
		catch(Exception e)
		{
			msg =  e.getLocalizedMessage();
			// Only text after the first colon is kept, dropping the parser's leading code. A
			// message "code: detail" becomes " detail".
			if(msg.indexOf(":")!=-1)
				msg = msg.substring(msg.indexOf(":")+1);
		}
		return msg;		
	}
	
	/**
    *  If the current priority is not a positive number, assigns the
    *  second highest existing priority plus one to the device group being saved
    * @param ics
    */
   private void setDeviceGroupPriority(ICS ics) {
               String currentPriority = Get("priority");
               // Starts at 0, so an unparsable or absent priority falls into the automatic
               // assignment below.
               Integer priorityVal=0;
               try
               {
                       priorityVal = Integer.parseInt(currentPriority);
               }
               catch(Exception e)
               {
            	   		  // The warning is skipped for garbage values, which are expected when the
            	   		  // field was left empty.
            	   		  if(!MobilityUtils.garbageValue(currentPriority))
            	   			  getLog().warn("Incorrect value "+currentPriority+" found for "+"priority"+". Ignoring the value. The system will assign a priority.");
            	   }
               if(priorityVal<=0)
               {
               // The nested query returns the largest priority strictly below the overall maximum
               // among non-voided groups. For priorities 10, 7 and 3, it returns 7.
               String secondHighestPrioritySQL = "Select Max(priority) as p from DeviceGroup WHERE status != 'VO' AND priority < (Select MAX(priority) from DeviceGroup WHERE status != 'VO')";
               PreparedStmt _stmt = new PreparedStmt(secondHighestPrioritySQL, Collections.singletonList(STANDARD_TYPE_NAME));
               StatementParam _param = _stmt.newParam();
               IList result = ics.SQL(_stmt, _param, true);
               String priority;
               try {
                       priority = null;
                       if(null != result && result.hasData()){
                               try {
                            	   result.moveTo(1);
                                   priority = result.getValue("p");
                               } catch (NoSuchFieldException e) {
                                       getLog().error("Should not happen");
                               }
                       }
               } finally {
                       if(null != result)
                               result.flush();
               }
   
               // With no second-highest value (for example, every group shares one priority, or
               // none exist), the base becomes "0", so the assigned priority is 1.
               if(!Utilities.goodString(priority))
                       priority = "0";
               if(Utilities.goodString(priority)){
                       // The assigned priority is the base plus one. A base of 7 gives 8, which
                       // stays below the current maximum of 10.
                       priority = String.valueOf(Integer.valueOf(priority)+1);
                       Set("priority",priority);
               }
               }
       }

}
