/*
 * Maps the WCS_Integrations table, which holds one row per integration configuration, and wraps
 * its creation, writes and lookups. The first construction checks SystemInfo and creates the table
 * if it is missing, caching the result in a static flag shared by all instances. Writes build
 * addrow or updaterow FTValList commands from an AccountBean and hand them to the catalog manager.
 * Removal is soft: the status column is set to DISABLED, and most lookups exclude such rows, while
 * the instance and pub-id lookups keep only rows whose status is exactly 1.
 */
package oracle.ralbevex.api.ext;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import oracle.fatwire.api.ext.AccountBean;
import oracle.fatwire.api.ext.ConfigConstants;

public class WCSIntegrations extends BaseTable {
    public static final String INTEGRATIONTABLENAME = "WCS_Integrations";
    public static final String idField = "id";
    public static final String nameField = "name";
    public static final String typeField = "type";
    public static final String statusField = "status";
    public static final String instanceField = "extinstanceid";
    public static final String sitesField = "sites";
    public static final String classField = "classname";
    public static final String createdDateField = "created";
    public static final String updatedDateField = "updated";
    public static final String createdbyField = "createdby";
    public static final String propertiesField = "properties";


    /**
     * Values stored in the status column; some queries compare against these constants, others
     * against the literal 1.
     */
    public static final Integer ENABLED = 1;
    public static final Integer DISABLED = 0;

    /**
     * Null until the first constructor call; then holds whether the table existed, and createTbl
     * reads it to decide whether to install.
     */
    private static volatile Boolean tbleExist = null;

    public WCSIntegrations(final ICS ics) {
        super(ics, INTEGRATIONTABLENAME);
        // Only the first construction runs the check and the creation; a failure is logged, not
        // thrown.
        if (tbleExist == null) {
            tbleExist = isTableExist();
            try {
                createTbl();
            } catch (Exception e) {
                ConfigConstants.int_log.error(" Error creating the table "+INTEGRATIONTABLENAME,e);
            }
        }
    }

    public static String getIDColumn() {
        return idField;
    }

    public static String getNameIdColumn() {
        return nameField;
    }

    public static String getTypeColumn() {
        return typeField;
    }

    public static String getStatusColumn() {
        return statusField;
    }

    public static String getInstanceColumn() {
        return instanceField;
    }
    public static String getCreatedDateColumn() {
        return createdDateField;
    }
    public static String getUpdatedDateColumn() {
        return updatedDateField;
    }

    public static String getConfigColumn() {
        return classField;
    }

    public static String getSitesColumn() {
        return sitesField;
    }

    public static String getPropColumn() {
        return propertiesField;
    }

    public static String getCreatedColumn(){
        return createdbyField;
    }

    @Override
    protected void createTbl() throws Exception {
        boolean tableExists = tbleExist;
        if(!tableExists) {
            // Grants the new table to the Browser, Visitor and xceleditor ACLs.
            install("Browser,Visitor,xceleditor");
        }
    }

    @Override
    protected void deleteTbl() throws Exception {
        // Sends deletetable only when the SystemInfo check finds the table; deinstall sends it
        // unconditionally.
        boolean tableExists = isTableExist();
        if(tableExists){
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "deletetable");
            lst.setValString("tablename", getTableName());
            callCatalogManager(lst);
        }
    }

    @Override
    protected boolean isTableExist() {
        boolean ret = false;
        // Any SystemInfo row with this table's name counts as existing; a null or empty result
        // means absent.
        String tableExistSQL = "SELECT * from SystemInfo  where tblname='"+getTableName()+"'";
        PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList("SystemInfo"));
        StatementParam param = stmt.newParam();
        IList result = getICS().SQL(stmt,param,false);
        if(null != result && result.hasData()){
            ret = true;
        }
        return ret;
    }


    /**
     * Creates ten named columns as colnameN/colvalueN pairs numbered from 0; instance and
     * properties are the only ones that may hold null. Date columns take their type from the
     * cc.datetime property, and string columns take cc.varchar with a fixed length.
     */
    public void install(final String acllist) throws AssetException {
        FTValList list = new FTValList();
        final String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        final String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");

        XcelProperties.getProperty(getICS(), "cc.primary");

        final String nullDescriptor = " " + nullValue;
        final String notNullDescriptor = " NOT NULL";

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", acllist);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        final String idType = "BIGINT";
        final String typeType = varcharValue + "(32)";
        final String nameType = varcharValue + "(64)";
        final String sitesType =   varcharValue + "(500)";
        final String createdByType = varcharValue + "(64)";
        final String configType =   varcharValue + "(255)";
        final String versionType = "INTEGER";
        final String propType = varcharValue + "(4000)";



        list.setValString("colname0", WCSIntegrations.nameField);
        list.setValString("colvalue0", nameType + notNullDescriptor);

        list.setValString("colname1", WCSIntegrations.typeField);
        // Both type and status are INTEGER NOT NULL.
        list.setValString("colvalue1", versionType+ notNullDescriptor);

        list.setValString("colname2", WCSIntegrations.statusField);
        list.setValString("colvalue2", versionType + notNullDescriptor);

        list.setValString("colname3", WCSIntegrations.instanceField);
        list.setValString("colvalue3", nameType + nullDescriptor);

        list.setValString("colname4", WCSIntegrations.createdDateField);
        list.setValString("colvalue4", XcelProperties.getProperty(getICS(), "cc.datetime")+ notNullDescriptor);

        list.setValString("colname5", WCSIntegrations.updatedDateField);
        list.setValString("colvalue5", XcelProperties.getProperty(getICS(), "cc.datetime")+ notNullDescriptor);

        list.setValString("colname6", WCSIntegrations.sitesField);
        list.setValString("colvalue6", sitesType + notNullDescriptor);

        list.setValString("colname7", WCSIntegrations.classField);
        list.setValString("colvalue7", configType+ notNullDescriptor);

        list.setValString("colname8", WCSIntegrations.createdbyField);
        list.setValString("colvalue8", createdByType + notNullDescriptor);

        list.setValString("colname9", WCSIntegrations.propertiesField);
        list.setValString("colvalue9", propType + nullDescriptor);


        this.callCatalogManager(list);
    }

    @Override
    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        this.callCatalogManager(list);
    }

    /**
     * Method to store the configuration into WCS_Integrations table
     *
     * @param bean: Instance of AccountBean
     * @throws AssetException
     */
    public void store(final AccountBean bean) throws AssetException {
        // A positive bean id makes this an update of that row; an id of zero or below adds a new
        // row.
        final FTValList list = new FTValList();
        if (bean.getId() > 0L) {
            list.setValString(
                    "ftcmd",
                    "updaterow");
            list.setValString(getIDColumn(), String.valueOf(bean.getId()));
        } else {
            list.setValString("ftcmd", "addrow");
        }
        list.setValString("tablename", getTableName());
        list.setValString(getNameIdColumn(), bean.getName());
        list.setValString(getTypeColumn(), String.valueOf(bean.getType()));
        list.setValString(getStatusColumn(), String.valueOf(bean.getEnabled()));
        // Instance, sites, creator and class name are left out of the command when blank or null.
        if (Utilities.goodString(bean.getExtInstanceId())) {
            list.setValString(getInstanceColumn(), bean.getExtInstanceId());
        }
        if (Utilities.goodString(bean.getSites())) {
            list.setValString(getSitesColumn(), bean.getSites());
        }
        if (Utilities.goodString(bean.getCreatedby())) {
            list.setValString(getCreatedColumn(), bean.getCreatedby());
        }
        if (Utilities.goodString(bean.getClassname())) {
            list.setValString(getConfigColumn(), bean.getClassname());
        }
        // Properties are always sent, even when the bean holds none.
        list.setValString(getPropColumn(), bean.getProps());
        // An existing creation time is kept; a bean without one gets the current time, formatted
        // as a JDBC date string.
        if(bean.getCreated() == null) {
            String now = Util.formatJdbcDate(new Date());
            list.setValString(getCreatedDateColumn(), now);
        } else {
            String now = Util.formatJdbcDate(bean.getCreated());
            list.setValString(getCreatedDateColumn(), now);
        }
        // The updated column always gets the current time, on both add and update.
        String now = Util.formatJdbcDate(new Date());
        list.setValString(updatedDateField, now);

        callCatalogManager(list);
    }


    /**
     * Method to add new Configurations
     *
     * @param configurationBean configuration to add
     * @param properties serialized properties of the configuration
     * @return id of the new row
     */
    public Long addNewIntegration(AccountBean configurationBean, String properties) throws AssetException {

        // Always inserts an enabled row whose created and updated columns hold the same moment.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());
        list.setValString(getNameIdColumn(), configurationBean.getName());
        list.setValInt(getTypeColumn(), configurationBean.getType());
        list.setValString(getInstanceColumn(), configurationBean.getExtInstanceId());
        list.setValString(getConfigColumn(), configurationBean.getClassname());
        list.setValString(getPropColumn(), properties);
        list.setValString(getSitesColumn(), configurationBean.getSites());
        list.setValInt(getStatusColumn(), ENABLED);
        list.setValString(getCreatedColumn(), configurationBean.getCreatedby());
        String dateStr = Util.formatJdbcDate(new Date());
        list.setValString(getCreatedDateColumn(), dateStr);
        list.setValString(getUpdatedDateColumn(), dateStr);

        callCatalogManager(list);

        // The new id is read from the newid variable left on ICS by the catalog call; Long.valueOf
        // throws NumberFormatException if that variable is absent or not numeric.
        return Long.valueOf(getICS().GetVar("newid"));
    }


    public void updateIntegration(AccountBean configurationBean, String properties) throws AssetException {
        // Changes only type, instance, class name, properties, sites and updated for the row with
        // the bean's id; name, status, creator and created are not sent.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "updaterow");
        list.setValString(getIDColumn(), Long.toString(configurationBean.getId()));
        list.setValString("tablename", getTableName());
        list.setValInt(getTypeColumn(), configurationBean.getType());
        list.setValString(getInstanceColumn(), configurationBean.getExtInstanceId());
        list.setValString(getConfigColumn(), configurationBean.getClassname());
        list.setValString(getPropColumn(), properties);
        list.setValString(getSitesColumn(), configurationBean.getSites());
        list.setValString(getUpdatedDateColumn(), Util.formatJdbcDate(new Date()));
        callCatalogManager(list);
    }

    public void deleteIntegration(Long id) throws AssetException {
        // Soft delete: status becomes DISABLED and the name is overwritten with the id text, so
        // for id 42 the name becomes "42" and getConfigByTypeAndName no longer finds the row under
        // its old name.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "updaterow");
        list.setValString(getIDColumn(), Long.toString(id));
        list.setValString("tablename", getTableName());
        list.setValInt(getStatusColumn(), DISABLED);
        list.setValString(getNameIdColumn(), String.valueOf(id));
        list.setValString(getUpdatedDateColumn(), Util.formatJdbcDate(new Date()));
        callCatalogManager(list);
    }

    /**
     * Returns the row with that id unless it is disabled; DISABLED is concatenated into the SQL,
     * which yields status!=0.
     */
    public IList getExternalConfigById(Long configId) {
        String query  ="SELECT * FROM "+this.getTableName()+
                " WHERE " + idField + "=? AND "+
                statusField+"!="+DISABLED;
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), idField);
        StatementParam param = stmt.newParam();
        param.setLong(0, configId);
        return querySQL(stmt, param, true);
    }

    /**
     * With no pubId, every non-disabled row of the type matches. With a pubId, sites must contain
     * it as a substring or equal '0'; for example, pubId 12 matches sites '5,12'.
     */
    public IList getConfigByTypeAndPubId(int type, String pubId) {
        String orderByClause = " ORDER BY name";
        String query  ="SELECT * FROM "+this.getTableName()+
                " WHERE " + typeField + "=? AND "+
                statusField+"!="+DISABLED;
        if (Utilities.goodString(pubId)){
            query += " AND ("+sitesField+" LIKE ? OR "+sitesField+" = '0')";
        }
        query += orderByClause;
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), typeField);
        StatementParam param = stmt.newParam();
        param.setInt(0, type);
        // The second placeholder and its binding are added under the same condition, so the
        // parameter count always fits the SQL.
        if (Utilities.goodString(pubId)){
            stmt.setElement(1, this.getTableName(), sitesField);
            param.setString(1, "%"+pubId+"%");
        }
        return querySQL(stmt, param, true);
    }

    /**
     * The name match ignores case because both sides are upper-cased.
     */
    public IList getConfigByTypeAndName(int type, String name){
        String query  ="SELECT * FROM "+this.getTableName()+
                " WHERE " + typeField + "=? AND "+
                statusField+"!="+DISABLED+
                " AND UPPER(" + nameField + ")=UPPER(?)";
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), typeField);
        stmt.setElement(1, this.getTableName(), nameField);
        StatementParam param = stmt.newParam();
        param.setInt(0, type);
        param.setString(1, name);
        return querySQL(stmt, param, true);
    }

    /**
     * All non-disabled rows, sorted by type and then by name.
     */
    public IList getAllExternalConfig() {
        String orderByClause = " ORDER BY type,name";
        String query  ="SELECT * FROM "+this.getTableName()+
                " WHERE " + statusField+" !="+DISABLED+orderByClause;

        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        StatementParam param = stmt.newParam();

        return querySQL(stmt, param, true);
    }

    /**
     * Only rows whose status is exactly 1 are returned, unlike the lookups that exclude only
     * status 0.
     */
    public IList getConfigurationByExtInstanceId(String extInstanceId) {
        String query  ="SELECT * FROM "+this.getTableName()+
                " WHERE " + instanceField + "=? AND "+
                statusField+"=1 ";
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), instanceField);
        StatementParam param = stmt.newParam();
        param.setString(0, extInstanceId);
        return querySQL(stmt, param, true);
    }

    /**
     * Matches rows whose sites contains pubId as a substring or is null, and whose status is 1.
     */
    public IList getConfigurationByPubId(String pubId) throws NoSuchFieldException {
        String query  ="SELECT * FROM "+this.getTableName()+ " WHERE ("+
                sitesField+" LIKE ? OR "+sitesField+" is NULL) AND "+
                statusField+"=1";
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), sitesField);
        StatementParam param = stmt.newParam();
        param.setString(0, "%"+pubId+"%");
        return querySQL(stmt, param, true);

    }
}
