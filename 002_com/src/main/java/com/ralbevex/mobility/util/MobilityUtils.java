/*
 * Gives the mobility layer its shared constants and static helpers: names of the DeviceGroup,
 * Device and SiteNavigation asset types and their columns, and lookups that read those tables
 * through ics.SQL or the asset data manager and turn rows into DeviceGroupBean, DeviceImageBean
 * and SkinInfoBean objects. Template lists are filtered by stripping "_" plus a device group
 * suffix from a template name and keeping only names that are their own base. Site navigation
 * paste copies a page subtree inside a transaction while a file lock on the destination is held.
 * The only shared mutable state is the cached default device group id, which is filled on the
 * first successful lookup and then reused.
 */
package com.ralbevex.mobility.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.DeviceGroupCacheFlusher;
import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ListItems;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceCacheOverObjectCache;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceService;
import COM.AldeNo.Mobility.IMobilityUtils;
import COM.AldeNo.Mobility.MatchingDeviceNamesCacheOverObjectCache;
import COM.AldeNo.Util.ftFileLock;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.mobility.beans.DeviceGroupBean;
import com.ralbevex.mobility.beans.DeviceImageBean;
import com.ralbevex.mobility.beans.SkinInfoBean;
import com.ralbevex.mobility.beans.deviceimage.DeviceGroupInfo;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageCapabilities;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageInfo;
import com.ralbevex.mobility.beans.deviceimage.PhysicalDimensions;
import com.ralbevex.mobility.beans.deviceimage.PixelDimensions;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.util.BlobUtil;
import com.zalralix.basic.common.FiveColumnStringList;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.DeviceGroup;
import com.zalralix.xcelerate.asset.DeviceImage;
import com.zalralix.gator.page.Page;
import com.zalralix.xcelerate.asset.SiteNavigationAsset;
import com.zalralix.xcelerate.data.TemplateData;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.fatwire.security.util.XMLParserSecurityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utility class to provide commonly used utility functions.
 * 
 */
public final class MobilityUtils implements IMobilityUtils {

  /*
  * Fields holding the Asset and Sub Asset Type names. These constants are
  * used here and at various other places in Mobility.
  */
  public static final String ASSETTYPE_SITEPLAN     = "SiteNavigation";
  /**
   * Both the asset API queries and the hand-built SQL below use this value as the table name, so
   * DeviceGroup rows are read from a table with exactly this name.
   */
  public static final String ASSETTYPE_DEVICEGROUP  = "DeviceGroup";
  public static final String ASSETTYPE_TEMPLATE     = "Template";

  /*
   * Sub Asset type names.
   */
  public static final String TBL_SKINS              = "Device";

  /** Current operational paradigm uses the DeviceImage to store skins.  Hence there
   * is not a 'Skin' subtype on the system.  We keep this variable around to be consistent with TBL_SKINS and for tagging purposes.*/
  public static final String ASSETTYPE_DEVICEIMAGE  = "Device";      

  /*
   * Field names of the Assets. These constants are used here and at various other
   * places in Mobility.
   */
  public static final String ATTR_DEVICEIMAGE_ID                      = "id";
  public static final String ATTR_DEVICEIMAGE_STATUS                  = "status";
  public static final String ATTR_DEVICEIMAGE_ENABLED                 = "enabled";
  public static final String ATTR_DEVICEIMAGE_OWNERID                 = "ownerid";
  public static final String ATTR_DEVICEIMAGE_DESC               = "description";
  public static final String ATTR_DEVICEIMAGE_NAME               = "name";
  public static final String ATTR_DEVICEIMAGE_MANUFACTURER       = "manufacturer";

  public static final String ATTR_SITEPLAN_ID                         = "id";
  public static final String ATTR_SITEPLAN_STATUS                     = "status";
  /**
   * Holds the ids of the site plan's device groups separated by ';'. The SQL builders swap each
   * ';' for ',' and splice the text into an IN clause, so "101;102" becomes "id IN (101,102)".
   */
  public static final String ATTR_SITEPLAN_DEVICEGROUPS               = "devicegroups";
  public static final String ATTR_SITEPLAN_NAME                       = "name";
  public static final String ATTR_SITEPLAN_URLICONIMAGE               = "urliconimage";

  public static final String ATTR_DEVICEGROUP_ID                      = "id";
  public static final String ATTR_DEVICEGROUP_NAME                    = "name";
  public static final String ATTR_DEVICEGROUP_ACTIVE                  = "active";
  public static final String ATTR_DEVICEGROUP_DESCRIPTION             = "description";
  /**
   * The suffix that, after TEMPLATE_SEPARATOR, marks a template name as a group variant: with
   * suffix "m", "Layout_m" is treated as the variant of "Layout". The template filters compare
   * names against this column.
   */
  public static final String ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX       = "devicegroupsuffix";
  public static final String ATTR_DEVICEGROUP_STATUS                  = "status";
  /**
   * Device group queries sort on this column first and on name second, so the beans come back in
   * priority order.
   */
  public static final String ATTR_DEVICEGROUP_PRIORITY                = "priority";
  public static final String ATTR_DEVICEGROUP_CUSTOMFILTERS           = "customfilters";
  public static final String ATTR_DEVICEGROUP_USERAGENT               = "useragent";
  public static final String ATTR_DEVICEGROUP_SITEPLANS               = "siteplans";
  public static final String ATTR_DEVICEGROUP_DOMAIN                  = "domain";
  public static final String ATTR_DEVICEGROUP_CAPABILITIES            = "capabilities";
  public static final String ATTR_DEVICEGROUP_SCREENDIMENTIONS        = "screendimensions";
  public static final String ATTR_DEVICEGROUP_SKINS                   = "skins";
  public static final String ATTR_DEVICEGROUP_DEVICENAMELIST          = "devicenamelist";
  public static final String ATTR_DEVICEGROUP_DEFAULTSKINID           = "defaultskinid";
  public static final String ATTR_DEVICEGROUP_CATEGORY                = "category";

  public static final String ATTR_TEMPLATE_STATUS                     = "status";
  public static final String ATTR_TEMPLATE_NAME                       = "name";

  /*
   * Column names of Sub Type Skins. Skin fields. These constants are used here and
   * at various other places in Mobility.
   */
  public static final String COL_SKINS_OWNERID                        = "ownerid";
  public static final String COL_SKINS_ENABLED                        = "enabled";
  public static final String COL_SKINS_ID                             = "id";
  public static final String COL_SKINS_NAME                           = "name";
  public static final String COL_SKINS_DESCRIPTION                    = "description";
  public static final String COL_SKINS_WIDTH                          = "width";
  public static final String COL_SKINS_HEIGHT                         = "height";
  public static final String COL_SKINS_LEFTOFFSET                     = "leftoffset";
  public static final String COL_SKINS_TOPOFFSET                      = "topoffset";
  public static final String COL_SKINS_URLIMAGE                       = "urlimage";
  public static final String COL_SKINS_USERAGENT                      = "useragent";
  /**
   * Parsed with Float.parseFloat when a DeviceImageInfo is built, so every Device row needs a
   * numeric value here.
   */
  public static final String COL_SKINS_PIXELRATIO                     = "pixelratio";

  /**
   * Kept as text because the column values are read from IList rows as strings.
   */
  public static final String COL_SKINS_PIXELRATIO_DEFAULT_VALUE       = "1";

  // Blob Constants
  public static final String BLOB_IMAGE_WIDTH     = "WIDTH";
  public static final String BLOB_IMAGE_HEIGHT    = "HEIGHT";

  /** Default site plan name. */
  public static final String DEFAULT_SITEPLAN_NAME = "Default";
  /** Default Device Group name. */
  public static final String DEFAULT_DEVICEGROUP_NAME = "Desktop";
  /** Default Device Image name. */
  public static final String DESKTOP_DEVICEIMAGE_NAME = "Desktop";

  /**
   * Cache behind getDefaultdeviceGroupId. It stays null until a lookup finds a row and is never
   * cleared in this class, so a later change to the default group is only seen after a restart.
   */
  private static String DEFAULT_DEVICEGROUP_ID = null;

  /** Default site plan category. */
  public static final String DEFAULT_SITEPLAN_CATEGORY = "m";
  /** Default physical screen width or height. */
  public static final String DEFAULT_SCREEN_HEIGHT_WIDTH = "0";

  /** Maximum number of children supported while selecting Site Plan. */
  public static final int MAX_CHILDREN_PROCESSED = 10000;

  /**
   * Primary key column name shared by every asset table queried here; also the attribute requested
   * when a query only has to prove that a row exists.
   */
  public static final String FIELD_ID = "id";
  /**
   * Separator used when for tname to suffix the template name with the device
   * group
   */
  public static final String TEMPLATE_SEPARATOR = "_";

  /** Logger used by Mobility. */
  public static final Log MOBILITY_LOGGER = LogFactory.getLog("oracle.wcsites.device.mobility");


  /**
   * Only code inside this class can create an instance; the instance methods that implement
   * IMobilityUtils delegate to the static helpers.
   */
  private MobilityUtils() {
  }

  /**
   * identify the base template name based on the given template name, and the
   * current Device Group suffixes
   *
   * @param ics ICS object
   * @param templateName String input template name
   * @return String base template name
   */
  public static final String getBaseTemplateName(final ICS ics,
                                                 final String templateName)
      throws AssetAccessException {

    // Both stay null unless the name carries a separator and a matching device group exists.
    String tnameSuffix = null;
    String tmpTemplateName = null;
    // Only names that contain "_" are examined; a null or separator-free name falls through to the
    // final return unchanged.
    if (null != templateName
        && templateName.lastIndexOf(TEMPLATE_SEPARATOR) > -1) {
      // The candidate suffix is the text after the last "_", so "Article_home_m" yields "m" and
      // only a single trailing suffix is ever tried.
      tnameSuffix =
          templateName.substring(templateName
              .lastIndexOf(TEMPLATE_SEPARATOR) + 1);
      // Looks for any non-void DeviceGroup with this suffix; only the id is requested because the
      // code only needs to know whether a row exists.
      final Condition c1 = ConditionFactory.createCondition(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX, OpTypeEnum.EQUALS, tnameSuffix);
      final Condition c2 = ConditionFactory.createCondition(ATTR_DEVICEGROUP_STATUS, OpTypeEnum.NOT_EQUALS, AssetBean.Status.VOID.getCode());
      final Condition c = c1.and(c2);
      final Query query = new SimpleQuery(MobilityUtils.ASSETTYPE_DEVICEGROUP, null, c, Arrays.asList(new String[] { FIELD_ID }));
      query.getProperties().setIsBasicSearch(true);
      Iterable<AssetData> dataItr = _getAssetDataManager().read(query);
      // A suffix that no group owns means the "_" is part of the real template name, so the name
      // is returned as it came in.
      if (dataItr.iterator().hasNext()) {
        tmpTemplateName =
            templateName.substring(0, templateName
                .lastIndexOf(TEMPLATE_SEPARATOR));
        // The stripped name is accepted only when a non-void Template with exactly that name
        // exists. Example: with group suffix "m", "Article_m" returns "Article" if an "Article"
        // template exists and "Article_m" otherwise.
        final Condition cnd1 = ConditionFactory.createCondition(ATTR_TEMPLATE_STATUS, OpTypeEnum.NOT_EQUALS, AssetBean.Status.VOID.getCode());
        final Condition cnd2 = ConditionFactory.createCondition(ATTR_TEMPLATE_NAME, OpTypeEnum.EQUALS, tmpTemplateName);
        final Condition cnd = cnd1.and(cnd2);
        final Query qry = new SimpleQuery(MobilityUtils.ASSETTYPE_TEMPLATE, null, cnd, Arrays.asList(new String[] { FIELD_ID }));
        query.getProperties().setIsBasicSearch(true);
        dataItr = _getAssetDataManager().read(qry);
        if (dataItr.iterator().hasNext())
          return tmpTemplateName;
      }
    }

    // Covers null input, names without a separator, unknown suffixes and base templates that do
    // not exist.
    return templateName;
  }

  /**
   * Returns the site plan for an asset. Currently only traces up the site plan
   * tree to the root page.
   * 
   * @param ics ICS object.
   * @param sAssetType Asset type. Currently, only "Page" assets are supported.
   * @param lAssetId Asset ID.
   * @return SiteNavigationAsset Asset(containing site plan) for the asset.
   */
  public static final SiteNavigationAsset getSiteplanForAsset(
                                                              final ICS ics,
                                                              final String sAssetType,
                                                              final Long lAssetId) throws AssetAccessException {

    SiteNavigationAsset spAsset = null;
    // Only Page assets are traced; any other type returns null without touching the database.
    if ("Page".equalsIgnoreCase(sAssetType)) {

      // The page must exist and must not be void; otherwise null is returned and no site plan node
      // is loaded.
      final Condition c1 = ConditionFactory.createCondition(FIELD_ID, OpTypeEnum.EQUALS, lAssetId);
      final Condition c2 = ConditionFactory.createCondition(ATTR_TEMPLATE_STATUS, OpTypeEnum.NOT_EQUALS, AssetBean.Status.VOID.getCode());
      final Condition c = c1.and(c2);
      final Query query = new SimpleQuery(sAssetType, null, c, Arrays.asList(new String[] { FIELD_ID }));
      query.getProperties().setIsBasicSearch(true);
      Iterable<AssetData> dataItr = _getAssetDataManager().read(query);
      if (dataItr.iterator().hasNext()) {
        // Start with the lAssetId and traverse the tree to find the root page.
        Page pageAsset =
            (Page) Page.Load(ics, FIELD_ID,
                String.valueOf(lAssetId), sAssetType);
        // Holds the node the walk stops on; after the loop it is the first ancestor whose otype is
        // not Page.
        SitePlanNode _spNode;
        // The loop has an empty body: it starts at the page's own site plan node and keeps loading
        // the parent node while the current node's otype is Page.
        for (_spNode =
            (SitePlanNode) SitePlanNode.Load(ics, Long.valueOf(Long
                .parseLong(pageAsset.GetSiteNodeId(ics))));
            "Page".equalsIgnoreCase(_spNode
                .Get("otype"));
            _spNode =
                (SitePlanNode) SitePlanNode.Load(ics, _spNode
                    .GetParentId()))
          ;
        // The top node is loaded as a site plan only when its otype is SiteNavigation; any other
        // top node leaves the result null.
        if (ASSETTYPE_SITEPLAN
            .equalsIgnoreCase(_spNode
                .Get("otype")))
          // Get and send the site plan asset to the calling method.
          spAsset =
              (SiteNavigationAsset) SiteNavigationAsset
                  .Load(ics, ATTR_SITEPLAN_ID,
                      _spNode
                          .Get("oid"),
                      ASSETTYPE_SITEPLAN, Integer.valueOf(0), 2, null);
      }
    }
    return spAsset;
  }

  /**
   * Returns the list of Device Groups available with a given Site plan.
   * 
   * @param ics ICS object.
   * @param lSiteplanId Site plan ID for which Device Groups are sought.
   * @return The list of Device Groups.
   */
  public static final List<DeviceGroupBean> getDeviceGroupsForSiteplan(
                                                                 final ICS ics,
                                                                 final Long lSiteplanId)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // Passes true as the flag; the query built by the four-argument helper is the same for either
    // flag value.
    return _getDeviceGroupsForSiteplan(ics, lSiteplanId, true);
  }

  /**
   * Returns the list of Device Groups for a given Site plan, with the flag set
   * to false.
   * 
   * @param ics ICS object.
   * @param lSiteplanId Site plan ID for which Device Groups are sought.
   * @return The list of Device Groups.
   */
  public static final List<DeviceGroupBean> getDeviceGroupsNotForSiteplan(
                                                                 final ICS ics,
                                                                 final Long lSiteplanId)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // Because the flag is not read by the query, this returns the same groups as
    // getDeviceGroupsForSiteplan for the same site plan id.
    return _getDeviceGroupsForSiteplan(ics, lSiteplanId, false);
  }

  /**
   * 
   * @param ics ICS object.
   * @param lSiteplanId Site Plan ID
   * @param flag boolean value passed on to the helper method.
   * @return The list of Device Groups
   */
  private static final List<DeviceGroupBean> _getDeviceGroupsForSiteplan(
                                                                  final ICS ics,
                                                                  final Long lSiteplanId,
                                                                  final boolean flag)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // The publication id comes from the session variable pubid and is passed through to the public
    // helper.
    return _getDeviceGroupsForSiteplan(ics, lSiteplanId, flag, ics
        .GetSSVar("pubid"));
  }

  /**
   * Helper method to return the active, non-void device groups, limited to
   * those of the given site plan when a site plan ID is passed. The flag and
   * the publication ID are not used by the query.
   */
  public static final List<DeviceGroupBean> _getDeviceGroupsForSiteplan(
                                                                  final ICS ics,
                                                                  final Long lSiteplanId,
                                                                  final boolean flag,
                                                                  final String publicationId)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // Only loaded when a site plan id is given.
    SiteNavigationAsset spAsset = null;

    final List<DeviceGroupBean> deviceGroupList =
        new ArrayList<DeviceGroupBean>();

    // The base query keeps groups whose status is not the void code and whose active column is
    // 'Y'; optional clauses are appended to this buffer.
    StringBuffer SQL_SELECT_DEVICEGROUPS =
        new StringBuffer("").append("SELECT * FROM ")
            .append(ASSETTYPE_DEVICEGROUP).append(" WHERE")
            .append(" " + ATTR_DEVICEGROUP_STATUS + " "
                + OpTypeEnum.NOT_EQUALS.toString() + " '"
                + AssetBean.Status.VOID.getCode() + "' AND")
            .append(" " + ATTR_DEVICEGROUP_ACTIVE + " "
                + OpTypeEnum.EQUALS.toString() + " 'Y'");

    // A null site plan id skips the IN clause, which is how getDeviceGroups lists every active
    // group.
    if (null != lSiteplanId) {
      spAsset =
          (SiteNavigationAsset) SiteNavigationAsset
              .Load(ics, ATTR_SITEPLAN_ID,
                  String.valueOf(lSiteplanId), ASSETTYPE_SITEPLAN,
                  Integer.valueOf(0), 2, null);
      // The site plan's devicegroups attribute supplies the ids to filter on.
      String deviceGroups =
          spAsset.Get(ATTR_SITEPLAN_DEVICEGROUPS);
      // A site plan with no linked groups returns the empty list at once instead of building an
      // empty IN clause.
      if (deviceGroups.length() <= 0)
        return deviceGroupList;

      // replace ';' to ',' to make a proper query
      deviceGroups = deviceGroups.replace(';', ',');

      // Example: devicegroups "101;102" after the replacement gives " AND id IN (101,102)".
      SQL_SELECT_DEVICEGROUPS =
          SQL_SELECT_DEVICEGROUPS.append(" AND " + FIELD_ID + " IN ("
              + deviceGroups + ")");

    }
    // condition for priority based ordering
    SQL_SELECT_DEVICEGROUPS =
        SQL_SELECT_DEVICEGROUPS.append(" ORDER BY "
            + ATTR_DEVICEGROUP_PRIORITY + ", " + ATTR_DEVICEGROUP_NAME);
    // Receives any SQL error text; the method does not read it back, so a failed query behaves
    // like an empty result.
    final StringBuffer errStr = new StringBuffer();
    // Runs the SQL against the DeviceGroup table; the result is published under the list name
    // deviceGroupsList.
    final IList deviceGroupsList =
        ics.SQL(ASSETTYPE_DEVICEGROUP, SQL_SELECT_DEVICEGROUPS
            .toString(), "deviceGroupsList", -1, true, errStr);
    // A null or empty result leaves the list empty, so callers never receive null from this
    // method.
    if (null != deviceGroupsList && deviceGroupsList.hasData()) {
      // IList rows are numbered from 1, so the loop runs from 1 to numRows and moves to each row
      // before reading it.
      for (int i = 1; i <= deviceGroupsList.numRows(); i++) {
        deviceGroupsList.moveTo(i);
        // A non-numeric id throws NumberFormatException to the caller; the other three columns are
        // copied as strings.
        deviceGroupList.add(new DeviceGroupBean(Long
            .parseLong(deviceGroupsList.getValue("id")),
            deviceGroupsList.getValue(ATTR_DEVICEGROUP_NAME),
            deviceGroupsList
                .getValue(ATTR_DEVICEGROUP_DESCRIPTION),
            deviceGroupsList
                .getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX)));
      }
    }
    // Beans follow the SQL ORDER BY: priority first, then name.
    return deviceGroupList;
  }

  /**
   * Reads every non-void DeviceGroup through the asset API, active or not; used by the
   * TemplateBean variant of getTemplates.
   */
  private static final List<DeviceGroupBean> _getDeviceGroups()
      throws AssetAccessException {
    // Only status is filtered here; the active column is not checked.
    final Condition c =
        ConditionFactory.createCondition(ATTR_DEVICEGROUP_STATUS, OpTypeEnum.NOT_EQUALS, AssetBean.Status.VOID.getCode());
    final Query query =
        new SimpleQuery(MobilityUtils.ASSETTYPE_DEVICEGROUP, null, c, Arrays
            .asList(new String[] { FIELD_ID, ATTR_DEVICEGROUP_NAME, ATTR_DEVICEGROUP_DESCRIPTION, ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX }));
    query.getProperties().setIsBasicSearch(true);
    // The query requests only the four attributes the bean needs.
    Iterable<AssetData> dataItr = _getAssetDataManager().read(query);
    final List<DeviceGroupBean> deviceGroupList =
        new ArrayList<DeviceGroupBean>();
    // Each AssetData becomes one bean in the order the asset API returns them.
    for (AssetData data : dataItr) {
      // String.valueOf on a null attribute value yields the text "null", so a group without a
      // suffix gets "null" as its suffix here.
      deviceGroupList.add(new DeviceGroupBean(data.getAssetId().getId(),
          String.valueOf(data
              .getAttributeData(ATTR_DEVICEGROUP_NAME).getData()),
          String.valueOf(data
              .getAttributeData(ATTR_DEVICEGROUP_DESCRIPTION)
              .getData()), String.valueOf(data.getAttributeData(
              ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX).getData())));
    }
    return deviceGroupList;
  }

  /**
   * 
   * @param ics
   * @return List of DeviceGroupBeans
   */
  private static List<DeviceGroupBean> getDeviceGroupList(final ICS ics) {

    // Stays empty when the query returns nothing.
    final List<DeviceGroupBean> deviceGroupList =
        new ArrayList<DeviceGroupBean>();

    // Keeps only active, non-void groups whose category is 'm'. More columns are selected than are
    // read; only id, name, description and devicegroupsuffix reach the bean.
    String DEVICEGROUP_LIST_REFRESH_SQL =
        "select id,name,description,devicegroupsuffix,"
            + "useragent,screendimensions,capabilities,customfilters,devicenamelist,priority from DeviceGroup dg where dg.active='Y' and dg.status!='VO' and dg.category='m'";

    // The statement names DeviceGroup as its table; it has no placeholders, so the fresh parameter
    // object carries no values.
    final PreparedStmt stmt =
        new PreparedStmt(
            DEVICEGROUP_LIST_REFRESH_SQL, Collections
                .singletonList(MobilityUtils.ASSETTYPE_DEVICEGROUP));

    // Required by the ics.SQL overload even though nothing is bound.
    StatementParam param = stmt.newParam();
    IList result = ics.SQL(stmt, param, true);

    // A null or empty result returns the empty list.
    if (null != result && result.hasData()) {
      try {
        final int nomRows = result.numRows();
        int count = 1;

        // Positions on row 1 before the loop; each pass then advances to the next row after
        // reading, so the final moveTo goes one past the last row.
        result.moveTo(count);
        // numRows is read once before the loop, so the row count is fixed for the whole scan.
        while (count <= nomRows) {
          final String id = result.getValue("id");
          final long did = Long.parseLong(id);
          final String name =
              result.getValue("name");
          final String suffix =
              result.getValue("devicegroupsuffix");
          final String description =
              result.getValue("description");

          deviceGroupList.add(new DeviceGroupBean(did, name,
              description, suffix));
          // Row counter and loop guard move together; count exceeding nomRows ends the loop.
          count++;
          result.moveTo(count);

        }

      } catch (final Exception e) {
        // Any failure, such as a non-numeric id, is logged and the groups read before the failing
        // row are still returned.
        MOBILITY_LOGGER.error("  Error loading the device groups ", e);
      }
    }
    // Never null; may be partial after an exception.
    return deviceGroupList;

  }

  /**
   * Returns all available Device Groups.
   * 
   * @param ics ICS object.
   * @return The list of Device Groups.
   */
  public static final List<DeviceGroupBean> getDeviceGroups(final ICS ics)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // A null site plan id means no IN clause, so this returns all active, non-void groups ordered
    // by priority and name.
    return getDeviceGroupsForSiteplan(ics, null);
  }

  /**
   * Returns the list of Device Images available for a site plan or a Device
   * Group. Devices preferred by the current user are listed first.
   * 
   * @param ics
   *            ICS object.
   * @param sAssetType
   *            Asset Type whose Device Images are being sought. Possible values
   *            are SiteNavigation, DeviceGroup, Publication, Device.
   * @param lAssetId
   *            Value of the passed asset type. Either a site plan ID, or a
   *            device group ID.
   * @return The list of Device Images.
   */
  public static final List<DeviceImageBean> getDeviceImages(final ICS ics,
      final String sAssetType, final long lAssetId)
      throws NumberFormatException, NoSuchFieldException, IOException {

    // Not final because it may be swapped for a reordered list when the user has preferred
    // devices.
    List<DeviceImageBean> result = new ArrayList<DeviceImageBean>();
    final StringBuffer errStr = new StringBuffer();

    // Returns null for a site plan without groups and empty text for an unsupported asset type;
    // sAssetType must not be null, since the builder calls equalsIgnoreCase on it.
    final String SQL_DEVICEIMAGE =
        _getDeviceImagesSQL(ics, sAssetType, lAssetId);

    // An unusable query logs a warning and returns an empty list instead of running SQL.
    if (Utilities.goodString(SQL_DEVICEIMAGE)) {
      final IList listDeviceImages =
          ics.SQL(TBL_SKINS,
              SQL_DEVICEIMAGE, "listDeviceImages", -1, true,
              errStr);

      // Preferences are only read when at least one Device row matched.
      if (null != listDeviceImages && listDeviceImages.hasData()) {
        //to show the user preferred devices in top order
        List<String> preferredDevices = getPreferredDevicesForCurrentUser(ics);
        // Stays null when the user has no preference list, which turns off every reordering step
        // below.
        Map<Integer, DeviceImageBean> preferredDevicesInOrer = null;
        //if there is user preferred devices
        //create a ordered list while creating the deviceImages bean
        //remove and add the deviceimagebean in order
        if (preferredDevices != null) {
          // TreeMap keys are positions in the preference list, so iterating it yields beans in the
          // user's order whatever order the SQL returned.
          preferredDevicesInOrer = new TreeMap<Integer, DeviceImageBean>();
        }

        // Rows are 1-based and follow the ORDER BY of the chosen query.
        for (int i = 1; i <= listDeviceImages.numRows(); i++) {
          listDeviceImages.moveTo(i);

          // The device service is fetched on every row; it resolves each stored user agent to a
          // Device.
          final DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
          // A user agent that the service cannot match returns null and the row is skipped with a
          // warning, so the result can be shorter than the row count.
          Device device = srv.getDevice(listDeviceImages.getValue(COL_SKINS_USERAGENT), ics);
          // Only rows with a detected device can have capabilities and physical size filled in.
          if (null != device) {
            final DeviceImageBean dib =
                _createDeviceImageBean(ics, listDeviceImages, device, sAssetType);
            result.add(dib);

            // Only rows whose id appears in the preference list are moved out of the plain result.
            if (preferredDevicesInOrer != null) {
              //if there is preferred Devices
              //add it in the order in the map and remove it from the result list
              String deviceId = listDeviceImages.getValue("id");
              // Preference ids are strings from the user preference, so they are compared with the
              // id column text.
              int preferenceOrderIndex = preferredDevices.indexOf(deviceId);
              // A non-preferred row stays in result in SQL order.
              if (preferenceOrderIndex != -1) {
                // The bean is taken out of result and parked in the ordered map under its
                // preference position.
                result.remove(dib);
                preferredDevicesInOrer.put(preferenceOrderIndex, dib);
              }
            }
          } else
            MOBILITY_LOGGER.warn("Cannot create deviceimagebean for device image with id: " + listDeviceImages.getValue("id"));
        }
        // Nothing is reordered when the user has preferences but none of them matched a listed
        // device.
        if (preferredDevicesInOrer != null && !preferredDevicesInOrer.isEmpty()) {
          //if there is preferred Devices for the given user
          //create a new ordered result set and add that in a correct order
          List<DeviceImageBean> orderedResult = new ArrayList<DeviceImageBean>();
          // Keys iterate in ascending order, which is the user's order.
          Set<Integer> preferredDeviceKeys = preferredDevicesInOrer.keySet();
          for (Iterator<Integer> it = preferredDeviceKeys.iterator(); it.hasNext();) {
            Integer index = it.next();
            DeviceImageBean deviceImageBean = preferredDevicesInOrer.get(index);
            orderedResult.add(deviceImageBean);
          }
          // Tells the caller how many leading entries are preferred devices; set only when at
          // least one preferred device matched.
          ics.SetVar("preferredDeviceCount", preferredDevicesInOrer.size());

          // Non-preferred beans follow, still in SQL order. Example: preference "12;7" and rows 5,
          // 7, 12 give [12, 7, 5] with preferredDeviceCount 2.
          for (int i = 0; i < result.size(); i++) {
            orderedResult.add(result.get(i));
          }
          // The reordered list replaces the original.
          result = orderedResult;
        }
      }
    } else {
      // Reached when the builder returned null or empty text, for example a site plan with no
      // device groups or an unsupported type.
      MOBILITY_LOGGER.warn("Device images are not applicable for this asset type: " + sAssetType);
    }
    // Never null; empty when nothing qualified.
    return result;
  }
  
  /**
   * Reads the logged-in user's preferred device ids through two tags; returns null whenever any
   * step fails or yields nothing.
   */
  private static List<String> getPreferredDevicesForCurrentUser(final ICS ics) {

    // Tag arguments are rebuilt for each tag call.
    FTValList args = new FTValList();
    String PREF_NAME = "currentUser";
    List<String> priorityOrdererDevices = null;
    // The login user name tag writes the name into the ICS variable currentUser.
    args.setValString("VARNAME", PREF_NAME);
    // Success is judged by the ICS error number right after the tag, so nothing may run between
    // the tag and the GetErrno check.
    ics.runTag("USERMANAGER.GETLOGINUSERNAME", args);

    // A non-zero error number ends the lookup with null.
    if (ics.GetErrno() == 0) {
      // A blank user name also yields null.
      String currentUserName = ics.GetVar(PREF_NAME);
      if (Utilities.goodString(currentUserName)) {
        // Fresh argument list so the VARNAME of the first tag does not leak into the second.
        args = new FTValList();
        args.setValString("USERID", currentUserName);
        args.setValString("PREFERENCENAME", "MOBILITY:PREFERREDDEVICES");
        args.setValString("VARNAME", "userDevicePref");
        // Reads the preference MOBILITY:PREFERREDDEVICES into the variable userDevicePref.
        ics.runTag("USERPREFERENCEMANAGER.GETUSERPREFERRENCE", args);

        // Checked again because the preference tag can fail on its own.
        if (ics.GetErrno() == 0) {
          String preferredDevices = ics.GetVar("userDevicePref");
          if (Utilities.goodString(preferredDevices)) {
            // The preference text holds device image ids separated by ';', for example "12;7".
            String[] preferredDeviceList =
                preferredDevices.split(";");
            // split never returns null, so only the length test matters here.
            if (preferredDeviceList != null
                && preferredDeviceList.length > 0) {
              // Arrays.asList gives a fixed-size list backed by the array, which is enough for the
              // indexOf lookups done by the caller.
              priorityOrdererDevices =
                  Arrays.asList(preferredDeviceList);
            }
          }
        }
      }
    }

    // Null means no preferences, which getDeviceImages treats as no reordering.
    return priorityOrdererDevices;
  }

  /**
   * Returns the Device Image with the given ID.
   *
   * @param ics ICS object.
   * @param lDeviceImageId Device Image ID.
   * @return The Device Image, or null if none was found.
   */
  public static final DeviceImageBean getDeviceImage(final ICS ics,
                                                final Long lDeviceImageId)
      throws NumberFormatException, IOException, NoSuchFieldException {

    // Stays null when no row matches or when the row's user agent has no detected device.
    DeviceImageBean result = null;
    final StringBuffer errStr = new StringBuffer();

    // Uses the Device branch of the SQL builder, which filters on the image id, not void and
    // enabled 'Y'.
    final String SQL_DEVICEIMAGE =
        _getDeviceImagesSQL(ics, ASSETTYPE_DEVICEIMAGE, lDeviceImageId);

    // The query has no limit on rows; see the loop below for which row wins.
    final IList listDeviceImages =
        ics.SQL(TBL_SKINS,
            SQL_DEVICEIMAGE, "listDeviceImages", -1, true, errStr);
    // A null or empty result returns null.
    if (null != listDeviceImages && listDeviceImages.hasData()) {
      // Each pass overwrites result, so if several rows came back the last one with a detected
      // device would be returned.
      for (int i = 1; i <= listDeviceImages.numRows(); i++) {
        listDeviceImages.moveTo(i);

        // Same device lookup as in getDeviceImages; the user agent column picks the Device.
        final DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
        Device device = srv.getDevice(listDeviceImages.getValue(COL_SKINS_USERAGENT), ics);
        // A null asset type tells the bean builder to take the device width and height from the
        // stored image.
        if (null != device)
          result =
              _createDeviceImageBean(ics, listDeviceImages, device, null);
        else
          MOBILITY_LOGGER.warn("Cannot create deviceimagebean for device image with id: " + listDeviceImages.getValue("id"));
      }
    }
    // Null when nothing was found.
    return result;
  }

  /**
   * A helper function used by getDeviceImages to create the DeviceImageBean out
   * of the IList
   *
   * @param ics ICS Object.
   * @param listDeviceImages List of Device Images.
   * @param device Device matching the user agent of the Device Image.
   * @param sAssetType Asset type the Device Images are listed for.
   * @return Device Image object.
   */
  private static final DeviceImageBean _createDeviceImageBean(final ICS ics,
      final IList listDeviceImages, final Device device, final String sAssetType)
      throws NumberFormatException, NoSuchFieldException, IOException {

    // Capabilities of the detected device supply physical size and the Boolean feature flags
    // below.
    DeviceCapabilities deviceCapabilities = device.getDeviceCapabilities();

    // The portrait URL points at the urlimage blob of this image's row.
    final String portraitImageUrl =
        MobilityUtils
            .getBlobUrl(ics, Long.parseLong(listDeviceImages
                .getValue(FIELD_ID)),
                "Portrait");
    // Thumbnail URL is built first and replaced below when the thumbnail column is blank.
    String thumbnailImageUrl =
        MobilityUtils.getBlobUrl(ics, Long
            .parseLong(listDeviceImages.getValue(FIELD_ID)),
            DeviceImageFields.THUMBNAIL_IMAGE);
    // Without a thumbnail blob the portrait image doubles as thumbnail.
    if (!Utilities.goodString(listDeviceImages
        .getValue(DeviceImageFields.THUMBNAIL_IMAGE)))
      thumbnailImageUrl = portraitImageUrl;
    // The pixel ratio column is parsed as a float; a missing or non-numeric value throws
    // NumberFormatException out of the listing methods.
    final DeviceImageInfo di =
        new DeviceImageInfo(Long.parseLong(listDeviceImages
            .getValue(FIELD_ID)), listDeviceImages
            .getValue(ATTR_DEVICEIMAGE_NAME),
            listDeviceImages
                .getValue(DeviceImageFields.MANUFACTURER),
            listDeviceImages.getValue(ATTR_DEVICEIMAGE_DESC),
            portraitImageUrl, thumbnailImageUrl,
            "Portrait", Float
                .parseFloat(listDeviceImages
                    .getValue(COL_SKINS_PIXELRATIO)));

    // Read the actual width and height from the stored image.
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(listDeviceImages.getFileData("urlimage")));

    // Both stay 0 for non-Desktop images listed for a site plan or publication.
    int deviceWidth = 0;
    int deviceHeight = 0;
    // The Desktop image uses its width and height columns; every other image measures the stored
    // picture read above.
    if (!MobilityUtils.DESKTOP_DEVICEIMAGE_NAME.equals(listDeviceImages
        .getValue(ATTR_DEVICEIMAGE_NAME))) {
      // Only DeviceGroup listings and single-image loads (null type) measure the image; other
      // listing types leave the size at 0.
      deviceWidth = ("DeviceGroup".equalsIgnoreCase(sAssetType) || sAssetType == null) ? image.getWidth() : 0;
      deviceHeight = ("DeviceGroup".equalsIgnoreCase(sAssetType) || sAssetType == null) ? image.getHeight() : 0;
    }
    else {
      // The width and height columns must hold integers or NumberFormatException is thrown.
      deviceWidth = Integer.parseInt(listDeviceImages.getValue(COL_SKINS_WIDTH));
      deviceHeight = Integer.parseInt(listDeviceImages.getValue(COL_SKINS_HEIGHT));
    }

    // Arguments in order: device width and height from above, then the width, height, topoffset
    // and leftoffset columns.
    final PixelDimensions pi =
        new PixelDimensions(deviceWidth, deviceHeight, Integer
            .parseInt(listDeviceImages
                .getValue(COL_SKINS_WIDTH)),
                Integer.parseInt(listDeviceImages
                    .getValue(COL_SKINS_HEIGHT)),
                    Integer.parseInt(listDeviceImages
                        .getValue(COL_SKINS_TOPOFFSET)),
                        Integer.parseInt(listDeviceImages
                            .getValue(COL_SKINS_LEFTOFFSET)));

    // A capability the device does not report becomes "0", which Integer.parseInt turns into 0.
    int physicalScreenWidth =
        Integer
            .parseInt(deviceCapabilities
                .getCapability("physical_screen_width") != null ? deviceCapabilities
                .getCapability("physical_screen_width") : DEFAULT_SCREEN_HEIGHT_WIDTH);
    // Same fallback for the height; a 0 here switches the physical height to the fixed value
    // below.
    int physicalScreenHeight =
        Integer
            .parseInt(deviceCapabilities
                .getCapability("physical_screen_height") != null ? deviceCapabilities
                .getCapability("physical_screen_height") : DEFAULT_SCREEN_HEIGHT_WIDTH);

    // Physical width is pi's device width times the physical screen width divided by pi's screen
    // width, in integer arithmetic: 400 * 60 / 320 gives 75. The height uses the same rule unless
    // the physical height is 0, in which case it is 130. The width branch has no such guard, so
    // pi's screen width must not be 0 or the division throws ArithmeticException.
    final PhysicalDimensions ph =
        new PhysicalDimensions((pi.getDeviceWidth()
            * (physicalScreenWidth) / pi.getScreenWidth()),
            (physicalScreenHeight != 0) ? (pi.getDeviceHeight()
                * (physicalScreenHeight) / pi
                .getScreenHeight())
                : 130,
                physicalScreenWidth, physicalScreenHeight);

    // The owning group's name and description come from the dgname and dgdesc aliases of the join;
    // the owner id column must be numeric.
    final DeviceGroupInfo dg =
        new DeviceGroupInfo(Long.parseLong(listDeviceImages
            .getValue(ATTR_DEVICEIMAGE_OWNERID)),
            listDeviceImages
                .getValue("dgname"),
            listDeviceImages
                .getValue("dgdesc"),
            listDeviceImages
                .getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX));

    // Boolean.parseBoolean returns false for a missing (null) capability, so unknown features
    // count as absent.
    final DeviceImageCapabilities dic =
        new DeviceImageCapabilities((Boolean.parseBoolean(deviceCapabilities
            .getCapability("touchscreen"))),
            (Boolean.parseBoolean(deviceCapabilities
                .getCapability("ajax_support_javascript"))),
            (Boolean.parseBoolean(deviceCapabilities
                .getCapability("dual_orientation"))),
            (Boolean.parseBoolean(deviceCapabilities
                .getCapability("is_tablet"))),
            (Boolean.parseBoolean(deviceCapabilities
                .getCapability("full_flash_support"))));
    // Bean combines pixel and physical sizes, owning group, image info and feature flags.
    return new DeviceImageBean(pi, ph, dg, di, dic);

  }

  /**
   * Helper method to construct a SQL to list Device Images applicable for a
   * Site Plan, Device Group, Publication or Device Image
   */
  private static final String _getDeviceImagesSQL(final ICS ics,
      final String sAssetType, final long lAssetId) {

    // Remains empty when the asset type matches none of the branches below.
    StringBuffer result = new StringBuffer("");
    /*
     * ownerid - link to device group name - from Device Group where id =
     * ownerid description - from Device Group where id = ownerid
     */
    final String STR_DG_NAME =
        "DeviceGroup" + "." + "name" + " AS dgname";
    // Both tables have name and description columns, so the group's values are aliased as dgname
    // and dgdesc to be readable beside Device.*.
    final String STR_DG_DESCRIPTION =
        "DeviceGroup" + "." + "description"
            + " AS dgdesc";
    // Type names are compared case-insensitively; a null type throws NullPointerException here.
    if (sAssetType.equalsIgnoreCase(MobilityUtils.ASSETTYPE_SITEPLAN)) {
      // The site plan is loaded only to read its devicegroups list.
      SiteNavigationAsset spAsset =
          (SiteNavigationAsset) SiteNavigationAsset
              .Load(ics, ATTR_SITEPLAN_ID, String
                  .valueOf(lAssetId), ASSETTYPE_SITEPLAN,
                  Integer.valueOf(0), 2, null);
      // The list is ';'-separated ids of the plan's groups.
      String deviceGroups =
          spAsset.Get(ATTR_SITEPLAN_DEVICEGROUPS);
      // Null tells getDeviceImages there is nothing to list for a site plan without groups.
      if (deviceGroups.length() <= 0)
        return null;

      // replace ';' to ',' to make a proper query
      deviceGroups = deviceGroups.replace(';', ',');

      // Joins each image to its owning group, keeps images owned by the plan's groups that are not
      // void and are enabled, ordered by manufacturer, description and name.
      result
          .append("SELECT ")
          .append(
              STR_DG_NAME + "," + STR_DG_DESCRIPTION + ", "
                  + ASSETTYPE_DEVICEIMAGE + ".*, "
                  + ASSETTYPE_DEVICEGROUP + ".*")
          .append(" FROM ")
          .append(ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP)
          .append(" WHERE")
          .append(
              " " + ATTR_DEVICEIMAGE_OWNERID + " IN ("
                  + deviceGroups + ") AND")
          .append(
              " " + ATTR_DEVICEIMAGE_OWNERID + " "
                  + OpTypeEnum.EQUALS.toString()
                  + ASSETTYPE_DEVICEGROUP + "."
                  + ATTR_DEVICEGROUP_ID + " AND")
          .append(
              " " + ASSETTYPE_DEVICEIMAGE + "."
                  + ATTR_DEVICEIMAGE_STATUS + " "
                  + OpTypeEnum.NOT_EQUALS.toString() + " '"
                  + AssetBean.Status.VOID.getCode() + "' AND")
          .append(
              " " + ATTR_DEVICEIMAGE_ENABLED
                  + " = 'Y' ORDER BY Device.manufacturer, Device.description, Device.name");
    } else if (sAssetType.equalsIgnoreCase(MobilityUtils.ASSETTYPE_DEVICEGROUP)) {
      // Same join restricted to one owning group, whose numeric id is written into the SQL text;
      // ordered by description and name.
      result
          .append("SELECT ")
          .append(
              STR_DG_NAME + "," + STR_DG_DESCRIPTION + ", "
                  + ASSETTYPE_DEVICEIMAGE + ".*, "
                  + ASSETTYPE_DEVICEGROUP + ".*")
          .append(" FROM ")
          .append(ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP)
          .append(" WHERE")
          .append(
              " " + ATTR_DEVICEIMAGE_OWNERID + " = " + lAssetId
                  + " AND")
          .append(
              " " + ATTR_DEVICEIMAGE_OWNERID + " "
                  + OpTypeEnum.EQUALS.toString()
                  + ASSETTYPE_DEVICEGROUP + "."
                  + ATTR_DEVICEGROUP_ID + " AND")
          .append(
              " " + ASSETTYPE_DEVICEIMAGE + "."
                  + ATTR_DEVICEIMAGE_STATUS + " "
                  + OpTypeEnum.NOT_EQUALS.toString() + " '"
                  + AssetBean.Status.VOID.getCode() + "' AND")
          .append(
              " " + ATTR_DEVICEIMAGE_ENABLED
                  + " = 'Y' ORDER BY Device.description, Device.name");
    } else if (sAssetType.equalsIgnoreCase("Publication")) {
      // No owner or publication filter: every enabled, non-void image that has an owning group is
      // listed.
      result
          .append("SELECT ")
          .append(
              STR_DG_NAME + "," + STR_DG_DESCRIPTION + ", "
                  + ASSETTYPE_DEVICEIMAGE + ".*, "
                  + ASSETTYPE_DEVICEGROUP + ".*")
          .append(" FROM ")
          .append(ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP)
          .append(" WHERE")
          .append(
              " " + ATTR_DEVICEIMAGE_OWNERID + " "
                  + OpTypeEnum.EQUALS.toString()
                  + ASSETTYPE_DEVICEGROUP + "."
                  + ATTR_DEVICEGROUP_ID + " AND")
          .append(
              " " + ASSETTYPE_DEVICEIMAGE + "."
                  + ATTR_DEVICEIMAGE_STATUS + " "
                  + OpTypeEnum.NOT_EQUALS.toString() + " '"
                  + AssetBean.Status.VOID.getCode() + "' AND")
          .append(
              " " + ATTR_DEVICEIMAGE_ENABLED
                  + " = 'Y' ORDER BY Device.description, Device.name");
    } else if (sAssetType.equalsIgnoreCase(MobilityUtils.ASSETTYPE_DEVICEIMAGE)) {
      // Selects one image by id with the same join; no ORDER BY is needed for a single row.
      result
          .append("SELECT ")
          .append(
              STR_DG_NAME + "," + STR_DG_DESCRIPTION + ", "
                  + ASSETTYPE_DEVICEIMAGE + ".*, "
                  + ASSETTYPE_DEVICEGROUP + ".*")
          .append(" FROM ")
          .append(MobilityUtils.ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP)
          .append(" WHERE")
          .append(
              " " + MobilityUtils.ASSETTYPE_DEVICEIMAGE + "."
                  + FIELD_ID + " = " + lAssetId + " AND")
          .append(
              " " + MobilityUtils.ASSETTYPE_DEVICEIMAGE + "."
                  + ATTR_DEVICEIMAGE_STATUS + " "
                  + OpTypeEnum.NOT_EQUALS.toString() + " '"
                  + AssetBean.Status.VOID.getCode() + "' AND")
          .append(
              " " + ATTR_DEVICEIMAGE_OWNERID + " "
                  + OpTypeEnum.EQUALS.toString()
                  + ASSETTYPE_DEVICEGROUP + "."
                  + FIELD_ID + " AND")
          .append(
              " " + ATTR_DEVICEIMAGE_ENABLED + " "
                  + OpTypeEnum.EQUALS.toString() + " 'Y'");
    }
    // Empty text for unmatched types; the site plan branch returns null earlier when the plan has
    // no groups.
    return result.toString();
  }

  /**
   * Builds a satellite blob URL for one of the two image columns of a Device row.
   */
  private static String getBlobUrl(final ICS ics, final long lDeviceImageId,
                                   String orientation) {
    // The parameters add a PNG Content-Type header, ask for satellite serving and allow caching.
    final Map<String, String> paramMap = new HashMap<String, String>();
    paramMap.put("blobheadername1", "Content-Type");
    paramMap.put("blobheadervalue1", "image/png");
    paramMap.put("satellite", "true");
    paramMap.put("blobnocache", "false");
    // The parent id has the form asset-<id>:Device, for example "asset-42:Device".
    paramMap.put("parentid", new StringBuilder().append("asset-").append(
        lDeviceImageId).append(":").append(
        ASSETTYPE_DEVICEIMAGE).toString());

    // csblobid is copied from the session only when the bs.security property is exactly "true".
    if ("true".equals(ics.GetProperty("bs.security"))) {
      paramMap.put("csblobid", ics.GetSSVar("csblobid"));
    }

    // Always replaced by one of the two branches.
    String blobURL = "";
    // "Portrait" in any case selects the urlimage column; every other value selects the thumbnail
    // column.
    if ("Portrait"
        .equalsIgnoreCase(orientation)) {
      // BlobUtil builds the URL from table, key column, blob column, key value and the extra
      // parameters.
      blobURL =
          BlobUtil.getBlobUrl(ics, ASSETTYPE_DEVICEIMAGE, FIELD_ID,
              COL_SKINS_URLIMAGE, String.valueOf(lDeviceImageId),
              paramMap);
    } else {
      // Used for thumbnails; the caller only keeps this URL when the thumbnail column is
      // non-blank.
      blobURL =
          BlobUtil.getBlobUrl(ics, ASSETTYPE_DEVICEIMAGE, FIELD_ID,
              DeviceImageFields.THUMBNAIL_IMAGE, String
                  .valueOf(lDeviceImageId), paramMap);
    }
    // Appended after BlobUtil returns, so the suffix always comes last in the query string.
    blobURL += "&ssbinary=true";
    return blobURL;
  }

  /**
   * Returns all skins available with a Device Group.
   * 
   * @param ics ICS object.
   * @param lDeviceGroupId Device Group ID.
   * @return List of Skins.
   */
  public static final List<SkinInfoBean> getSkinsForDeviceGroup(
                                                                final ICS ics,
                                                                final Long lDeviceGroupId)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // The group is loaded only for its suffix, which every skin of this group reports.
    final DeviceGroup deviceGroup =
        (DeviceGroup) DeviceGroup.Load(ics, ATTR_DEVICEGROUP_ID,
            String.valueOf(lDeviceGroupId), ASSETTYPE_DEVICEGROUP);

    // Never null; empty when the group has no enabled skins.
    final List<SkinInfoBean> result = new ArrayList<SkinInfoBean>();

    final StringBuffer errStr = new StringBuffer();

    // Keeps enabled, non-void Device rows owned by this group, ordered by description and name;
    // the group id is written into the SQL text.
    final StringBuffer SQL_SELECT_SKINS =
        new StringBuffer("").append("SELECT * FROM ")
            .append(TBL_SKINS).append(" WHERE")
            .append(
                " " + ATTR_DEVICEIMAGE_OWNERID + " = "
                    + lDeviceGroupId + " AND")
            .append(
                " " + ATTR_DEVICEIMAGE_STATUS + " "
                    + OpTypeEnum.NOT_EQUALS.toString() + " '"
                    + AssetBean.Status.VOID.getCode() + "' AND")
            .append(
                " " + ATTR_DEVICEIMAGE_ENABLED + " = 'Y' ORDER BY "
                    + ATTR_DEVICEIMAGE_DESC + ", " + ATTR_DEVICEIMAGE_NAME);
    // Runs against the Device table; errors land in errStr and are not read, so a failed query
    // yields no skins.
    final IList skinList =
        ics.SQL(TBL_SKINS, SQL_SELECT_SKINS
            .toString(), "skinList", -1, true, errStr);


    // Reassigned for every row; the capabilities below always belong to the current row's device.
    Device device = null;
    DeviceCapabilities deviceCapabilities = null;
    // A null or empty list returns the empty result.
    if (null != skinList && skinList.hasData()) {
      for (int i = 1; i <= skinList.numRows(); i++) {
        skinList.moveTo(i);
        // A fresh map per row, so one row's parent id never leaks into the next URL.
        final Map<String, String> paramMap =
            new HashMap<String, String>();
        paramMap.put("blobheadername1", "Content-Type");
        paramMap.put("blobheadervalue1", "image/png");
        // Unlike getBlobUrl, skin URLs also carry a second header, MDT-Type.
        paramMap.put("blobheadername2", "MDT-Type");
        paramMap.put("blobheadervalue2", "abinary; charset=UTF-8");
        paramMap.put("satellite", "true");
        paramMap.put("blobnocache", "false");

        // The device service maps each row's user agent to a Device.
        final DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
        // Detection uses the stored user agent, not the request's.
        device = srv.getDevice(skinList.getValue(COL_SKINS_USERAGENT), ics);
        // Rows whose user agent has no detected device are skipped without a log entry.
        if (null != device) {
          deviceCapabilities = device.getDeviceCapabilities();
          // Parent id has the form asset-<id>:Device for this skin row.
          paramMap.put("parentid", new StringBuilder().append(
              "asset-").append(skinList.getValue(FIELD_ID))
              .append(":").append(ASSETTYPE_DEVICEIMAGE)
              .toString());
          String blobURL =
              BlobUtil.getBlobUrl(ics, ASSETTYPE_DEVICEIMAGE,
                  FIELD_ID, COL_SKINS_URLIMAGE, skinList
                      .getValue(FIELD_ID), paramMap);
          blobURL += "&ssbinary=true";
          // Arguments in order: id, name, description, group suffix, image URL, width, height,
          // left offset, top offset, dual orientation flag, then physical width and height, each
          // defaulting to "0" when the device does not report it.
          result
              .add(new SkinInfoBean(
                  Long.parseLong(skinList.getValue(FIELD_ID)),
                  skinList.getValue(ATTR_DEVICEIMAGE_NAME),
                  skinList
                      .getValue(ATTR_DEVICEIMAGE_DESC),
                  deviceGroup
                      .Get(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX),
                  blobURL, Integer.parseInt(skinList
                      .getValue(COL_SKINS_WIDTH)), Integer
                      .parseInt(skinList
                          .getValue(COL_SKINS_HEIGHT)),
                      Integer.parseInt(skinList
                          .getValue(COL_SKINS_LEFTOFFSET)),
                          Integer.parseInt(skinList
                              .getValue(COL_SKINS_TOPOFFSET)),
                              Boolean.parseBoolean(deviceCapabilities
                                  .getCapability("dual_orientation")),
                                  Integer.parseInt((deviceCapabilities
                                      .getCapability("physical_screen_width"))!=null? deviceCapabilities
                                      .getCapability("physical_screen_width"):"0"),
                                      Integer.parseInt((deviceCapabilities
                                          .getCapability("physical_screen_height")!=null?deviceCapabilities
                                          .getCapability("physical_screen_height"):"0"))));
        }
      }
    }
    return result;
  }

  /**
   * Returns all skins available with a Site Plan.
   * 
   * @param ics ICS object.
   * @param lSiteplanId Site plan ID.
   * @return List of Skins.
   */
  public static final List<SkinInfoBean> getSkinsForSiteplan(
                                                             final ICS ics,
                                                             final Long lSiteplanId)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // Collects skins of every group linked to the site plan.
    final List<SkinInfoBean> result = new ArrayList<SkinInfoBean>();

    // Only active, non-void groups of the plan, in priority then name order, so skins are grouped
    // the same way.
    final List<DeviceGroupBean> deviceGroupList =
        getDeviceGroupsForSiteplan(ics, lSiteplanId);
    // Each group's skins are appended whole, keeping the per-group ordering of
    // getSkinsForDeviceGroup.
    for (int i = 0; i < deviceGroupList.size(); i++) {
      result.addAll(getSkinsForDeviceGroup(ics, Long
          .valueOf(deviceGroupList.get(i).getId())));
    }

    return result;
  }

  /**
   * Returns the list of all skins available in a site. It returns all skins
   * available within all Device Groups within a site.
   * 
   * @param ics ICS object.
   * @return The list of skins per Device Group.
   */
  public static final List<SkinInfoBean> getSkinsForSite(
                                                         final ICS ics)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // Never null.
    final List<SkinInfoBean> result = new ArrayList<SkinInfoBean>();

    // Lists DeviceGroup assets of the publication held in the session variable pubid; the variable
    // must hold a numeric id.
    final IList deviceGroupList =
        Asset.List(ics, new FTValList(), null, ASSETTYPE_DEVICEGROUP,
            Long.valueOf(Long.parseLong(ics.GetSSVar("pubid"))));
    // A null or empty list returns no skins.
    if (null != deviceGroupList && deviceGroupList.hasData()) {
      for (int i = 1; i <= deviceGroupList.numRows(); i++) {
        deviceGroupList.moveTo(i);
        // Each listed group adds its enabled skins in description then name order.
        result.addAll(getSkinsForDeviceGroup(ics, Long
            .valueOf(Long.parseLong(deviceGroupList.getValue("id")))));
      }
    }
    return result;
  }

  /**
   * Looks the manager up on the current session on every call; nothing is cached.
   */
  private static final AssetDataManager _getAssetDataManager() {
    final Session ses = SessionFactory.getSession();
    // The manager is requested by its interface class name.
    return (AssetDataManager) ses.getManager(
        AssetDataManager.class.getName());
  }

  public static final String getPropertyValues(
                                         final List<?> infoObjList,
                                         final String property)
      throws NoSuchMethodException {
    // Defaults: comma between values and a double quote around each value.
    return MobilityUtils.getPropertyValues(infoObjList, property,
        ',', '"');
  }

  public static final String getPropertyValues(
                                         final List<?> infoObjList,
                                         final String property,
                                         final char delimiter,
                                         final char boundaryChar)
      throws NoSuchMethodException {
    // Looked up again for every element, so the list may mix classes as long as each has the
    // getter.
    Method m = null;
    // The getter name capitalizes the first letter: "id" becomes "getId". An empty property throws
    // StringIndexOutOfBoundsException.
    String methodName =
        "get" + property.substring(0, 1).toUpperCase()
            + property.substring(1);
    StringBuffer serializedString = new StringBuffer();
    for (final Object infoObj : infoObjList) {
      // A missing getter throws NoSuchMethodException straight to the caller, ending the whole
      // call.
      m = infoObj.getClass().getMethod(methodName);
      // Each value is written as boundary, value, boundary, delimiter; two beans with ids 3 and 5
      // give "3","5" after the trailing comma is dropped.
      try {
        serializedString.append(boundaryChar).append(
            m.invoke(infoObj)).append(boundaryChar).append(
            delimiter);
      } catch (Exception e) {
        // A getter that fails when invoked is logged and its element is left out; the rest of the
        // list continues.
        MobilityUtils.MOBILITY_LOGGER
            .error("Failed to execute the method: '" + methodName
                + "' from the object: " + infoObj);
        MobilityUtils.MOBILITY_LOGGER.error(e);
      }
    }
    // Drops the trailing delimiter; an empty list returns an empty string.
    if (serializedString.length() > 0)
      serializedString.deleteCharAt(serializedString.length() - 1);
    return serializedString.toString();
  }

  public static final IList getTemplates(final ICS ics,
                                         final IList listOfTemplates,
                                         final String assetType,
                                         final String assetId)
      throws NumberFormatException, AssetAccessException,
      NoSuchFieldException {

    // Turns the template IList into TemplateData rows, reading from row 1 until the list has no
    // more rows.
    List<TemplateData> listOfTemplateData =
        _createTemplateData(listOfTemplates);
    List<TemplateData> filteredTemplateData =
        new ArrayList<TemplateData>();
    // All non-void groups, active or not, supply the suffixes recognized while filtering.
    List<DeviceGroupBean> allDeviceGroups = _getAllDeviceGroups(ics);
    // A template is kept when stripping a group suffix does not give another listed template. With
    // group suffix "m", "Layout" is kept, "Layout_m" is dropped when "Layout" is listed, and
    // "Promo_m" stays when "Promo" is not.
    for (TemplateData td : listOfTemplateData) {
      if (td.getTname().equals(_getBaseTemplateNameFromList(ics, td
          .getTname(), allDeviceGroups, listOfTemplateData)))
        filteredTemplateData.add(td);
    }

    // The kept templates are written into a new five-column list in their original order.
    return _createTemplateIList(filteredTemplateData, listOfTemplates);
  }

  private static final IList getTemplates2(final ICS ics,
                                          final IList listOfTemplates,
                                          final String assetType,
                                          final String assetId)
      throws AssetAccessException, ArrayIndexOutOfBoundsException,
      NoSuchFieldException {

    // Only Page assets have a site plan here; the id must be numeric.
    SiteNavigationAsset spa =
        MobilityUtils.getSiteplanForAsset(ics, assetType, Long
            .parseLong(assetId));
    // Without a site plan nothing is filtered and the input list is returned.
    if (null == spa)
      return listOfTemplates;

    // The working list is shrunk by the steps below as templates are moved or removed.
    List<TemplateData> listOfTemplateData =
        _createTemplateData(listOfTemplates);
    List<TemplateData> filteredTemplateData =
        new ArrayList<TemplateData>();
    List<TemplateData> removedBaseTemplates = null;

    // Groups linked to the site plan decide which suffixed templates are taken first.
    List<DeviceGroupBean> deviceGroupsOfSiteplan =
        getDeviceGroupsForSiteplan(ics, spa.GetObjectId());
    // All active, non-void groups supply the suffixes used to compute base names.
    List<DeviceGroupBean> allDeviceGroups = getDeviceGroups(ics);

    // Step 1 moves templates suffixed with one of the plan's group suffixes into the filtered
    // list.
    _addSiteplanTemplates(ics, deviceGroupsOfSiteplan,
        filteredTemplateData, listOfTemplateData);
    // Step 2 removes from what is left every template sharing a base name with a moved template
    // and returns those removed.
    removedBaseTemplates =
        _removeBaseTemplatesOfList(ics, allDeviceGroups,
            filteredTemplateData, listOfTemplateData);
    // Step 3 adds the remaining templates that are their own base name, checked against both the
    // leftovers and the removed ones.
    _addBaseTemplatesOfLeftOver(ics, allDeviceGroups,
        filteredTemplateData, removedBaseTemplates,
        listOfTemplateData);
    // Step 4 sorts the filtered list by TemplateData's natural order.
    _sortAndRemoveDuplicateTemplates(filteredTemplateData);

    return _createTemplateIList(filteredTemplateData, listOfTemplates);
  }

  public static final List<TemplateBean> getTemplates(
                                                      List<TemplateBean> currentTemplates,
                                                      final String deviceGroupSuffix,
                                                      final String publicationId)
      throws AssetAccessException {
    // Filled with the base templates only.
    List<TemplateBean> tmplBeans =
        new ArrayList<TemplateBean>();
    // Non-void groups read through the asset API supply the suffixes.
    List<DeviceGroupBean> deviceGroups = _getDeviceGroups();

    // A template is kept unless stripping a group suffix names another template in the list.
    for (TemplateBean tb : currentTemplates)
    	if (tb.getTname().equals(_getBaseTemplateNameFromList(tb.getTname(), currentTemplates, deviceGroups)))
          tmplBeans.add(tb);
    // Reused for each kept template.
    TemplateBean deviceGroupSpecificTemplate = null;
    // For each base template, a variant named tname + "_" + deviceGroupSuffix is looked up; with
    // suffix "m", "Layout" looks for "Layout_m".
    for (TemplateBean tb : tmplBeans) {
      deviceGroupSpecificTemplate =
          _getTemplateWithName(tb.getTname()
              + TEMPLATE_SEPARATOR + deviceGroupSuffix,
              currentTemplates);
      // When that variant exists, the base bean takes its thumbnail. The bean is the same object
      // as in currentTemplates, so the caller's list sees the change too.
      if (null != deviceGroupSpecificTemplate) {
        tb.setThumbnailUrl(deviceGroupSpecificTemplate
            .getThumbnailUrl());
      }
    }
    return tmplBeans;
  }

  /**
   * Returns the base name of a suffixed template when that base template is in the list, otherwise
   * the name unchanged.
   */
  private static final String _getBaseTemplateNameFromList(String templateName, final List<TemplateBean> currentTemplates, final List<DeviceGroupBean> deviceGroups) {
    // Only meaningful when a suffix matched; the flag below records that.
    String baseTemplateName = "";
    boolean isSuffixDeviceGroup = false;
    // Groups are tried in list order and the first matching suffix wins.
    for (DeviceGroupBean dgb : deviceGroups) {
      // Empty suffixes are skipped, since "_" alone would match any name ending with a separator.
      if (templateName.endsWith(TEMPLATE_SEPARATOR
          + dgb.getDeviceGroupSuffix())
          && !"".equalsIgnoreCase(dgb
              .getDeviceGroupSuffix())) {
        // Cuts at the last occurrence of "_" + suffix, so "Form_m" with suffix "m" gives "Form".
        baseTemplateName =
            templateName.substring(0, templateName
                .lastIndexOf(TEMPLATE_SEPARATOR
                    + dgb
                        .getDeviceGroupSuffix()));
        isSuffixDeviceGroup = true;
        break;
      }
    }
    // The base is only returned when a template with exactly that name is in the list.
    if (isSuffixDeviceGroup) {
      for (TemplateBean tb : currentTemplates) {
        if (tb.getTname().equals(baseTemplateName))
          return baseTemplateName;
      }
    }
    // Covers unsuffixed names and suffixed names whose base template is not listed.
    return templateName;
  }

  /**
   * Linear search returning the first bean whose tname equals the given name, or null.
   */
  private static final TemplateBean _getTemplateWithName(
                                         final String templateName,
                                         final List<TemplateBean> templates) {
    // Compares with equals, so the match is case-sensitive.
    for (TemplateBean tb : templates)
      if (templateName.equals(tb.getTname())) {
        return tb;
      }
    return null;
  }

  private static final List<TemplateData> _createTemplateData(
                                                       final IList listOfTemplates)
      throws NoSuchFieldException {
    // Row counter starting at 1, advanced in the loop test itself.
    int i = 1;
    List<TemplateData> listOfTemplateData =
        new ArrayList<TemplateData>();
    // Reads rows 1, 2, 3 and so on until moveToRow reports no further row; the first argument is
    // passed as it stands.
    while (listOfTemplates.moveToRow(3, i++)) {
      listOfTemplateData.add(new TemplateData(listOfTemplates
          .getValue("id"), listOfTemplates
          .getValue("name"),
          listOfTemplates
              .getValue("tname"),
          listOfTemplates
              .getValue("description"),
          listOfTemplates.getValue("category")));
    }
    return listOfTemplateData;
  }

  private static final void _addSiteplanTemplates(
                                            final ICS ics,
                                            final List<DeviceGroupBean> deviceGroupsOfSiteplan,
                                            List<TemplateData> filteredTemplateData,
                                            List<TemplateData> listOfTemplateData)
      throws AssetAccessException {
    // Builds an alternation such as ".*_m$|.*_t$" from the site plan's group suffixes.
    String acceptedDeviceGroupRegex =
        _createDeviceGroupRegex(deviceGroupsOfSiteplan);
    // With no groups the pattern is empty and can only match an empty name, so nothing is moved.
    Pattern acceptedDeviceGroupPattern =
        Pattern.compile(acceptedDeviceGroupRegex);
    Matcher acceptedDeviceGroupMatcher = null;

    // The size is re-read each pass because matching entries are removed during the loop.
    for (int i = 0; i < listOfTemplateData.size(); i++) {
      acceptedDeviceGroupMatcher =
          acceptedDeviceGroupPattern.matcher(listOfTemplateData
              .get(i).getTname());
      // matches() requires the whole name to fit, so only names ending in "_" plus a listed suffix
      // qualify.
      if (acceptedDeviceGroupMatcher.matches()) {
        filteredTemplateData.add(listOfTemplateData.get(i));
        // Stepping i back keeps the element that slides into slot i from being skipped.
        listOfTemplateData.remove(i--);
      }
    }
  }

  private static final List<TemplateData> _removeBaseTemplatesOfList(
                                        final ICS ics,
                                        final List<DeviceGroupBean> allDeviceGroups,
                                        List<TemplateData> filteredTemplateData,
                                        List<TemplateData> listOfTemplateData)
      throws AssetAccessException {
    // Collects one "^base$" alternative per filtered template.
    StringBuffer baseTemplatesRegex = new StringBuffer();
    List<TemplateData> removedBaseTemplates =
        new ArrayList<TemplateData>();
    // Each filtered template contributes its own base name, found among the remaining templates.
    for (TemplateData td : filteredTemplateData) {
      baseTemplatesRegex
          .append("^")
          .append(
              _getBaseTemplateNameFromList(ics, td.getTname(),
                  allDeviceGroups, listOfTemplateData))
          .append("$|");
    }
    // Drops the trailing "|"; with nothing filtered the pattern is empty and matches only empty
    // names.
    if (baseTemplatesRegex.length() > 0)
      baseTemplatesRegex.deleteCharAt(baseTemplatesRegex.length() - 1);
    // Names go into the pattern unquoted, as they stand.
    Pattern baseTemplatesRegexPattern =
        Pattern.compile(baseTemplatesRegex.toString());
    Matcher baseTemplatesRegexMatcher = null;
    // Size re-read on each pass because matching entries are removed.
    for (int i = 0; i < listOfTemplateData.size(); i++) {
      baseTemplatesRegexMatcher =
          baseTemplatesRegexPattern.matcher(_getBaseTemplateNameFromList(
              ics, listOfTemplateData.get(i).getTname(),
              allDeviceGroups, listOfTemplateData));
      // A remaining template whose base name equals a filtered template's base is moved to the
      // removed list. Example: with "Layout_m" filtered and "Layout" remaining, "Layout" has base
      // "Layout" and is removed.
      if (baseTemplatesRegexMatcher.matches()) {
        removedBaseTemplates
            .add(listOfTemplateData.remove(i--));
      }
    }
    return removedBaseTemplates;
  }

  private static final String _createDeviceGroupRegex(
                                  final List<DeviceGroupBean> deviceGroups) {
    // Produces one ".*_<suffix>$" alternative per group.
    StringBuffer acceptedDeviceGroupRegex = new StringBuffer();
    // Every group adds an alternative, including one with an empty suffix, which then matches any
    // name ending in "_".
    for (DeviceGroupBean dgb : deviceGroups)
      acceptedDeviceGroupRegex.append(
          ".*" + MobilityUtils.TEMPLATE_SEPARATOR)
          .append(
              dgb.getDeviceGroupSuffix() + "$|");
    // Removes the trailing "|" so the last alternative is not followed by an empty one.
    if (acceptedDeviceGroupRegex.length() > 0)
      acceptedDeviceGroupRegex
          .deleteCharAt(acceptedDeviceGroupRegex.length() - 1);
    return acceptedDeviceGroupRegex.toString();
  }

  private static final void _addBaseTemplatesOfLeftOver(
                                        final ICS ics,
                                        final List<DeviceGroupBean> allDeviceGroups,
                                        List<TemplateData> filteredTemplateData,
                                        List<TemplateData> removedBaseTemplates,
                                        List<TemplateData> listOfTemplateData)
      throws AssetAccessException {

    // Base names are looked up across both the leftovers and the removed templates.
    List<TemplateData> leftOverTemplates =
        new ArrayList<TemplateData>();

    // Leftovers first, then removed ones; the order only affects which list is scanned first.
    leftOverTemplates.addAll(listOfTemplateData);
    // Including removed templates means a suffixed leftover whose base was removed still counts as
    // a variant and is dropped.
    leftOverTemplates.addAll(removedBaseTemplates);

    // Only leftovers are added back, and only those that are their own base; a name like "Promo_t"
    // is dropped when "Promo" is present.
    for (TemplateData td : listOfTemplateData) {
      if (td.getTname().equals(
          _getBaseTemplateNameFromList(ics, td.getTname(),
              allDeviceGroups, leftOverTemplates)))
        filteredTemplateData.add(td);
    }
  }

  private static final void _sortAndRemoveDuplicateTemplates(
                                                       List<TemplateData> filteredTemplates) {
    // Sorts in place by TemplateData's natural order; equal entries stay in the list.
    Collections.sort(filteredTemplates);
  }

  private static final String _getBaseTemplateNameFromList(
                                         final ICS ics,
                                         String templateName,
                                         final List<DeviceGroupBean> allDeviceGroups,
                                         final List<TemplateData> listOfTemplateData) {
    // Null until a non-empty group suffix ends the name.
    String baseTemplateName = null;
    // First group in list order whose suffix ends the name wins.
    for (DeviceGroupBean dgb : allDeviceGroups) {
      if (templateName.endsWith(TEMPLATE_SEPARATOR
          + dgb.getDeviceGroupSuffix())
          && !"".equalsIgnoreCase(dgb
              .getDeviceGroupSuffix())) {
        baseTemplateName =
            templateName.substring(0, templateName
                .lastIndexOf(TEMPLATE_SEPARATOR
                    + dgb
                        .getDeviceGroupSuffix()));
        break;
      }
    }
    // A stripped name is used only if a template with exactly that name is listed.
    if (null != baseTemplateName) {
      for (TemplateData td : listOfTemplateData) {
        if (baseTemplateName.equals(td.getTname())) {
          // The assignment only changes the local parameter; the caller just sees the returned
          // base name.
          return (templateName = baseTemplateName);
        }
      }
    }
    return templateName;
  }

  private static final IList _createTemplateIList(
                                      final List<TemplateData> filteredTemplates,
                                      @SuppressWarnings("unused") final IList listOfTemplates) {
    // The new list is sized to the filtered templates and has the columns name, tname, category,
    // id and description.
    FiveColumnStringList fcsl =
        new FiveColumnStringList(filteredTemplates.size(),
            "name",
            "tname",
            "category",
            "id",
            "description");

    // Rows are filled from index 0 in the filtered order.
    for (int i = 0; i < filteredTemplates.size(); i++) {
      TemplateData td = filteredTemplates.get(i);
      fcsl.setRow(i, td.getName(), td.getTname(), td.getCategory(),
          td.getId(), td.getDescription());
    }
    return fcsl;
  }

  /**
   * Returns the Default devicegroup's id - while returning it runs only ones
   * that is it caches the value but if at any point of time the Default devicegroup
   * is changed the system needs to be restarted
   */
  public static String getDefaultdeviceGroupId(ICS ics) {
    // A cached id is returned at once, even when a different ics is passed.
    if (DEFAULT_DEVICEGROUP_ID != null)
      return DEFAULT_DEVICEGROUP_ID;
    // Without an ics nothing is queried or cached, so a later call can still fill the cache.
    if (ics == null)
      return null;
    // Looks for non-void DeviceGroup rows named "Desktop"; the status constant used holds the same
    // column name as the device group one.
    String sql =
        "Select " + MobilityUtils.FIELD_ID + " from "
            + MobilityUtils.ASSETTYPE_DEVICEGROUP + " where "
            + "name = '" + MobilityUtils.DEFAULT_DEVICEGROUP_NAME
            + "'" + " and " + MobilityUtils.ATTR_SITEPLAN_STATUS
            + " != 'VO'";
    // Errors are collected in a throwaway buffer, so a failed query simply leaves the cache null.
    IList idList =
        ics.SQL(MobilityUtils.ASSETTYPE_DEVICEGROUP, sql, "idList",
            -1, true, true, new StringBuffer());
    if (null != idList && idList.hasData()) {
      // Loops until moveTo fails; each row overwrites the cache, so the last row's id is kept when
      // several groups share the name.
      for (int i = 1; idList.moveTo(i++);) {
        try {
          DEFAULT_DEVICEGROUP_ID =
              idList.getValue(MobilityUtils.FIELD_ID);
        } catch (NoSuchFieldException e) {
        }
      }
    }
    // Null when no row matched, in which case the next call queries again.
    return DEFAULT_DEVICEGROUP_ID;
  }

  public static List<String> getMobilityAssetTypes() {
    // A new list on every call, so callers may change it.
    List<String> assetTypes = new ArrayList<String>();
    assetTypes.add(ASSETTYPE_DEVICEGROUP);
    assetTypes.add(ASSETTYPE_DEVICEIMAGE);
    assetTypes.add(ASSETTYPE_SITEPLAN);

    return assetTypes;
  }

  // -----------------Default site plan --------------------------------
  /**
   * Add the Default(site plan) along with Default devicegroup
   */
  public static boolean addDefaultSitePlanForSite(ICS ics,
                                                  Long primarypubid) throws DataException {
    // Missing inputs return false before anything is created.
    if (ics == null || primarypubid == null)
      return false;
    // Sets primarypubid, which the id and UID helpers below read ahead of pubid.
    ics.SetVar("primarypubid", String.valueOf(primarypubid));
    SiteNavigationAsset asset =
        (SiteNavigationAsset) SiteNavigationAsset
            .Create(ics, ASSETTYPE_SITEPLAN);
    asset.Set("name", DEFAULT_SITEPLAN_NAME);
    asset.Set("description", DEFAULT_SITEPLAN_NAME);
    asset.Set("category", DEFAULT_SITEPLAN_CATEGORY);
    // The id is derived from the publication id text; see _getDefaultSitePlanId.
    String defaultSitePlanId = _getDefaultSitePlanId(ics);
    asset.Set(FIELD_ID, defaultSitePlanId);
    // fw_uid has the form "Default:SiteNavigation:<publication name>".
    asset.Set("fw_uid",
        _getDefaultSitePlanUID(ics, DEFAULT_SITEPLAN_NAME));
    // The site plan node takes the same id as the asset.
    asset.GetSiteNode().Set("nid", defaultSitePlanId);
    // The default device group is linked when it can be found; otherwise the plan is saved without
    // groups.
    String defaultDeviceGroupId = getDefaultdeviceGroupId(ics);
    if (Utilities.goodString(defaultDeviceGroupId))
      asset.Set(ATTR_SITEPLAN_DEVICEGROUPS, defaultDeviceGroupId);
    // Save returns 0 on success, which becomes true.
    final int result = asset.Save(ics);
    return (result == 0);
  }

  /**
   * Return the device based on the Request's user agent.
   * 
   * @param ics ICS Context.
   * @return Device object.
   */
  public static Device getDevice(final ICS ics) {
    // The device is resolved from the current request through the device service.
    final DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
    Device device = srv.getDevice(ics);
    return device;
  }

  /**
   * Method to validate the xml string with the scema which is exists in class path as
   * schemaSource.
   * 
   * @param xmlString String
   * @param schemaSource ClassPathResource
   * @throws Exception Exception
   */
  public static void validateXMLStr(final String xmlString, final ClassPathResource schemaSource) throws Exception {
    // Blank XML or a missing schema returns without validating or throwing.
    if (Utilities.goodString(xmlString) && schemaSource != null) {
      final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
      final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
      final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // These two JAXP attributes make the DOM parser validate against a W3C XML Schema read from
      // the given stream.
      factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
      // The schema stream is opened here and handed to the factory as it stands.
      factory.setAttribute(JAXP_SCHEMA_SOURCE, schemaSource.getInputStream());
      // Namespace awareness and validation must both be on for the schema attributes to take
      // effect.
      factory.setNamespaceAware(true);
      factory.setValidating(true);
      try {
        // Applied to the factory before the builder is created, so the builder inherits its
        // settings.
        XMLParserSecurityUtil.secureParser(factory);
        DocumentBuilder docBuilder = factory.newDocumentBuilder();
        // Warnings are only logged at debug level, while errors and fatal errors are rethrown, so
        // any schema violation ends the parse with an exception to the caller.
        docBuilder.setErrorHandler(new ErrorHandler() {

          public void warning(SAXParseException exception) throws SAXException {
            MobilityUtils.MOBILITY_LOGGER
                .debug("Warning while parsing XML: " + exception.getMessage());
          }

          public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
          }

          public void error(SAXParseException exception) throws SAXException {
            throw exception;
          }
        });
        // The XML string is encoded as UTF-8 bytes for parsing.
        InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        docBuilder.parse(in);
        // The stream is closed only after a successful parse; a parse exception skips this block.
        if (null != in) {
          try {
            in.close();
          } catch (Exception ex) {
            MobilityUtils.MOBILITY_LOGGER.error("Error while closing InputStream: ", ex);
          }
        }
      } catch (Exception e) {
        // Every failure, including validation errors, reaches the caller unchanged.
        throw e;
      } 
    }
  }

  /**
   * Returns all non-void Device Groups, ordered by priority and name.
   * 
   * @param ics ICS object.
   * @return The list of Device Groups.
   */
  public static final List<DeviceGroupBean> _getAllDeviceGroups(final ICS ics)
      throws AssetAccessException, NumberFormatException,
      NoSuchFieldException {

    // Same row-to-bean mapping as the site plan helper but with no active filter and no site plan
    // restriction.
    final List<DeviceGroupBean> deviceGroupList =
        new ArrayList<DeviceGroupBean>();

    // Only void groups are excluded; the result is ordered by priority, then name.
    StringBuffer SQL_SELECT_DEVICEGROUPS =
        new StringBuffer("").append("SELECT * FROM ")
            .append(ASSETTYPE_DEVICEGROUP).append(" WHERE")
            .append(" " + ATTR_DEVICEGROUP_STATUS + " "
                + OpTypeEnum.NOT_EQUALS.toString() + " '"
                + AssetBean.Status.VOID.getCode() + "'");
    SQL_SELECT_DEVICEGROUPS =
        SQL_SELECT_DEVICEGROUPS.append(" ORDER BY "
            + ATTR_DEVICEGROUP_PRIORITY + ", " + ATTR_DEVICEGROUP_NAME);
    final StringBuffer errStr = new StringBuffer();
    final IList deviceGroupsList =
        ics.SQL(ASSETTYPE_DEVICEGROUP, SQL_SELECT_DEVICEGROUPS
            .toString(), "deviceGroupsList", -1, true, errStr);
    if (null != deviceGroupsList && deviceGroupsList.hasData()) {
      for (int i = 1; i <= deviceGroupsList.numRows(); i++) {
        deviceGroupsList.moveTo(i);
        deviceGroupList.add(new DeviceGroupBean(Long
            .parseLong(deviceGroupsList.getValue("id")),
            deviceGroupsList.getValue(ATTR_DEVICEGROUP_NAME),
            deviceGroupsList
                .getValue(ATTR_DEVICEGROUP_DESCRIPTION),
            deviceGroupsList
                .getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX)));
      }
    }
    return deviceGroupList;
  }

  /**
   * Uses a new ICS from Factory.newCS; any failure is logged and nothing is rethrown.
   */
  public void relinkDeviceImage() {
    try {
      // Any exception thrown while relinking lands in the catch block too.
      final ICS ics = Factory.newCS();
      relinkDeviceImages(ics);
    } catch (Exception e) {
      MOBILITY_LOGGER.error("  Error creating ICS ", e);
    }
  }

  /**
   * A given ics is used directly; a null one falls back to the variant that creates its own.
   */
  public void relinkDeviceImage(final ICS ics) {
    if (ics != null) {
      relinkDeviceImages(ics);
      return;
    }
    relinkDeviceImage();
  }

  /**
   * Links every enabled, non-Desktop Device Image to the Device Group matching
   * its user agent, falling back to the default Device Group.
   * 
   * @param ics ICS object.
   */
  public static void relinkDeviceImages(final ICS ics) {
    // Only enabled, non-void images other than Desktop are relinked, so the Desktop image keeps
    // its owner.
    String deviceImageSQL =
        "select id, useragent, ownerid FROM Device WHERE  enabled = 'Y' AND status != 'VO' AND name != 'Desktop'";
    // Group ids are looked up by name through a bound parameter.
    String idQuery = "select id from DeviceGroup where name=?";
    PreparedStmt stmt =
        new PreparedStmt(deviceImageSQL, Arrays.asList(new String[] { ASSETTYPE_DEVICEIMAGE }));
    StatementParam param = stmt.newParam();
    IList deviceImages = ics.SQL(stmt, param, true);
    if (null != deviceImages && deviceImages.hasData()) {
      for (int i = 1; i <= deviceImages.numRows(); i++) {
        deviceImages.moveTo(i);
        try {
          String userAgent = deviceImages.getValue(COL_SKINS_USERAGENT);
          String oldOwnerid = deviceImages.getValue(COL_SKINS_OWNERID);
          // Each row starts with the default group as target, so an image whose user agent matches
          // nothing is moved to the default group.
          String newOwnerid = getDefaultdeviceGroupId(ics);
          // Group name handed to the save through an ICS variable below.
          String matchedGroup = DEFAULT_DEVICEGROUP_NAME;
          // A blank user agent keeps the default target.
          if (Utilities.goodString(userAgent)) {
            final DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
            // The stored user agent is resolved to a Device, whose group decides the new owner.
            Device device = srv.getDevice(userAgent, ics);
            if (device != null) {
              // The fully qualified name separates the detected group type from the DeviceGroup
              // asset class imported above.
              com.ralbevex.cs.core.mobility.device.DeviceGroup group = device.getDeviceGroup();
              if (group != null) {
                matchedGroup = group.getName();
                // The statement is rebuilt for each detected group, with its single placeholder
                // bound to the group name.
                stmt = new PreparedStmt(idQuery, Arrays.asList(new String[] { ASSETTYPE_DEVICEGROUP }));
                stmt.setElement(0, ASSETTYPE_DEVICEGROUP, ATTR_DEVICEGROUP_NAME);
                param = stmt.newParam();
                param.setString(0, matchedGroup);
                IList results = ics.SQL(stmt, param, true);
                if (null != results && results.hasData()) {
                  // The first matching row's id becomes the new owner; no row keeps the default
                  // id.
                  results.moveTo(1);
                  newOwnerid = results.getValue(FIELD_ID);
                }
              }
            }
          }
          // The image is saved only when a target exists and differs from its current owner, so an
          // unchanged image is not rewritten.
          if (Utilities.goodString(newOwnerid) && !newOwnerid.equals(oldOwnerid)) {
            String assetid = deviceImages.getValue(FIELD_ID);
            // The image asset is loaded by id before its owner is changed.
            DeviceImage image =
                (DeviceImage) DeviceImage.Load(ics, Long.valueOf(Long.parseLong(assetid)),
                    Integer.valueOf(-1), false, ASSETTYPE_DEVICEIMAGE, Integer.valueOf(-1), 1);
            image.Set(ATTR_DEVICEIMAGE_OWNERID, newOwnerid);
            // matchedGroup and matchedGroupId are set just around the save so code run during it
            // can read them; they are removed right after.
            ics.SetVar("matchedGroup", matchedGroup);
            ics.SetVar("matchedGroupId", newOwnerid);
            // Saved with the false flag as passed.
            image.Save(ics, false);
            // Removing the variables keeps them from reaching later rows or requests.
            ics.RemoveVar("matchedGroup");
            ics.RemoveVar("matchedGroupId");
            matchedGroup = DEFAULT_DEVICEGROUP_NAME;
            newOwnerid = getDefaultdeviceGroupId(ics);
          }
        } catch (NoSuchFieldException e) {
        }
      }
    }
  }

  /**
   * Flushes the Device Group related caches, relinks the Device Images and
   * invalidates the device detection pages.
   * 
   * @param ics ICS object.
   */
  public static void flushDeviceGroupCaches(final ICS ics) {
    // Order: flush device group data, clear the device caches, relink images, then flush the
    // DEVICE_DETECTION pages.
    DeviceGroupCacheFlusher flusher = new DeviceGroupCacheFlusher();
    flusher.flushDeviceGroups(ics);
    // Both device caches are cleared before relinkDeviceImages runs its getDevice calls.
    DeviceCacheOverObjectCache.clear();
    MatchingDeviceNamesCacheOverObjectCache.clear();
    // Relinking happens after the caches are cleared and before pages are flushed.
    relinkDeviceImages(ics);
    // The cache manager is set up with the page id DEVICE_DETECTION before flushing.
    CacheManager cm = new CacheManager(ics);
    List<String> ids = new ArrayList<String>();
    ids.add("DEVICE_DETECTION");
    // Marks the pages to flush; the two flush calls below act on them in the CS engine and the
    // satellite engines.
    cm.setPagesByID(ics, ids.toArray(new String[0]));
    cm.flushCSEngine(ics, 2);
    cm.flushSSEngines(ics);
    // With EHCache in use, the invalidation of DEVICE_DETECTION is also recorded with the current
    // time.
    if (CacheHelper.USEEHCACHE) {
      InvalidationData data =
          new InvalidationData(Arrays.asList(new String[] { "DEVICE_DETECTION" }),
              System.currentTimeMillis());
      EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
      invalidationMemory.addInvalidations(data);
    }
  }

  /**
   * Returns true if the given data is null, blank or only a line break.
   */
  public static boolean garbageValue(String data) {
    // Null, empty or whitespace-only text returns true; any text with a non-blank character
    // returns false. Example: "  abc " gives false, " \n " gives true.
    if (data != null && data.trim().length() != 0) {
      String temp = data.trim();
      if (!"\n".equals(temp) && !"\r".equals(temp)) {
        return false;
      }
      return true;
    }
    return true;
  }

  private static final String _getDefaultSitePlanUID(final ICS ics,
      final String assetName) {

    final String delimiter = ":";
    // primarypubid, set by addDefaultSitePlanForSite, takes precedence over pubid.
    final String pubid =
        null == ics.GetVar("primarypubid") ? ics.GetVar("pubid")
            : ics.GetVar("primarypubid");

    // Example: asset name "Default" gives "Default:SiteNavigation:" followed by the publication's
    // name.
    return assetName
        + delimiter
        + ASSETTYPE_SITEPLAN
        + delimiter
        + Publication.Load(ics, Long.valueOf(Long.parseLong(pubid)),
            null, false).GetName();
  }

  private static String _getDefaultSitePlanId(final ICS ics) {

    // Same id source as the UID helper, so the two stay consistent.
    final String pubid =
        null == ics.GetVar("primarypubid") ? ics.GetVar("pubid")
            : ics.GetVar("primarypubid");
    // Works on the publication id as text.
    StringBuilder defaultSitePlanId = new StringBuilder(pubid);

    // Drops the first four characters; the id must be at least five characters long or charAt
    // below throws StringIndexOutOfBoundsException.
    defaultSitePlanId.delete(0, 4);
    // A leading '0' gets a '1' in front of it: "1322052581871" becomes "052581871" and then
    // "1052581871".
    if (defaultSitePlanId.charAt(0) == '0') {
      defaultSitePlanId.insert(0, '1');
    }
    return defaultSitePlanId.toString();
  }

  public static String[] getItemNames(String serviceName) {
    // The named service must implement ListItems; its item names are returned as given.
    final ListItems srv =
        (ListItems) ServiceLocator.getService(serviceName,
            ListItems.class);
    return srv.getItemNames();
  }

  /**
   * Creates its own ICS object and returns the valid base template name.
   * 
   * @see #getValidBaseTemplateName(String, boolean, AssetDataManager)
   * @param templateName
   * @throws AssetAccessException
   * @return String in case of success or null in case of error
   */
  public static final String getValidBaseTemplateName(
                                                      String templateName)
      throws AssetAccessException {
    // Both are created inside the try block so that any creation failure is wrapped below.
    ICS ics = null;
    AssetDataManager assetDataManager = null;

    // Parent checking is turned on for this entry point.
    try {
      ics = Factory.newCS();
      assetDataManager = new AssetDataManagerImpl(ics);
      return getValidBaseTemplateName(templateName, true,
          assetDataManager);

    } catch (Exception e) {
      MobilityUtils.MOBILITY_LOGGER
          .error("MobilityUtils:getValidBaseTemplateName - Error while instantiating ICS Object");
      // Every exception, including an AssetAccessException from the check itself, is logged and
      // wrapped in a new AssetAccessException.
      throw new AssetAccessException(
          "MobilityUtils:getValidBaseTemplateName - Error while creating mock ICS object",
          e);
    }
  }

  /**
   * identify if the passed template name is valid (not an or group suffixed
   * template). valid template is as follows 1.template name is not suffixed
   * with any of the group suffices 2.template name suffixed with group
   * suffix(non default) but no parent templates with similar name exists.
   * 
   * @param templateName
   * @param checkParentsBaseTemplate whether the stripped name is checked again.
   * @param assetDataManager Asset data manager used for the queries.
   * @return the base template name, or null if the stripped name itself
   *         carries a group suffix.
   */
  protected static String getValidBaseTemplateName(
                                                   final String templateName,
                                                   final boolean checkParentsBaseTemplate,
                                                   final AssetDataManager assetDataManager)
      throws AssetAccessException {
    // Null input or a name without "_" is returned unchanged.
    if (null == templateName
        || templateName.lastIndexOf(TEMPLATE_SEPARATOR) == -1) {
      return templateName;
    } else {
      // The text after the last "_" is the candidate group suffix.
      final String tnameSuffix =
          templateName.substring(templateName
              .lastIndexOf(TEMPLATE_SEPARATOR) + 1);
      Condition c1 = ConditionFactory.createCondition(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX, OpTypeEnum.EQUALS, tnameSuffix);
      Condition c2 = ConditionFactory.createCondition(ATTR_DEVICEGROUP_STATUS, OpTypeEnum.NOT_EQUALS, AssetBean.Status.VOID.getCode());
      final Condition c = c1.and(c2);
      final Query query =
          new SimpleQuery(MobilityUtils.ASSETTYPE_DEVICEGROUP, null, c, Arrays.asList(new String[] { FIELD_ID }));
      query.getProperties().setIsBasicSearch(true);
      Iterable<AssetData> dataItr = assetDataManager.read(query);
      // Only a suffix owned by a non-void group is stripped; unlike getBaseTemplateName, the base
      // template does not have to exist.
      if (dataItr.iterator().hasNext()) {
        String baseTemplateName =
            templateName.substring(0, templateName
                .lastIndexOf(TEMPLATE_SEPARATOR));
        // With checking on, the stripped name is run through once more with checking off, so
        // recursion is one level deep.
        if (checkParentsBaseTemplate) {
          //identify if parent template is also valid else return null
          final String parentBaseTemplateName =
              getValidBaseTemplateName(baseTemplateName, false,
                  assetDataManager);
          // If the stripped name itself ends in a group suffix, null is returned. Example with
          // groups m and t: "Home_m" gives "Home", while "Home_t_m" strips to "Home_t", which
          // strips again to "Home", so null is returned.
          if (!(baseTemplateName
              .equalsIgnoreCase(parentBaseTemplateName))) {
            //set baseTemplateName as null for return as
            //template name would be of form
            //parent_template_group suffix where
            //parent is not valid name
            baseTemplateName = null;
          }
        }
        // Either the stripped name or null.
        return baseTemplateName;
      }
    }
    // Reached when the suffix belongs to no group.
    return templateName;
  }

  public String getVariantAttributeId(String flexAttrType,
                                      String mainAttrName, ICS ics) {
    // Instance entry point for IMobilityUtils; delegates to the static method.
    return getVariantAttrID(flexAttrType, mainAttrName, ics);
  }

  /**
   * Gets the FLEXATTR id of the device group variant of an attribute. The
   * device group suffix is taken from the d variable, or else from the Device
   * Group matching the current user agent. For a suffix other than the default
   * Device Group's, the id of the attribute named <attrname>_<deviceGroupSuffix>
   * is returned.
   * 
   * @param flexAttrType String representing the FlexParent asset type
   * @param mainAttrName String representing the name of the attribute, to which
   *            the device group variant attribute is sought.
   * @param ics ICS object
   * @return the string representing the attribute id of device group specific
   *         variant attribute.
   */
  public static String getVariantAttrID(String flexAttrType,
                                        String mainAttrName, ICS ics) {
    // Null unless a non-default suffix is found.
    String variantAttrId = null;
    // The d variable overrides device detection.
    String suffix = ics.GetVar("d");
    // Without d, the request's device must have a group, since both are dereferenced at once.
    if (suffix == null) {
      Device device = getDevice(ics);
      com.ralbevex.cs.core.mobility.device.DeviceGroup group = device.getDeviceGroup();
      suffix = group.getSuffix();
    }
    // A blank suffix yields null.
    if (Utilities.goodString(suffix)) {
      // The suffix is compared case-insensitively with the default device's group suffix; a match
      // means no variant attribute and null is returned.
      if (!(DeviceHelper.getDefaultDevice(ics).getDeviceGroup()
          .getSuffix().equalsIgnoreCase(suffix))) {
        // Example: attribute "body" with suffix "t" looks up the attribute named "body_t".
        String variantAttrName = mainAttrName + "_" + suffix;
        variantAttrId =
            AssetUtil.getFlexAttributeId(flexAttrType,
                variantAttrName, ics);
      }
    }
    return variantAttrId;
  }

  /**
   * Returns the icon URL for the Site Navigation asset.
   * 
   * @param ics ICS object.
   * @param assetId Asset ID.
   * @param assetType Asset Type.
   * @return Site Navigation icon URL.
   */
  public static String getSiteNavigationIconUrl(ICS ics, long assetId,
                                                String assetType) throws AssetAccessException {

    // Loaded only for Page assets.
    SiteNavigationAsset snAsset = null;
    String siteNavId = null;
    // Placeholder value returned when the site plan has no icon file.
    String siteNavIconUrl = "DefaultSiteNavIcon";

    // If asset type is 'Page',
    // then get the Asset for the SiteNav corresponding to site plan,
    // else, the asset type should be 'SiteNavigation'.
    if ("Page".equalsIgnoreCase(assetType)) {
      // Pages are traced up to their site plan; no site plan gives null.
      snAsset = getSiteplanForAsset(ics, assetType, assetId);
      if (null == snAsset) {
        return null;
      }

      // The _file attribute holds the icon's file name; blank means no icon was uploaded.
      if (!Utilities.goodString(snAsset
          .Get(ATTR_SITEPLAN_URLICONIMAGE + "_file"))) {
        return siteNavIconUrl;
      } else {
        siteNavId = snAsset.Get(FIELD_ID);
      }
    } else if (ASSETTYPE_SITEPLAN.equalsIgnoreCase(assetType)) {
      // A SiteNavigation asset uses its own id.
      siteNavId = String.valueOf(assetId);
    } else {
      // Any other type gives null.
      return null;
    }

    // Only the icon attribute is read.
    final AssetData siteNavData =
        getAttributesOfAsset(Long.parseLong(siteNavId),
            MobilityUtils.ASSETTYPE_SITEPLAN,
            MobilityUtils.ATTR_SITEPLAN_URLICONIMAGE);

    // The icon attribute holds a blob object whose file name decides whether a real URL is built.
    final BlobObject blobObj =
        (BlobObject) siteNavData
            .getAttributeData(
                MobilityUtils.ATTR_SITEPLAN_URLICONIMAGE)
            .getData();
    // A blob without a file name keeps the placeholder.
    if (Utilities.goodString(blobObj.getFilename())) {
      siteNavIconUrl = _getSiteNavigationIconUrl(ics, siteNavId);
    }

    return siteNavIconUrl;
  }

  private static String _getSiteNavigationIconUrl(final ICS ics,
                                                  String siteNavId) {

    // Null for a blank id.
    String blobURL = null;
    if (Utilities.goodString(siteNavId)) {
      final Map<String, String> paramMap =
          _getParameterMapForImageUrl(Long.parseLong(siteNavId));

      blobURL =
          BlobUtil.getBlobUrl(ics, ASSETTYPE_SITEPLAN,
              FIELD_ID, ATTR_SITEPLAN_URLICONIMAGE,
              siteNavId, paramMap);

      // Appended after the URL is built, as for the device image URLs.
      blobURL += "&ssbinary=true";
    }
    return blobURL;
  }

  private static Map<String, String> _getParameterMapForImageUrl(
                                     long siteNavAssetId) {
    // Same headers as the device image URL but without csblobid; the parent id has the form
    // asset-<id>:SiteNavigation.
    final Map<String, String> paramMap =
        new HashMap<String, String>();
    paramMap.put("blobheadername1", "Content-Type");
    paramMap.put("blobheadervalue1", "image/png");
    paramMap.put("satellite", "true");
    paramMap.put("blobnocache", "false");
    // Example: id 77 gives "asset-77:SiteNavigation".
    paramMap.put("parentid", new StringBuilder().append(
        "asset-").append(siteNavAssetId).append(":").append(
        ASSETTYPE_SITEPLAN).toString());
    return paramMap;
  }

  /**
   * Returns the Device Group suffices for all Device Groups.
   * 
   * @param ics ICS Object.
   * @return List of Device Group suffices.
   */
  public static List<String> getDeviceGroupSuffices(final ICS ics) {
    // Distinct suffixes of all non-void groups, active or not.
    String sql =
        "select DISTINCT " + ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX + " from "
            + MobilityUtils.ASSETTYPE_DEVICEGROUP + " where "
            + "status !='VO'";
    IList categoryNames =
        ics.SQL(MobilityUtils.ASSETTYPE_DEVICEGROUP, sql, "suffices", -1,
            true, true, new StringBuffer());
    // Stays null when the query returns nothing, so callers must handle null, not just an empty
    // list.
    List<String> suffixList = null;
    // A list is created only when rows exist.
    if (categoryNames != null && categoryNames.hasData()) {
      suffixList = new ArrayList<String>();
      // The row count is read once and rows are visited from 1.
      for (int rows = categoryNames.numRows(), i = 1; i <= rows;) {
        categoryNames.moveTo(i++);
        try {
          suffixList.add(categoryNames
              .getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX));
        } catch (NoSuchFieldException e) {
          e.printStackTrace();
        }

      }
    }
    // Null for no rows; otherwise one entry per distinct suffix.
    return suffixList;
  }

  /**
   * Returns an array of names staring with the letter passed 
   * @param words sorted array of words
   * @param firstLetter
   * @param low lowest index searched
   * @param high highest index searched
   * @return arrayOfWords
   */
  public static String[] getWordsStartingWithALetter(String[] words,
                                                           String firstLetter, int low, int high) {

    // Null for an empty array or an out-of-range window; words must be sorted by first character
    // and non-blank after trimming.
    if (words == null || words.length == 0 || low < 0
        || high >= words.length) {
      return null;
    }
    // Binary search midpoint over the current window.
    int mid = (high + low) / 2;
    // A letter outside the first letters of words[low] and words[high] cannot occur in the window,
    // so null is returned.
    if (firstLetter.compareTo(words[low].trim().substring(0, 1)) < 0
        || firstLetter
            .compareTo(words[high].trim().substring(0, 1)) > 0) {
      return null;
    }

    // String.compareTo is case-sensitive, so upper case letters sort before lower case ones.
    if (firstLetter.compareTo(words[mid].trim().substring(0, 1)) > 0) {
      return getWordsStartingWithALetter(words, firstLetter, mid + 1,
          high);
    } else if (firstLetter.compareTo(words[mid].trim().substring(0, 1)) < 0) {
      return getWordsStartingWithALetter(words, firstLetter, low,
          mid - 1);
    } else if (firstLetter.compareTo(words[mid].trim().substring(0, 1)) == 0) {
      // On a hit, the scan runs outward from mid over the whole array, not just the window.
      int i = mid;
      int j = mid;
      // Stops one before the first matching word, or at -1.
      for (; i >= 0
          && firstLetter.compareTo(words[i].trim().substring(0, 1)) == 0; i--)
        ;
      // Together with the next line this always lands on the first matching index, whether the
      // scan stopped at a non-match or at -1.
      i = (i >= 0) ? i + 1 : i;
      i = (i < 0) ? i + 1 : i;
      // j ends one past the last matching word, the exclusive end for copyOfRange.
      for (; j < words.length
          && firstLetter.compareTo(words[j].trim().substring(0, 1)) == 0; j++)
        ;
      // Example: ["apple","avocado","banana","berry","cherry"] and "b": mid 2 matches, i ends at
      // 2, j at 4, giving banana and berry.
      return Arrays.copyOfRange(words, i, j);
    } else {
      return null;
    }
  }

   /**
    * Generates a Map of String[] with key as upper case letters of alphabets
    * @param words
    * @return Map<String, String[]>
    */  
    public static Map<String, String[]> getActiveItemsMap(String[] words) {
         // Null for null or empty input.
         if(words == null || words.length == 0) return null;
         // A TreeMap keeps the letter keys sorted.
         Map<String, String[]> itemsMap = new TreeMap<String, String[]>();
         // The scan covers every character from the first word's first letter to the last word's.
         char firstActiveAlphabet = words[0].trim().charAt(0);
         char lastActiveAlphabet = words[words.length - 1].trim().charAt(0);
         String[] matchingItems = null;
         String[] existingLowerCaseNames = null;
         String[] combinedNames = null;
         // Each found run is skipped by later searches by moving the window start past it.
         int startIndex = 0;
         // Characters with no matching words simply produce null and are skipped.
         for(char i = firstActiveAlphabet; i <= lastActiveAlphabet; i++){
              // The search window begins after all runs found so far.
              matchingItems = getWordsStartingWithALetter(words, Character.toString(i), startIndex, words.length - 1);
              if((matchingItems != null) && (matchingItems.length > 0)){
                   // Keys are upper case, so lower case runs merge with upper case ones. Example:
                   // ["Apple","Berry","apricot"] gives A to ["Apple","apricot"] and B to
                   // ["Berry"].
                   if(itemsMap.containsKey(Character.toString(i).toUpperCase())){
                        existingLowerCaseNames = itemsMap.remove(Character.toString(i).toUpperCase());
                        combinedNames = new String[existingLowerCaseNames.length + matchingItems.length];
                        System.arraycopy(existingLowerCaseNames, 0, combinedNames, 0, existingLowerCaseNames.length);
                        System.arraycopy(matchingItems, 0, combinedNames, existingLowerCaseNames.length, matchingItems.length);
                        itemsMap.put(Character.toString(i).toUpperCase(), combinedNames);
                   } else {
                        itemsMap.put(Character.toString(i).toUpperCase(), matchingItems);   
                   }   
                   // Advancing by the run length keeps the next binary search clear of words
                   // already placed.
                   startIndex += matchingItems.length;
              }      
         }
         // An empty map becomes null.
         return (itemsMap.isEmpty()) ? null : itemsMap;
    }

    /**
     * Check if the asset name is unique and is not used by any other assets of the same asset type.
     * 
     * @param ics The ics object.
     * @param assetId The asset id for which uniqueness needs to be checked.
     * @param assetFieldName The name of the asset field.
     * @param assetFieldValue The field value of the asset field.
     * @param assetType The asset type.
     * @param publicationIdList List of publication ids in which to search for the duplicates.
     * @return true if another asset already uses the field value, else false.
     */
    public static boolean isDuplicateEntry(final ICS ics, final String assetId, 
                                               final String assetFieldName, final String assetFieldValue, final String assetType, final List<Long> publicationIdList) {
        // A null value cannot be compared, so it counts as not duplicate.
        if (null == assetFieldValue) {
            MOBILITY_LOGGER.warn("No value found for field " + assetFieldName + ".Won't check duplicate value for this field.");
            return false;
        }

        final FTValList aArgument = new FTValList();

        // The field name and value act as the list filter.
        aArgument.setValString(assetFieldName, assetFieldValue);

        // With publications given, each one is checked in turn until a duplicate is found.
        if (publicationIdList != null && !publicationIdList.isEmpty()) {
            boolean isDuplicate = false;
            for (final Long pubid : publicationIdList) {
                // Lists assets of the type whose field equals the value in this publication.
                final IList list = Asset.List(ics, aArgument, null, assetType, pubid, true);

                // No match in this publication moves on to the next.
                if (list == null || list.numRows() == 0) {
                    continue;
                }
                try {
                    // The id read from the result is compared with assetId; equal means the match
                    // is the asset itself, so the search continues.
                    if (!list.getValue("id")
                            .equals(assetId)) {
                        isDuplicate = true;
                        break;
                    }
                } catch (final NoSuchFieldException e) {
                    final String errmsg = "Duplicate asset Validation failed - no id available in the asset results";
                    MobilityUtils.MOBILITY_LOGGER.error(errmsg, e);
                    throw new RuntimeException(errmsg, e);
                }
            }
            return isDuplicate;

        } else {
            // Without publications the same filter runs once with no publication id.
            final IList list = Asset.List(ics, aArgument, null, assetType, null, true);

            if (list == null || list.numRows() == 0) {
                return false;
            } else {
                try {
                    // Any other id using the value makes it a duplicate.
                    if (!list.getValue("id").equals(assetId))
                        return true;
                } catch (final NoSuchFieldException e) {
                    final String errmsg = "Duplicate asset Validation failed - no id available in the asset results";
                    MobilityUtils.MOBILITY_LOGGER.error(errmsg, e);
                    throw new RuntimeException(errmsg, e);
                }
            }
            return false;

        }
    }

  /* **************************************************************************
   * Asset Related Methods
   * **************************************************************************
   */

  /**
   * Identifies and stores the state of last paste site navigation operation. 
   */
  public enum PasteSiteNavigationState {
    /**
     * SUCCESS is the only state with status code 0; only ANOTHER_PROCESS_IN_PROGRESS carries a
     * message key.
     */
    SUCCESS(0, ""),
    FAIL(1, ""),
    ANOTHER_PROCESS_IN_PROGRESS(2, "UI/UC1/JS/PasteSiteNavigationAlreadyRunning"),
    BAD_INPUT_PARAMETERS(3, ""),
    LOGGING_DEPENDENCIES_FAIL(4, "");

    /**
     * Numeric code and message key are set once through the constructor.
     */
    public int statusCode;
    public String localeMessageKey;

    private PasteSiteNavigationState(int statusCode, String localeMessageKey){
      this.statusCode = statusCode;
      this.localeMessageKey = localeMessageKey;
    }
  }

  /**
   * Column names of the Device table that have no MobilityUtils constant of their own.
   */
  public interface DeviceImageFields {
    
    public static final String ID = "id";
    public static final String MANUFACTURER       = "manufacturer";
    public static final String PIXELRATIO                 = "pixelratio";

    public static final String PORTRAIT_IMAGE            = "urlimage";
    /**
     * Blob column of the thumbnail; a blank value makes the portrait image serve as thumbnail.
     */
    public static final String THUMBNAIL_IMAGE            = "urlthumbnailimage";
  }

  /**
   * Pastes a copy of the source page and its child pages under the destination,
   * inside a transaction. A file lock on the destination keeps two paste
   * operations on the same destination from running at once.
   * 
   * @param srcAssetType
   * @param srcId
   * @param destinationAssetType
   * @param destinationId "UnplacedPages" only in case it is request for nodecode = UnPlaced
   * @return state of the paste operation
   */
  public static final PasteSiteNavigationState pasteSiteNavigation(final ICS ics, final String srcAssetType, 
                                                                   final String srcId, final String destinationAssetType,
                                                                   final String destinationId) {
    // The lock name joins type and id, for example "Page123", so only pastes to the same
    // destination are serialized.
    final String fileNameOfLock = destinationAssetType + destinationId;
    // The code treats a return of 1 as lock acquired; anything else reports another paste in
    // progress.
    final int fileLockStatus = ftFileLock.lockFileName(fileNameOfLock, true);
    if (fileLockStatus == 1) {
      try {
        // The anonymous unit can only capture final locals, so a one-element array carries its
        // result out.
        final PasteSiteNavigationState[] retValue = new PasteSiteNavigationState[1]; 
          // The paste runs as one transaction unit.
          final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
          block.add(new TransactionUnit() {
           
            // Runs when the block executes and stores the paste state for the caller.
            public void execute() throws TransactionAbortException {
              retValue[0] = _pasteSiteNavigation(ics, srcAssetType, 
                                                      srcId, destinationAssetType,
                                                      destinationId);
            }
          });
          // The stored state is returned after the block finishes.
          block.execute();
          return retValue[0];
      } catch(Exception e) {
        MobilityUtils.MOBILITY_LOGGER.error(e);
      } finally {
        // Releasing in finally frees the lock on every path, including the return above.
        ftFileLock.lockFileName(fileNameOfLock, false);
      }
      // Reached only after an exception, which has been logged.
      return PasteSiteNavigationState.FAIL;
      
    } else {
      MobilityUtils.MOBILITY_LOGGER.info("Another Paste Site Navigation is already in progress. " +
                                         "Infromation => srcAssetType: " + srcAssetType + ", srcId: " + srcId + ", destinationAssetType: " +
                                         destinationAssetType + ", destinationId: " + destinationId);
      // The lock was held by another paste; nothing is changed.
      return PasteSiteNavigationState.ANOTHER_PROCESS_IN_PROGRESS;
    }
  }
  /**
   * Copies the source page and all its child pages, rebuilds the copied tree
   * and places the copied source under the destination node (or leaves it
   * unplaced). mapOfExistingToCopiedIds maps every existing page id to the id
   * of its copy, so that each copied page can be placed under the copy of its
   * parent. Finally the destination asset is touched to log the dependencies.
   * 
   * @param srcAssetType
   * @param srcId
   * @param destinationAssetType
   * @param destinationId "UnplacedPages" only in case it is request for nodecode = UnPlaced
   * @return state of the paste operation
   */
  private static final PasteSiteNavigationState _pasteSiteNavigation(final ICS ics, final String srcAssetType, 
                                                                     final String srcId, final String destinationAssetType,
                                                                     final String destinationId) {
    // Stays SUCCESS unless input checks or dependency logging fail.
    PasteSiteNavigationState result = PasteSiteNavigationState.SUCCESS;
    // destinationAssetType is not part of this check.
    if (Utilities.goodString(srcId) && Utilities.goodString(srcAssetType) &&
        Utilities.goodString(destinationId)) {

      // The source's name is read so its copy is created with the same name.
      AssetData srcAssetData = getAttributesOfAsset(Long.parseLong(srcId), 
                                                    srcAssetType, 
                                                    "name");
      
      // The copy carries the source's name; its new id comes back in the returned asset data.
      AssetData copiedSrcAssetData = _createCopy(ics, new AssetIdImpl(srcAssetType, Long.parseLong(srcId)), 
                                                 (String) srcAssetData.getAttributeData("name").getData());
      SitePlanNode srcNode = _getSitePlanNode(ics, srcAssetType, Long.parseLong(srcId));
      SitePlanNode copiedSrcNode = _getSitePlanNode(ics, copiedSrcAssetData.getAssetId().getType(), 
                                                    copiedSrcAssetData.getAssetId().getId());
      
      // Maps each original page id to its copy's id, so copied children can find their copied
      // parents.
      Hashtable<Long, Long> mapOfExistingToCopiedIds = new Hashtable<Long, Long>();
      mapOfExistingToCopiedIds.put(Long.parseLong(srcId), copiedSrcAssetData.getAssetId().getId());
      
      // MAX_CHILDREN_PROCESSED is passed as the tree level for the listing. Each page must come
      // after its parent in the listing, since the parent's copy id is looked up in the map.
      Vector<FTValList> srcChildrenList = _getChildrenOfNode(ics, srcNode, MAX_CHILDREN_PROCESSED);
      for(final FTValList valList : srcChildrenList) {
        
        // The listing entries hold Id, AssetType and Nid values.
        final String Id = valList.getValString("Id");
        final String AssetType = valList.getValString("AssetType");
        AssetData currentAssetData = getAttributesOfAsset(Long.parseLong(Id), AssetType, "name");
        AssetData copiedAssetData = _createCopy(ics, new AssetIdImpl(AssetType, Long.parseLong(Id)), 
                                                (String) currentAssetData.getAttributeData("name").getData());
        
        mapOfExistingToCopiedIds.put(Long.parseLong(Id), copiedAssetData.getAssetId().getId());
        
        // The original node gives the parent id and the rank to copy.
        SitePlanNode currentNode = _getSitePlanNode(ics, AssetType, Long.parseLong(Id));
        // The parent node's object id is the original parent page id used as the map key.
        SitePlanNode currentParentNode = (SitePlanNode) SitePlanNode.Load(ics, currentNode.GetParentId());
        
        // The parent of the copied page is the copy of the current parent.
        Long copiedParentNodeId = mapOfExistingToCopiedIds.get(currentParentNode.GetObjectId());
        // Copied parents are looked up as Page assets.
        SitePlanNode copiedParentNode = _getSitePlanNode(ics, "Page", copiedParentNodeId);
        SitePlanNode copiedNode = _getSitePlanNode(ics, copiedAssetData.getAssetId().getType(), 
                                                   copiedAssetData.getAssetId().getId());
        
        // Setting the nodeRank for the paste operation
        copiedNode.SetNodeRank(currentNode.GetNodeRank());

        // Copied children are always placed, under the copy of their original parent.
        copiedNode.SetNodeCode("Placed");
        copiedNode.SetParent(copiedParentNode);
        // Each copied child node is saved before the next child is handled.
        copiedNode.Save(ics);
      }
      
      // Stays 0 when the destination has no children or the paste is unplaced.
      int destinationLastChildRank = 0;
      SitePlanNode destinationNode = null;
      final int noErrorsState = 0;
      int destinationSaveErrorNo = noErrorsState;
      int copiedSrcSaveErrorNo = noErrorsState;
      // unplaced pages are not kept under a destination node
      if (!"UnplacedPages".equalsIgnoreCase(destinationId)) {
        // The destination node is found from its asset type and numeric id.
        destinationNode = _getSitePlanNode(ics, destinationAssetType, Long.parseLong(destinationId));
        // Level 1 lists only direct children of the destination.
        Vector<FTValList> destinationChildrenList = _getChildrenOfNode(ics, destinationNode, 1); // level 1
        
        // The last listed child's rank is the highest, so the copy goes after it.
        if (destinationChildrenList.size() > 0) {
          // The last entry's Nid is the node id of that child.
          Long destinationLastChildNid = Long.parseLong(destinationChildrenList.get(destinationChildrenList.size() - 1).getValString("Nid"));
          SitePlanNode destinationLastChildNode = (SitePlanNode) SitePlanNode.Load(ics, destinationLastChildNid);
          destinationLastChildRank = destinationLastChildNode.GetNodeRank();
        }
        // The copied source is attached to the destination node before the destination is saved.
        copiedSrcNode.SetParent(destinationNode);
        // Clearing first makes GetErrno reflect only this save.
        ics.ClearErrno();
        destinationNode.Save(ics);
        destinationSaveErrorNo = ics.GetErrno();
      }
      // Example: destination children ranked 1, 2, 3 give rank 4; no children gives rank 1.
      copiedSrcNode.SetNodeRank(destinationLastChildRank + 1);
      // "UnplacedPages" as destination id gives node code UnPlaced; anything else Placed.
      copiedSrcNode.SetNodeCode("UnplacedPages".equalsIgnoreCase(destinationId) ? "UnPlaced" : "Placed");
      // Cleared again so the next check sees only the copied node's save.
      ics.ClearErrno();
      copiedSrcNode.Save(ics);
      copiedSrcSaveErrorNo = ics.GetErrno();
      // Touch the destination asset to log the dependencies
      if (null != destinationNode && destinationSaveErrorNo == noErrorsState && copiedSrcSaveErrorNo == noErrorsState) {
        // The destination asset is loaded from the node's oid and otype.
        IAsset destinationAsset = (IAsset) Asset.Load(ics, Long.valueOf(Long.parseLong(destinationNode.Get("oid"))), 
                                                      null, false, destinationNode.Get("otype"));
        ics.ClearErrno();
        // The touch result is stored as the error number, so a failure is read by the check below.
        ics.SetErrno(destinationAsset.touch(ics, true, true));
        // A failed touch after successful saves reports LOGGING_DEPENDENCIES_FAIL.
        if (!(noErrorsState == ics.GetErrno())) {
          result = PasteSiteNavigationState.LOGGING_DEPENDENCIES_FAIL;
        }
      }
    } else {
      // A blank source id, source type or destination id changes nothing.
      result = PasteSiteNavigationState.BAD_INPUT_PARAMETERS;
    }
    
    return result;
  }
  
  /**
   * returns the Asset Data for an asset, for the following attributes.
   * 
   * @param assetId Asset ID of the desired Asset.
   * @param assetType Asset Type of the desired Asset.
   * @param attributes The name of the desired attributes of the Asset.
   * @return Data of Asset for the desired attributes.
   */
  public static final AssetData getAttributesOfAsset(final Long assetId, final String assetType, 
                                                     final String... attributes) {
    // Only the listed attributes are read.
    final AssetDataManager adm = _getAssetDataManager();
    // Type and id together identify the asset.
    AssetId id = new AssetIdImpl(assetType, assetId);
    final List<String> attrNames = new ArrayList<String>();
    for (final String attribute : attributes)
      attrNames.add(attribute);
    // Any failure is logged and null returned.
    try {
      return adm.readAttributes(id, attrNames);
    } catch (final Exception e) {
      MOBILITY_LOGGER.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Creates and returns the Copy of the Asset.
   * 
   * @param ics ICS Object.
   * @param assetId Asset ID of the Asset which is to be copied in the newly created Asset.
   * @param copiedAssetName Name of the newly created Asset.
   * @return Asset Data of newly created Asset. 
   */
  private static final AssetData _createCopy(final ICS ics, 
                                            final AssetId assetId, 
                                            final String copiedAssetName) {
    // The copy is made through the asset service bound to this ics.
    final AssetService assetService = _getAssetService(ics);
    try {
      // A ServiceException is logged and null is returned instead of asset data.
      return assetService.copy(assetId, copiedAssetName, 
                               new MessageCollectors.SaveAssetsMessageCollector()).getAssetData();
    } catch (ServiceException e) {
      MOBILITY_LOGGER.error(e.getMessage(), e);
    }
    return null;   
  }
  
  private static final AssetService _getAssetService(final ICS ics) {
    // The services manager comes from the session of the given ics.
    final ServicesManager servicesManager =
        (ServicesManager) SessionFactory.getSession(ics).getManager(
            ServicesManager.class.getName());
    return servicesManager.getAssetService();
  }
  
  /**
   * Returns the SitePlanNodes of a particular Asset.
   * 
   * @param ics ICS Object.
   * @param assetType The Site Navigation Asset type.
   * @param assetId Asset Id of the Site Navigation Asset.
   * @return The SitePlanNode associated with this Asset.
   */
  private static final SitePlanNode _getSitePlanNode(final ICS ics, final String assetType, final Long assetId) {
    SitePlanNode spn = null;
    // Lookup lists site plan nodes for the asset; only the first row's node is loaded.
    IList spnList = SitePlanNode.Lookup(ics, assetType, assetId, null);
    // No rows gives null.
    if (null != spnList && spnList.hasData()) {
      spnList.moveTo(1);
      try {
        // A missing nid column is logged and null returned.
        spn = (SitePlanNode) SitePlanNode.Load(ics, Long.valueOf(Long.parseLong(spnList.getValue("nid"))));
      } catch (final NoSuchFieldException nsfe) {
        MOBILITY_LOGGER.error(nsfe.getMessage(), nsfe);
      }
      return spn;
    }
    return null;
  }

  /**
   * Returns the Children of a Node.
   * 
   * @param ics ICS Object.
   * @param node The parent node whose children are desired.
   * @param treeLevel Level of the children in the tree.
   * @return Vector of Children.
   */
  private static final Vector<FTValList> _getChildrenOfNode(final ICS ics, SitePlanNode node, int treeLevel) {
    // Filled in place by ListPages.
    Vector<FTValList> placedPageList = new Vector<FTValList>();
    // Lists Page children down to the given tree level into the vector.
    node.ListPages(ics, placedPageList, null, treeLevel, "Page");
    return placedPageList;
  }

  /**
   * Encodes the String containing "'" to "&#39;"
   *
   * @param strToEncode String to be encoded
   * @return encoded String.
   */

  public static final String encodeCharAsHTML(String strToEncode) {
    // Row 0 holds the strings to find and row 1 their replacements, matched by index.
    String[][] charTobeReplacedArr ={ {"'"},
        {"&#39;"}
    };
    // replaceAll treats the target as a regex, but an apostrophe has no special meaning; "it's"
    // becomes "it&#39;s". A null input throws NullPointerException.
    for(int i=0; i<charTobeReplacedArr[0].length; i++){
      strToEncode =strToEncode.replaceAll(charTobeReplacedArr[0][i], charTobeReplacedArr[1][i]);
    }
    return strToEncode;
  }

}
