/*
 * Resolves mobile device groups and site plans for a request by querying the DeviceGroup, Device,
 * Publication, AssetPublication and SiteNavigation tables through ICS, and streams results such as
 * a group suffix, a redirect URL or XML listings to the response. getDeviceGroupList turns each
 * active mobile-category group row into a CSDeviceGroup whose filters FilterHelper builds, while
 * getDeviceGroupListAsXML feeds the same kind of rows into a DeviceGroupsEditor. Site plan lookup
 * maps a group suffix to group ids, then picks the first plan in the site whose devicegroups
 * column names one of them, falling back to the plan named Default. Two static fields cache the
 * Desktop group priority and a synthetic default device once they are first built, and every
 * caller shares them.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Device.CSDeviceGroup;
import COM.AldeNo.Mobility.Device.CSDeviceResolver;
import COM.AldeNo.Mobility.Device.DeviceGroupsEditor;
import COM.AldeNo.Mobility.Device.SitesDevice;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.ralbevex.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceHelper {
	
	
	public static final String DEVICE_GROUP_TABLENAME ="DeviceGroup";
	private static final String DEVICE_TABLENAME ="Device";
	private static final String PUBLICATION_TABLENAME ="Publication";
	private static final String ASSETPUBLICATION_TABLENAME ="AssetPublication";
	private static final String SITEPLAN_TABLENAME ="SiteNavigation";
	
	/**
	 * Column names read from DeviceGroup result rows; getDeviceGroupListAsXML also uses them as
	 * the second half of its per-group map keys.
	 */
	public static final String NAME_FLD ="name";
	public static final String ID_FLD ="id";
	public static final String ACTIVE_FLD ="active";
	public static final String SUFFIX_FLD ="devicegroupsuffix";
	public static final String DEVICENAME_FLD ="devicenamelist";
	public static final String USERAGENT_FLD ="useragent";
	public static final String CAPABILTIES_FLD ="capabilities";
	public static final String SCREENDIMENSIONS_FLD ="screendimensions";
	public static final String CUSTOMFILTERS_FLD ="customfilters";
	public static final String PRIORITY_FLD ="priority";
	public static final String CATEGORY_FLD ="category";
	public static final String SITEPLAN_DEVICEGROUPS_FLD="devicegroups";
	public static final String UNKNOWN_DEVICE = "Unknown device";
	/**
	 * Cached Desktop group priority: null until getDefaultdeviceGroupPriority reads a row, and no
	 * code here clears it afterwards.
	 */
	private static String DEFAULT_DEVICEGROUP_PRIORITY = null;
	/**
	 * Built once by getDefaultDevice, then the same instance is returned to every later caller.
	 */
	private static SitesDevice defaultDevice = null;

	public static final String DEFAULT_DEVICEGROUP_NAME = "Desktop";
	public static final String DEFAULT_SITEPLAN_NAME = "Default";

	/**
	 * Name of the ICS variable whose value isPreviewOrInsite compares with PREVIEW and INSITE.
	 */
	public static final String RENDERMODE = "rendermode";
	public static final String PREVIEW = "preview";
	public static final String INSITE = "insite";
	
	public static final String USER_AGENT_PARAM = "useragent";
	public static final String DEVICE_ID_PARAM = "deviceid";
	
	
	private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

	/**
	 * True when SystemInfo has any row registering the DeviceGroup table. getDeviceGroupList
	 * checks it first so that it never queries a table that is not there.
	 */
	public static boolean isDeviceGroupExist(final ICS ics) {
		boolean ret = false;
		final String selectSQL = "SELECT * from SystemInfo where tblname='DeviceGroup'";
		final PreparedStmt stmt = new PreparedStmt(selectSQL,
				Collections.singletonList("SystemInfo"));
		final StatementParam param = stmt.newParam();
		final IList result = ics.SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}
	

	/**
	 * Loads groups that are active, not in status 'VO' and of category 'm', ordered by priority
	 * and then name. The join with AssetPublication yields a row per site of a group (e.g. one made
	 * for a site also has the row of all sites), so rows of an id already listed are left out. An
	 * exception part way through is logged, and the groups built up to then are still returned.
	 */
	public static List<DeviceGroup> getDeviceGroupList(final ICS ics) {
		final List<DeviceGroup> list = new ArrayList<DeviceGroup>();
		final Set<String> ids = new HashSet<String>();
		if (!isDeviceGroupExist(ics)) {
			return list;
		}
		final String selectSQL = "select dg.id,dg.name,devicegroupsuffix,dg.useragent,dg.screendimensions,"
				+ "dg.capabilities,dg.customfilters,dg.devicenamelist,dg.priority,dg.category from DeviceGroup dg,AssetPublication ap "
				+ "where dg.active='Y' and dg.status!='VO' and dg.category='m' and dg.id=ap.assetid order by priority, dg.name";
		final PreparedStmt stmt = new PreparedStmt(selectSQL,
				Collections.singletonList(DEVICE_GROUP_TABLENAME));
		final StatementParam param = stmt.newParam();
		final IList result = ics.SQL(stmt, param, true);
		
		if (null != result && result.hasData()) {
			try {
				int nomRows = result.numRows();
				int count = 1;
				String id;
				String name;
				String suffix;
				String devicenamelist;
				String useragent;
				String capabilities;
				String screendimensions;
				String customfilters;
				String priority;
				String category;
				// IList rows are 1-based, and getValue reads whichever row moveTo last selected,
				// so the cursor is advanced at the end of each pass.
				result.moveTo(count);
				while (count <= nomRows) {
					id = result.getValue(ID_FLD);
					name = result.getValue(NAME_FLD);
					suffix = result.getValue(SUFFIX_FLD);
					devicenamelist = result.getValue(DEVICENAME_FLD);
					useragent = result.getValue(USERAGENT_FLD);
					capabilities = result.getValue(CAPABILTIES_FLD);
					screendimensions = result.getValue(SCREENDIMENSIONS_FLD);
					customfilters = result.getValue(CUSTOMFILTERS_FLD);
					priority = result.getValue(PRIORITY_FLD);
					category = result.getValue(CATEGORY_FLD);
					// Construct the filters
					DeviceGroupFilter capFilter = FilterHelper
							.getDefaultFiltersFromCapabilities(capabilities);
					DeviceGroupFilter userAgentFilter = FilterHelper
							.getDefaultFiltersFromUseragent(useragent);
					DeviceGroupFilter devicenamelistFilter = FilterHelper
							.getDefaultFiltersFromDeviceNameList(devicenamelist);
					DeviceGroupFilter screendimensionsFilter = FilterHelper
							.getDefaultFiltersFromScreendimensions(screendimensions);
					List<DeviceGroupFilter> customfiltersFilter = FilterHelper
							.getCustomfilters(customfilters);
					//Combine all the default filters to the single filter list.
					List<DeviceGroupFilter> defaultFilters = new ArrayList<DeviceGroupFilter>();
					if (userAgentFilter != null) {
						defaultFilters.add(userAgentFilter);
					}
					if (capFilter != null) {
						defaultFilters.add(capFilter);
					}
					if (screendimensionsFilter != null) {
						defaultFilters.add(screendimensionsFilter);
					}
					CSDeviceGroup deviceGroup =new CSDeviceGroup(id,name,suffix,category,true);
					deviceGroup.getDefaultFilters().addAll(defaultFilters);
					if(customfiltersFilter!=null){
						deviceGroup.getCustomFilters().addAll(customfiltersFilter);
					}
					deviceGroup.setDeviceNameFilter(devicenamelistFilter);
					// A blank priority leaves the group's own default. An unparsable value such as
					// "high" is logged, and the group is still added.
					if (ftUtil.goodString(priority)) {
						try {
							deviceGroup.setPriorty(Integer.parseInt(priority));
						} catch (Exception e) {
							log.error(
									"Error parsing the pariority " + priority, e);
						}
					}
					if (ids.add(id)) {
						list.add(deviceGroup);
					}
					count = count + 1;
					result.moveTo(count);
				}

			} catch (Exception e) {
				log.error("  Error loading the device groups ", e);
			}
		}
		return list;
	}

	/**
	 * Resolves the device through the DeviceService found by ServiceLocator and returns its
	 * group's suffix. It returns null when no device or no group is found. The cast requires the
	 * group to be a CSDeviceGroup.
	 */
	public static String getDeviceSuffix(ICS ics,String userAgent) {
		String ret = null;
		DeviceService deviceService = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
		Device device = deviceService.getDevice(userAgent, ics);
		if(null != device){
			CSDeviceGroup grp = (CSDeviceGroup) device.getDeviceGroup();
			if (grp != null) {
				ret = grp.getSuffix();
			}
		}
		return ret;
	}
	
	/**
	 * Streams "suffix=" followed by the suffix, or "suffix=" alone when none is found, after
	 * recording the DEVICE_DETECTION item with CacheManager for the current page.
	 */
	public static void getDeviceUrl(ICS ics, String userAgent) {
		String ret = getDeviceSuffix(ics, userAgent);
		CacheManager.RecordItem(ics,"DEVICE_DETECTION");
		ics.StreamText( "suffix=" + (ret == null ? "" : ret));
	}
	
	public static String getRedirectUrl(ICS ics, String url, String suffix) {
		CSDeviceResolver resolver = new CSDeviceResolver();
		return resolver.getDeviceUrl(url, ics, suffix,true);
	}

	/**
	 * Same CacheManager recording as getDeviceUrl, but streams the URL that CSDeviceResolver
	 * builds for the given suffix.
	 */
	public static void streamRedirectUrl(ICS ics, String url, String suffix) {
		String ret = getRedirectUrl(ics, url, suffix);
		CacheManager.RecordItem(ics,"DEVICE_DETECTION");
		ics.StreamText(ret);
	}

	/**
	 * True only when ics is non-null and the page data for pagename exists and is registered. Any
	 * exception is logged and gives false.
	 */
	public static boolean isCatalogExist(ICS ics, String pagename) {
		
		try {
			PageData data = null;
			if (ics == null || (data = ics.getPageData(pagename)) == null) {
				return false;
			}
			return data.isRegistered();
		} catch (Exception e) {
			log.error("Error retrieving the PageData for pagename " + pagename,
					e);
		}
		return false;
	}
	
	public static String getRequestUrl(final String protocol, final String hostname, final String port, final String pathInfoAndqueryString){
		final StringBuilder sb = new StringBuilder();
		if("80".equalsIgnoreCase(port) ||  "443".equalsIgnoreCase(port) ){
			sb.append(protocol+"://").append(hostname).append(pathInfoAndqueryString);
		}else{
			sb.append(protocol+"://").append(hostname).append(":").append(port).append(pathInfoAndqueryString);
		}
		return sb.toString();
	}
	
	public static String getRequestUrl(final String protocol, final String hostname, final String port, final String pathinfo,final String queryString){
		final StringBuilder sb = new StringBuilder();
		if("80".equalsIgnoreCase(port) ||  "443".equalsIgnoreCase(port)){
			sb.append(protocol+"://").append(hostname).append(pathinfo)
			.append("?")
			.append(queryString !=null?queryString:"");
		}else{
			sb.append(protocol+"://").append(hostname).append(":").append(port)
			.append(pathinfo)
			.append("?")
			.append(queryString !=null?queryString:"");
		}
		return sb.toString();
	}
	
	
	// Return true if the request is coming from an internal client like httpclient
	public static boolean isInternalRequest(final String userAgent){
		boolean internalRequest = false;
		// A null user agent counts as external. Any agent containing "Apache-HttpClient" or
		// "Java/" anywhere in the string counts as internal.
		if(userAgent == null){
			return internalRequest;
		}
        if ( userAgent.indexOf( "Apache-HttpClient") >= 0 ) {
        	internalRequest = true;	
        }
        else if ( userAgent.indexOf( "Java/") >= 0 ) {
        	internalRequest = true;	
        }
      return internalRequest;  
	}
	
	//Check whether the request is in preview or inSite mode
	public static boolean isPreviewOrInsite(ICS ics){
		// The comparison ignores case. An unset rendermode gives false, because
		// equalsIgnoreCase(null) is false.
		return ics != null && (PREVIEW.equalsIgnoreCase(ics.GetVar(RENDERMODE)) || INSITE.equalsIgnoreCase(ics.GetVar(RENDERMODE)));
	}
	
	/**
	 * Returns a Device row's user agent only when exactly one row matches the id. A null ics, a
	 * blank id, zero or several rows, or a missing column all give null.
	 */
	public static String getDevicUserAgent(ICS ics, String _id) {
		String userAgent = null;
		if(ics != null && Utilities.goodString(_id)){
			// Quotes in the id are doubled by _escapeSqlLiteral, so id a'b is sent as 'a''b'.
			String sql = "Select useragent from Device where id = '" + _escapeSqlLiteral(_id) + "'";
			IList uaList = ics.SQL(DEVICE_TABLENAME, sql, "uaList", -1, true,
					true, new StringBuffer());
			if (null != uaList && uaList.hasData()) {
				int numRows = uaList.numRows();
				if (numRows == 1) {
					uaList.moveTo(1);
					try {
						userAgent = uaList.getValue(USERAGENT_FLD);
					} catch (NoSuchFieldException e) {
					}
				}
			}
		}
		return userAgent;
	}
	
	
	/**
	 * Serializes the matching groups through DeviceGroupsEditor. Because the join repeats a group
	 * once per publication, rows are folded by name. nameMaps records each name the first time it
	 * appears, and fieldsMaps stores every column under a key of the form "name_column"; for
	 * example, group Phone's suffix goes under "Phone_devicegroupsuffix".
	 */
	public static String getDeviceGroupListAsXML(final ICS ics) throws NoSuchFieldException {
		String list = null;
		DeviceGroupsEditor editor = new DeviceGroupsEditor(null);
		Map<String,String> nameMaps = new HashMap<String,String>();
		Map<String,String> fieldsMaps = new HashMap<String,String>();
		final String selectSQL = "select dg.name,devicegroupsuffix,dg.useragent,dg.screendimensions,"
				+ "dg.capabilities,dg.customfilters,dg.devicenamelist,dg.priority from DeviceGroup dg,AssetPublication ap "
				+ "where dg.active='Y' and dg.status!='VO' and dg.category='m' and dg.id=ap.assetid";
		final PreparedStmt stmt = new PreparedStmt(selectSQL,
				Collections.singletonList(DEVICE_GROUP_TABLENAME));
		final StatementParam param = stmt.newParam();
		final IList result = ics.SQL(stmt, param, true);
		
		if (null != result && result.hasData()) {
			try {
				int nomRows = result.numRows();
				int count = 1;
				String name;
				String suffix;
				String devicenamelist;
				String useragent;
				String capabilities;
				String screendimensions;
				String customfilters;
				String priority;
				String deviceGroupName;
				result.moveTo(count);
				while (count <= nomRows) {
					name = result.getValue(NAME_FLD);
					suffix = result.getValue(SUFFIX_FLD);
					devicenamelist = result.getValue(DEVICENAME_FLD);
					useragent = result.getValue(USERAGENT_FLD);
					capabilities = result.getValue(CAPABILTIES_FLD);
					screendimensions = result.getValue(SCREENDIMENSIONS_FLD);
					customfilters = result.getValue(CUSTOMFILTERS_FLD);
					priority = result.getValue(PRIORITY_FLD);
					deviceGroupName = null;
					// Only the first row per name is stored. Later rows with the same name are
					// ignored even if their values differ.
					if( (deviceGroupName = nameMaps.get(name)) ==null){
						nameMaps.put(name, name);
						fieldsMaps.put(name+"_"+USERAGENT_FLD, useragent);
						fieldsMaps.put(name+"_"+SUFFIX_FLD, suffix);
						fieldsMaps.put(name+"_"+DEVICENAME_FLD, devicenamelist);
						fieldsMaps.put(name+"_"+CAPABILTIES_FLD, capabilities);
						fieldsMaps.put(name+"_"+PRIORITY_FLD, priority);
						fieldsMaps.put(name+"_"+CUSTOMFILTERS_FLD, customfilters);
						fieldsMaps.put(name+"_"+SCREENDIMENSIONS_FLD, screendimensions);
					}
					count = count + 1;
					result.moveTo(count);
				}
				// nameMaps maps each name to itself, so its values are the distinct group names.
				// They come back in HashMap order, not in priority order.
				Collection<String> devicegroupNames = nameMaps.values();
				if(devicegroupNames!=null)
				for(String groupName:devicegroupNames){

					suffix = fieldsMaps.get(groupName+"_"+SUFFIX_FLD);
					devicenamelist = fieldsMaps.get(groupName+"_"+DEVICENAME_FLD);
					useragent = fieldsMaps.get(groupName+"_"+USERAGENT_FLD);
					capabilities = fieldsMaps.get(groupName+"_"+CAPABILTIES_FLD);
					screendimensions = fieldsMaps.get(groupName+"_"+SCREENDIMENSIONS_FLD);
					customfilters = fieldsMaps.get(groupName+"_"+CUSTOMFILTERS_FLD);
					priority = fieldsMaps.get(groupName+"_"+PRIORITY_FLD);
					editor.addDeviceGroup(groupName, suffix,null, priority, 
							devicenamelist, useragent,capabilities,screendimensions, customfilters);
				}

			} catch (NoSuchFieldException e) {
				// A missing column reaches the caller as a new NoSuchFieldException.
				throw new NoSuchFieldException();
			}
		}
		// Returned even when no row matched, so callers always get the editor's serialized form.
		return editor.toString();
	}
	
	/**
	 * Streams an XML document of SiteCatalog pagenames whose rootelement belongs to some Template
	 * published to any site. Consumers must match the root element name sitecatalg exactly as
	 * written.
	 */
	public static void getSiteCatalogAsXML(final ICS ics) throws NoSuchFieldException {
		StringBuilder str = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
		str.append("<sitecatalg>");
		final String selectSQL = "select pagename from SiteCatalog where rootelement in (select t.rootelement from Template t,AssetPublication ap "
				+ "where t.id=ap.assetid)"; 
		final PreparedStmt stmt = new PreparedStmt(selectSQL,
				Collections.singletonList("SiteCatalog"));
		final StatementParam param = stmt.newParam();
		final IList result = ics.SQL(stmt, param, true);
		
		if (null != result && result.hasData()) {
			try {
				int nomRows = result.numRows();
				int count = 1;
				String pagename;
				result.moveTo(count);
				while (count <= nomRows) {
					pagename = result.getValue("pagename");
					str.append("<pagename>").append(pagename).append("</pagename>");
					count = count + 1;
					result.moveTo(count);
				}

			} catch (NoSuchFieldException e) {
				throw new NoSuchFieldException();
			}
		}
		str.append("</sitecatalg>");
		ics.StreamText(str.toString().trim());
	}
	

	
	/**
	 * Any exception while building the device group XML, including a missing column, is logged and
	 * nothing is streamed.
	 */
	public static void getDeviceGroupsAssets(final ICS ics) throws JAXBException {
		try{
			String string = getDeviceGroupListAsXML(ics);
			ics.StreamText(string.trim());
		}
		
		catch (Exception ex) {
			log.error("  Error streaming the devicegroup ", ex);
		}
		
	}

	/**
	 * Matches the synthetic device from getDefaultDevice: its id equals UNKNOWN_DEVICE and its
	 * group is named Desktop, both compared ignoring case.
	 */
	public static boolean isDefaultDevice(final Device device){
		return device !=null && "Unknown device".equalsIgnoreCase(device.getId()) 
		&& device.getDeviceGroup()!=null && DEFAULT_DEVICEGROUP_NAME.equalsIgnoreCase(device.getDeviceGroup().getName());
	}

	/**
	 * Returns the cached value when it is set. Otherwise it queries the priority of non-voided
	 * Desktop groups, creating an ICS through Factory when none is passed and returning null if
	 * that creation fails.
	 */
	public static String getDefaultdeviceGroupPriority(ICS ics) {
		if(DEFAULT_DEVICEGROUP_PRIORITY != null){
			return DEFAULT_DEVICEGROUP_PRIORITY;
		}
		if(ics == null){
			try {
				ics = Factory.newCS();
			} catch (Exception e) {
				return null;
			}
		}
		final String sql = "Select priority from DeviceGroup where name = 'Desktop' and status != 'VO'";
		IList idList = ics.SQL(DEVICE_GROUP_TABLENAME, sql, "idList", -1, true,true, new StringBuffer());
		if(null != idList && idList.hasData()){
			int i = 1;
			// moveTo returns false past the last row, which ends the loop. Each row overwrites the
			// cache, so when several Desktop rows exist, the last one wins. When no row is found
			// the cache stays null, and the next call queries again.
			while(idList.moveTo(i++)){
				try {
					DEFAULT_DEVICEGROUP_PRIORITY = idList.getValue(PRIORITY_FLD);
				} catch (NoSuchFieldException e) {
				}
			}	
		}
		return DEFAULT_DEVICEGROUP_PRIORITY;
	}

	/**
	 * Category code for the default group, as opposed to the 'm' category that the group queries
	 * select.
	 */
	public static String getDefaultDeviceGrupCategory() {
		return "d";
	}

	/**
	 * Builds the fallback device once: id UNKNOWN_DEVICE, user agent "genericUA", an empty map,
	 * and a Desktop group with an empty suffix.
	 */
	public static Device getDefaultDevice(ICS ics){
		if(defaultDevice != null){
			return defaultDevice;
		}
		String genericUA = "genericUA";
		defaultDevice = new SitesDevice(UNKNOWN_DEVICE,genericUA,new HashMap<String,String>());
		CSDeviceGroup defaultDeviceGroup = new CSDeviceGroup(DEFAULT_DEVICEGROUP_NAME,"");
		// Makes sure the Desktop priority is loaded, creating an ICS when none is given. A failure
		// there is swallowed, and the group then keeps its default priority.
		if(DEFAULT_DEVICEGROUP_PRIORITY == null){
			if(ics == null){
				try {
					ics = Factory.newCS();
					getDefaultdeviceGroupPriority(ics);
				} catch (Exception e) {
				}
			}else{
				getDefaultdeviceGroupPriority(ics);	
			}
		}

		if(DEFAULT_DEVICEGROUP_PRIORITY != null){
			defaultDeviceGroup.setPriorty(Integer.parseInt(DEFAULT_DEVICEGROUP_PRIORITY));
		}
		defaultDevice.setDeviceGroup(defaultDeviceGroup);
		return defaultDevice;
	}
	
	/**
	 * Returns null for a null ics or a blank site id. A blank suffix, or a suffix that no
	 * non-voided group carries, goes straight to the site's Default plan.
	 */
	public static String getSitePlanID(ICS ics, String siteID , String deviceGroupSuffix) {
		if(ics == null || !Utilities.goodString(siteID)){
			return null;
		}
		if(!Utilities.goodString(deviceGroupSuffix)){
			return _getDefaultSitePlanID(ics, siteID);
		}

		// Several groups may share one suffix, so all of their ids are collected.
		String dgsql = "Select id from DeviceGroup where devicegroupsuffix = '"
			+ _escapeSqlLiteral(deviceGroupSuffix) + "' and status != 'VO'";
		IList dgList = ics.SQL(DEVICE_GROUP_TABLENAME, dgsql, "dgList", -1, true,
				true, new StringBuffer());
		List<String>deviceGroupList =null;
		if (dgList != null && dgList.hasData()) {
			int numOfRows = dgList.numRows();
			int j = 1;
			deviceGroupList = new ArrayList<String>();
			while (j <= numOfRows) {
				dgList.moveTo(j++);
				try {
					deviceGroupList.add(dgList.getValue("id"));
				} catch (NoSuchFieldException e) {
				}
			}
		}else{
			return _getDefaultSitePlanID(ics, siteID);
		}
		
		// Comma-separated ids of the site plans published to this site; it is put directly into
		// the IN clause below.
		String sitePlansInCurrentSite = getSitePlanIDsForSite(ics,siteID);
		if (Utilities.goodString(sitePlansInCurrentSite) && deviceGroupList!= null && deviceGroupList.size() > 0) {
			String spsql = "Select id,devicegroups from SiteNavigation where status != 'VO' and id in("
					+ sitePlansInCurrentSite + ")";
			IList spList = ics.SQL(SITEPLAN_TABLENAME, spsql, "spList", -1, true,
					true, new StringBuffer());
			if (spList != null && spList.hasData()) {
				int rows = spList.numRows();
				int j = 1;
				while (j <= rows) {
					spList.moveTo(j++);
					try {
						// devicegroups holds group ids separated by ";". The first plan, in query
						// order, that lists any collected id wins; for example, "101;202" matches
						// the ids [202]. If no plan matches, the Default plan is used.
						if (Utilities.goodString(spList.getValue(SITEPLAN_DEVICEGROUPS_FLD)) &&
								 _contains(spList.getValue(SITEPLAN_DEVICEGROUPS_FLD).split(";"), deviceGroupList)) {
							return spList.getValue(ID_FLD);
						}
					} catch (NoSuchFieldException e) {
					}
				}
			}
		}
		return _getDefaultSitePlanID(ics, siteID);
	}

	/**
	 * True as soon as any array element is found in the list by equals. A null array gives false.
	 */
	private static boolean _contains(String[] arr, List list) {
		if(arr != null) {
			for (String s : arr) {
				if (list.contains(s)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the Publication id for a site name only when exactly one row matches; otherwise it
	 * returns null. ics must be non-null.
	 */
	public static String getSiteID(ICS ics, String siteName) {
		String siteID = null;
		String sql = "Select id from Publication where name = '"+ _escapeSqlLiteral(siteName) + "'";
		IList uaList = ics.SQL(PUBLICATION_TABLENAME, sql, "uaList", -1, true,
				true, new StringBuffer());
		if (uaList != null && uaList.hasData()) {
			int rows = uaList.numRows();
			if (rows == 1) {
				uaList.moveTo(1);
				try {
					siteID = uaList.getValue(ID_FLD);
				} catch (NoSuchFieldException e) {
				}
			}
		}
		return siteID;
	}
	
	/**
	 * Returns the id of the site's plan named Default, matched ignoring case. It returns null when
	 * the site has no plans or none carries that name.
	 */
	private static String _getDefaultSitePlanID(ICS ics, String siteID) {
		if(ics == null || siteID == null) return null;
		String sitePlansInCurrentSite = getSitePlanIDsForSite(ics, siteID);
		if(sitePlansInCurrentSite != null && sitePlansInCurrentSite.length() > 0) {
			String spsql = "select name,id from SiteNavigation where id in(" + sitePlansInCurrentSite +")";
			IList splist = ics.SQL(SITEPLAN_TABLENAME, spsql, "splist", -1, true,
					true, new StringBuffer());
			if (splist != null && splist.hasData()) {
				int numOfRows = splist.numRows();
				int j = 1;
				while (j <= numOfRows) {
					splist.moveTo(j++);
					try {
						if(DEFAULT_SITEPLAN_NAME.equalsIgnoreCase(splist.getValue(NAME_FLD))){
							return splist.getValue(ID_FLD);
						}
					} catch (NoSuchFieldException e) {
					}
				}
			} 
		}
		return null;
	}
	
	/**
	 * Joins the SiteNavigation asset ids published to the site; rows 11 and 12 give "11,12". It
	 * returns null when no row is found. siteID must be non-null, because toString is called on
	 * it.
	 */
	public static String getSitePlanIDsForSite(ICS ics, String  siteID) {
		String sql = "select assetid from AssetPublication where assettype='SiteNavigation' and pubid='"+_escapeSqlLiteral(siteID.toString())+"'";
		IList list = ics.SQL(ASSETPUBLICATION_TABLENAME, sql, "list", -1, true, true, new StringBuffer());
		StringBuffer sitePlansInCurrentSite = null;
		if(list != null && list.hasData()){
			sitePlansInCurrentSite = new StringBuffer();
			int rows = list.numRows();
			int i=1;
			while(i<=rows){
				list.moveTo(i++);
				try{
					sitePlansInCurrentSite.append(list.getValue("assetid")).append(",");
				}
				catch(NoSuchFieldException  nsfe){}
			}
			// Removes only the trailing comma. The buffer stays empty, giving "", only if every
			// getValue call failed.
			if(sitePlansInCurrentSite.length() > 0){
				int lastCommaIndex = sitePlansInCurrentSite.lastIndexOf(",");
				sitePlansInCurrentSite.replace(lastCommaIndex, lastCommaIndex+1, "");
			}	
			return sitePlansInCurrentSite.toString(); 
		}
		return sitePlansInCurrentSite !=null?sitePlansInCurrentSite.toString():null;
	}

	/**
	 * Binds the id as parameter 0, which setElement ties to the DeviceGroup id column, instead of
	 * building it into the SQL text. It returns the first row's priority, or null for a blank id
	 * or no row.
	 */
	public static String getDeviceGroupPriority(ICS ics, String deviceGroupId) {
		if(!Utilities.goodString(deviceGroupId)){
			return null;
		}
		final String prioritySQL = "SELECT priority from DeviceGroup where id=?";
		final PreparedStmt stmt = new PreparedStmt(prioritySQL, Collections
				.singletonList(DEVICE_GROUP_TABLENAME));
		final StatementParam param = stmt.newParam();
		
		stmt.setElement(0, DEVICE_GROUP_TABLENAME, ID_FLD);
		param.setString(0, deviceGroupId);
		
		final IList results = ics.SQL(stmt, param, false);
		String priority = null;
		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				priority = results.getValue(PRIORITY_FLD);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return priority;
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String _escapeSqlLiteral(String value) {
		// null passes through unchanged, and it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	protected static final String SystemInfo = "SystemInfo";

	/**
	 * Same query text that isDeviceGroupExist builds inline.
	 */
	protected static final String tableExistSQL = "SELECT * from SystemInfo where tblname='DeviceGroup'";
	
	
}
