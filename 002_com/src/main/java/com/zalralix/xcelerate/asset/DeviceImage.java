/*
 * Defines the Device asset type: static factories create or load instances against a looked-up
 * asset type, and a load consults the asset cache before reading from the database. Save checks
 * that the device name is not a duplicate. It then fills ownerid with a device group id, taken
 * from the request, from the device matched to the user agent, from a DeviceGroup query, or from
 * the default group. It defaults pixelratio and only then calls the base save. The request
 * variables matchedGroup, matchedGroupId and matchedDevice are read or set along the way and are
 * shared with the rest of the request.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceService;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceImage extends AMAsset
{
	  // added for serialization.
  private static final long serialVersionUID = 78543423L;
  
  public static final String STANDARD_TYPE_NAME = "Device";
  
  /**
   * Logger that validateDevice uses to report a duplicate device name.
   */
  public static final Log MOBILITY_LOGGER      = LogFactory.getLog("oracle.wcsites.device.mobility");
  
  protected DeviceImage(ICS ics, AssetType type)
  {
    this(ics, type, null);
  }

  protected DeviceImage(ICS ics, AssetType type, Long id)
  {
    super(ics, type, id);
  }

  public static IAbstractBase Create(ICS ics, String sAssetType)
  {
  	return(Create(ics, sAssetType, null));
  }

  public static IAbstractBase Create(ICS ics, String sAssetType, Long id)
  {
    // An unknown asset type yields null rather than an instance.
    AssetType at = (AssetType) LookupAssetType(ics, sAssetType);
    if (at == null)
      return(null);
      
    DeviceImage result = new DeviceImage(ics, at, id);
    return(result);
  }

  public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
    boolean bLock, String sAssetType)
  {
  	// Delegates with dependency type -1 and load option 2.
  	return(Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1),2));
  }

  public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType)
    {
  	return(Load(ics, sField, sValue, sAssetType, new Integer(-1),2,null));
  }
  
  public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
    boolean bLock, String sAssetType, Integer iDepType,int loadoption)
    {
    	// A cache hit skips the database read entirely and only records the cached dependencies,
    	// which happens further down.
    	IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
    	if (null == result) {
    	  if (isAssetCacheAvailable(ics, sAssetType))
        {
          ics.SetVar("forceUseRealFileName", "true");
        }
				AssetType at = (AssetType)LookupAssetType(ics, sAssetType);
				if (at == null) {
					return (null);
				}

				result = new DeviceImage(ics, at);
				// Read returns 0 on success; any other value makes the method return null.
				if (result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType
						.intValue(), loadoption) == 0) {
					// Post-read cache handling runs only when the id read back equals the
					// requested id.
					if (result.GetObjectId().equals(lObjectId)) {
						int depType = iDepType == null ? -1
								: iDepType.intValue();
						Asset.handleCachePostRead(ics, result, loadoption,
								iObjectVersion, depType);
					}
				} else {
					result = null;
				}
			} else {
				int depType = iDepType == null ? -1 : iDepType
						.intValue();

				result.trackCachedDependencies(ics, depType);
			}
    
    return(result);
  }

  /**
   * Reads by an arbitrary field/value pair, optionally narrowed by site; iDepType is unboxed
   * directly, so it must not be null here.
   */
  public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType,int loadoption, String site)
  {
  	AssetType at = (AssetType)LookupAssetType(ics, sAssetType);
    if (at == null)
      return(null);
      
    DeviceImage result;
    result = new DeviceImage(ics, at);
    
	FTValList list=new FTValList();
    if(site!=null)list.setValString("site", site);
    list.setValString( sField, sValue );
	
    if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
      result = null;
    
    return(result);
  }
  
  public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim,
	    AssetList list, String listname )
	{
	  Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
	}
  
  public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets,
	    AssetList list, String listname )
	{
		IAsset asset = null;

		// Each asset adds its own publish dependencies into the shared list.
		for (int i = 0; i < assets.length; i++) {
			asset = assets[i];
			asset.getPubDependencies(ics, list);
		}
	}
  
  public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
  {
    
    AssetTypeProperties props = new AssetTypeProperties();
    
    //General Asset Properties
    props.setIsAssetMakerAsset(true);
    props.setCanAddSubtypes(true);
    props.setIsCoreAssetType(true);
    props.setIsFlexAsset(false);
    props.setCanPreview(false);
  
  // The asset-maker tag variables are regenerated only when they describe another type, so
  // repeated calls for the same type reuse them.
  String name = ics.GetVar("assetmaker/assettags/assettype") ;

  if( name == null || ( !(name.equals(sAssetType)) ) )
  {
    String descriptor = LoadDescriptorFile( ics, sAssetType ) ;
      // Without a descriptor the defaults set above are returned unchanged.
      if(descriptor == null)
        return props;
        
      // Cleared first so a value left by another type cannot survive when the new descriptor omits
      // it.
      ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
    GenAssetTags( ics, descriptor ) ;
  }
  
  String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");
  
  // "no" in any case turns off template rendering, subtypes and preview together.
  if( (null != renders) && (renders.equalsIgnoreCase("no")) )
  {
    props.setRenderUsingTemplate(false);
    props.setCanAddSubtypes(false);
    props.setCanPreview(false);
  }
    
    return(props);
  }
  public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
	{
	    return Asset.createAssetTypeDescriptor(ics, typeName);
	}
  
  /**
   * Returns the id of the named device group, ignoring rows whose status is VO.
   */
  private static String deviceGroupSQL = 
	  "SELECT id from DeviceGroup WHERE name=? AND status != 'VO'";
  
  
  
  // save the asset
  public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
  {
	// validateDevice has already set errno, so the caller receives that code.
	if(!validateDevice(ics))
	{
		return ics.GetErrno();
	}  
	  
	// look up the DeviceGroup id and set it for ownerId
    String matchedGroup=ics.GetVar("matchedGroup");
    // Detection runs only when the request has no matched group, the device has no owner yet and
    // it is enabled ("Y", any case).
    if(null==matchedGroup && !Utilities.goodString(this.Get("ownerid"))&&"Y".equalsIgnoreCase(this.Get("enabled")))
    {
      //call the DeviceService
      DeviceService srv =
        (DeviceService)ServiceLocator.getService("DeviceService",DeviceService.class);

      Device dc = srv.getDevice(this.Get("useragent"),ics); 
      if(dc!=null) 
      {
    	// If bSaveAfterMirrorPublish is true we do not want to set any request variable
    	if(!bSaveAfterMirrorPublish)
    	{
         // The model name wins over the device id; with model_name null and id "abc",
         // matchedDevice becomes "abc".
         String modelName = dc.getCapability("model_name");
         String matchedDevice = modelName != null ? modelName : dc.getId();
         if (Utilities.goodString(matchedDevice))
        	ics.SetVar("matchedDevice", matchedDevice);
    	}  
         com.ralbevex.cs.core.mobility.device.DeviceGroup assetDeviceGroup = dc.getDeviceGroup();
      
       if(null!=assetDeviceGroup)
       {
         matchedGroup = assetDeviceGroup.getName();
       } 
      
      }       
      
    }
    if (Utilities.goodString(matchedGroup))
    {
	  String matchedGroupId=ics.GetVar("matchedGroupId");
	  // A group id already in the request is used as is and avoids the query.
	  if(Utilities.goodString(matchedGroupId))  
	  	this.Set("ownerid",matchedGroupId);
	  else
	  {
        PreparedStmt ps = new PreparedStmt(deviceGroupSQL,
          Arrays.asList(new String[] {"DeviceGroup"}));
        ps.setElement(0, "DeviceGroup","name");
        StatementParam sp = ps.newParam();
        sp.setString(0,matchedGroup);
        IList ilist = ics.SQL(ps,sp ,true );
        
		    if( null!=ilist && ilist.hasData() )
	      {
	        //should only be one entry
	        ilist.moveTo(1);
	        try
	        {
	
	          String id = ilist.getValue("id") ;
	          this.Set("ownerid",id);
	         
	        }catch(NoSuchFieldException nsfe){ } //ignore
	        
	      }
		    // Leaves the group name in the request for later saves, except after a mirror publish.
		    if(!bSaveAfterMirrorPublish)
		    { 
	          ics.SetVar("matchedGroup", matchedGroup);
		    }  
	  }  
    }
    else if(!Utilities.goodString(this.Get("ownerid")))
    {
      //set it to default
      String defaultDeviceGrpId = MobilityUtils.getDefaultdeviceGroupId(ics );
      this.Set("ownerid", defaultDeviceGrpId);
    }
    
    // check if pixel ratio is set or not.
    if (MobilityUtils.garbageValue(this.Get("pixelratio")))
    {
    this.Set("pixelratio","1");
    }
    
    // ShareSubRoutine runs after the base save whatever status it returned.
    int status = super.Save(ics, bSaveAfterMirrorPublish);
    ShareSubRoutine(ics, "0");
    return status;
  }
  
  private boolean validateDevice(ICS ics)
  {
	  // An unusable name is cleared so the duplicate check sees null.
	  if(MobilityUtils.garbageValue(this.Get("name")))
	    {
	      this.Set("name", (FTVAL) null);
	    }
	  
	  List<Long> pubids = null;
	  
	  // Sites are gathered only when the asset is not shared to every site; otherwise pubids stays
	  // null for the duplicate check.
	  if(!isSharedAnySite(ics))
	  {
		  pubids = getSiteIds(ics);;    
	  }
	  
	  if(MobilityUtils.isDuplicateEntry(ics, this.Get("id"), "name", this.Get("name"),"Device",pubids)) {
		  // Sets errno -12075 and logs, so Save returns that code.
		  ics.SetErrno(-12075);
	      MOBILITY_LOGGER.error("There is already a device existing with this name : "+this.Get("name"));
	      return false;
	  }
	  
	  return true;
  }
 
}
