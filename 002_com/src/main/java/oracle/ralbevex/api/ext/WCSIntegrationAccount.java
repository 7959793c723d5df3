/*
 * Maps the WCS_IntegrationAccounts table through BaseTable. The first construction checks the
 * SystemInfo catalog and, if the table is missing, sends a createtable command through the catalog
 * manager. The existence result is cached in a static field shared by all instances, so later
 * constructions skip both the check and the creation. Reads go through prepared statements against
 * the table and return either every row or the rows with a given integer type.
 */
package oracle.ralbevex.api.ext;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;
import java.util.Collections;
import oracle.fatwire.api.ext.ConfigConstants;

public class WCSIntegrationAccount  extends BaseTable {

    public static final String INTEGRATIONTABLENAME = "WCS_IntegrationAccounts";
    public static final String idField = "id";
    public static final String nameField = "name";
    public static final String typeField = "type";
    public static final String classField = "configclass";
    public static final String propertiesField = "properties";
    /**
     * Null until the first constructor call; after that it holds whether the table existed at that
     * moment, and createTbl reads it to decide whether to install.
     */
    private static volatile Boolean tbleExist = null;

    public WCSIntegrationAccount(ICS ics) {
        super(ics, INTEGRATIONTABLENAME);
        // Only the first construction runs the check and the creation; a creation failure is
        // logged rather than thrown, so the object is still built.
        if(tbleExist == null) {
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
    public static String getNameIdColumn() {return nameField;}
    public static String getTypeColumn() {
        return typeField;
    }
    public static String getConfigColumn() {return classField;}
    public static String getPropColumn(){return propertiesField;}

    @Override
    protected void createTbl() throws Exception {
        // Reads the cached flag instead of querying again, so the constructor must have set it
        // before this runs.
        boolean tableExists = tbleExist;
        if(!tableExists) {
            install("TableEditor");
        }
    }

    @Override
    protected void deleteTbl() throws Exception {
        boolean tableExists = isTableExist();
        if(tableExists) {
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "deletetable");
            lst.setValString("tablename", getTableName());
            callCatalogManager(lst);
        }
    }

    @Override
    protected boolean isTableExist() {
        boolean ret = false;
        // Any SystemInfo row whose tblname equals this table's name counts as existing; a null or
        // empty result means the table is absent.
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
     * Builds a createtable command for the catalog manager; acllist names the ACLs granted on the
     * table. Column types come from the cc.varchar and cc.null properties, so if cc.varchar is
     * VARCHAR the name column becomes VARCHAR(64) NOT NULL.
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

        final String nameType = varcharValue + "(64)";

        final String configType =   varcharValue + "(255)";
        final String versionType = "INTEGER";
        final String propType = varcharValue + "(4000)";



        // Columns are sent as colnameN/colvalueN pairs numbered from 0; properties is the only
        // column that may hold null.
        list.setValString("colname0", WCSIntegrationAccount.nameField);
        list.setValString("colvalue0", nameType + notNullDescriptor);

        list.setValString("colname1", WCSIntegrationAccount.typeField);
        list.setValString("colvalue1", versionType+ notNullDescriptor);


        list.setValString("colname2", WCSIntegrationAccount.classField);
        list.setValString("colvalue2", configType+ notNullDescriptor);

        list.setValString("colname3", WCSIntegrationAccount.propertiesField);
        list.setValString("colvalue3", propType + nullDescriptor);

        this.callCatalogManager(list);
    }

    /**
     * Unlike deleteTbl, this sends deletetable without first checking that the table exists.
     */
    @Override
    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        this.callCatalogManager(list);
    }

    /**
     * Returns every row, with no filter or ordering.
     */
    public IList getAllIntegrationAccounts() {
        String query = "SELECT * FROM " + this.getTableName();
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        return querySQL(stmt, null, true);
    }

    public IList getIntegrationAccountByType(int type) {
        String query  ="SELECT * FROM "+ this.getTableName()+
                " WHERE " + WCSIntegrationAccount.typeField + "=? ";
        PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), WCSIntegrationAccount.typeField);
        StatementParam param = stmt.newParam();
        // The type is bound as a long against the INTEGER type column.
        param.setLong(0, type);
        return  querySQL(stmt, param, true);
    }

}
