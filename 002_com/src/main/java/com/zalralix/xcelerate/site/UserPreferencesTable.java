/*
 * Stores per-user name/value preferences in one table, where a row with a site id applies to that
 * site and a row with a null site id is global. install and deinstall create and drop the table
 * through the catalog manager. Writes go either through catalog manager commands or through
 * prepared SQL followed by a catalog flush, and reads use prepared selects. addUserPreference is
 * the upsert entry point: it calls preferenceExist first, then chooses an insert or one of two
 * updates depending on whether the site id is null. The static SQL strings are shared by all
 * instances and are filled in by the constructor.
 */
package com.zalralix.xcelerate.site;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Database table holding user preferences, either global (null siteid)
 * or for a specific site.
 */
public class UserPreferencesTable extends BaseTable 
{
    /**
     * Catalog table name handed to BaseTable; the methods use getTableName(), but the static SQL
     * strings spell the name out literally, so a rename has to change both.
     */
    private static final String TABLENAME = "SystemUserPreferences";
    private static final String owneridField = "userid";
    private static final String siteField = "siteid";
    private static final String nameField = "name";
    private static final String valueField = "value";
    /**
     * These are static yet assigned in the constructor: they stay null until the first instance is
     * created, and every new instance rewrites them with the same text.
     */
    protected static String removeSQL;
    protected static String updateSQL;
    protected static String updateSQLNULL;
    protected static String removeUserPreferenceSQL;

    /**
     * 
     * @param ics
     */
    public UserPreferencesTable(ICS ics)
    {
        super(ics, TABLENAME);
        // There are separate statements for a given and a null site id because in SQL 'siteid = ?'
        // never matches a NULL column; the null case needs 'siteid is null' and has one parameter
        // fewer.
        updateSQL = "update SystemUserPreferences"
        + " set value = ? where userid = ? and siteid = ?"
        + " and name = ?";
        updateSQLNULL = "update SystemUserPreferences"
        + " set value = ? where userid = ? and siteid is null"
        + " and name = ?";
        // Deletes one site-specific preference, with userid, name and siteid in that parameter
        // order, which _removeUserPrefenceSQ binds at indices 0, 1 and 2.
        removeUserPreferenceSQL = "delete from SystemUserPreferences where"
        + " userid = ? and name = ? and siteid = ?  ";
        removeSQL = "delete from SystemUserPreferences where"
            + " userid = ?";
    }

    /**
     * 
     * @throws AssetException
     */
    public void install() throws AssetException 
    {
        // Columns are passed as numbered colnameN/colvalueN pairs, and each column type is built
        // from the configured cc.varchar property plus a length.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        list.setValString("colname0", owneridField);
        list.setValString("colvalue0", varcharValue + "(240) NOT NULL");
        list.setValString("colname1", siteField);
        list.setValString("colvalue1", varcharValue + "(255)"); //NULLABLE: NULL SITE MEANS A GLOBAL USER PREFERENCE
        list.setValString("colname2",  nameField);
        list.setValString("colvalue2", varcharValue + "(240) NOT NULL");
        list.setValString("colname3",  valueField);
        list.setValString("colvalue3", varcharValue + "(2000)");
        callCatalogManager(list);
    }

    /**
     * 
     * @throws AssetException
     */
    public void deinstall() throws AssetException 
    {
        // Drops the table through the catalog manager's deletetable command, which removes every
        // stored preference.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @param value
     * @throws AssetException
     */
    private void _addUserPrefrence(String userid, String siteid, String name, String value) throws AssetException
    {
        // Inserts one row with the addrow command and does not look for an existing row; its only
        // caller, addUserPreference, runs preferenceExist first.
        FTValList lst = new FTValList();
        lst.setValString("ftcmd", "addrow");
        lst.setValString("tablename", getTableName());
        lst.setValString(owneridField, userid);
        lst.setValString(siteField,  siteid);
        lst.setValString(nameField, name);
        lst.setValString(valueField, value);
        callCatalogManager(lst);
    }

    /**
     *
     * @param userid
     * @param siteid
     * @param name
     * @param value
     * @throws AssetException
     */
    public void updateUserPrefence(String userid, String siteid, String name, String value) throws AssetException
    {
        // Builds an updaterow command whose table keys are the owner, site and name fields, with
        // the new value set under the value column name.
        FTValList list = new FTValList();
        list.put("ftcmd", "updaterow");
        list.put("tablename", getTableName());
        list.put("tablekey", owneridField);
        list.put("tablekeyvalue", userid);
        list.put("tablekey", siteField);
        list.put("tablekeyvalue", siteid);
        list.put("tablekey", nameField);
        list.put("tablekeyvalue", name);
        list.setValString(valueField, value);
        callCatalogManager(list);
    }

    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @param value
     * @throws AssetException
     */
    public void _updateUserPrefenceSQ(String userid, String siteid, String name, String value) throws AssetException
    {
        // Each ? is described by index with setElement and given its value at the same index in
        // the StatementParam, so index 0 is the new value and 1 to 3 are the where-clause keys;
        // reordering the SQL means renumbering both.
        String tableName = this.getTableName();
        PreparedStmt stmt = new PreparedStmt(updateSQL, Collections.singletonList(tableName));
        stmt.setElement(0, tableName, valueField);
        stmt.setElement(1, tableName, owneridField);
        stmt.setElement(2, tableName, siteField);
        stmt.setElement(3, tableName, nameField );
        StatementParam param = stmt.newParam();
        param.setString(0, value);
        param.setString(1, userid);
        param.setString(2, siteid);
        param.setString(3, name);
        // The write bypasses the catalog manager, so FlushCatalog then discards results ICS holds
        // for this table, and later cached reads through querySQL see the new value.
        this.getICS().SQL(stmt, param, true);
        this.getICS().FlushCatalog(tableName);
    }
    
    /**
     * 
     * @param userid
     * @param name
     * @param value
     * @throws AssetException
     */
    public void _updateUserPrefenceSQNULL(String userid, String name, String value) throws AssetException
    {
        // Null-site variant: with 'siteid is null' in the SQL only three parameters remain, the
        // value, userid and name at indices 0 to 2.
        String tableName = this.getTableName();
        PreparedStmt stmt = new PreparedStmt(updateSQLNULL, Collections.singletonList(tableName));
        stmt.setElement(0, tableName, valueField);
        stmt.setElement(1, tableName, owneridField);
        stmt.setElement(2, tableName, nameField );
        StatementParam param = stmt.newParam();
        param.setString(0, value);
        param.setString(1, userid);
        param.setString(2, name);
        this.getICS().SQL(stmt, param, true);
        this.getICS().FlushCatalog(tableName);
    }


    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @throws AssetException
     */
    public void _removeUserPrefenceSQ(String userid, String siteid, String name) throws AssetException
    {
        // There are three cases. When siteid and name are both null, every row of the user is
        // deleted through removeSQL, which takes one parameter. A null siteid with a name deletes
        // only the global preference of that name. Otherwise the site-specific row is deleted.
        // Example: (u1, null, theme) binds u1 and theme to 'userid= ? and name = ? and siteid is
        // null'.
        boolean removeAll = (siteid == null && name == null);
        String removeOneSQL = removeUserPreferenceSQL;
        if (!removeAll && siteid == null)
        {
            removeOneSQL = "delete from " + this.getTableName() + 
                                      " where userid= ? and name = ? and siteid is null";
        }
        
        // Parameter indices follow the chosen SQL: index 0 is always userid, index 1 the name, and
        // index 2 the site id, which is bound only when a site id is given.
        PreparedStmt stmt = new PreparedStmt(removeAll ? removeSQL : removeOneSQL, 
                Collections.singletonList(this.getTableName()));
        stmt.setElement(0, this.getTableName(), UserPreferencesTable.owneridField);
        if (!removeAll)
        {
            stmt.setElement(1, this.getTableName(), UserPreferencesTable.nameField);
            if (siteid != null)
                stmt.setElement(2, this.getTableName(), UserPreferencesTable.siteField);
        }
        StatementParam param = stmt.newParam();
        param.setString(0, userid);
        if (!removeAll)
        {
            param.setString(1, name);
            if (siteid != null)
                param.setString(2, siteid);
        }
        this.getICS().SQL(stmt, param, true);
        this.getICS().FlushCatalog(this.getTableName());
    }

    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @return
     * @throws AssetException
     */
    public String getUserPreference(String userid, String siteid, String name) throws AssetException
    {
        // The SQL and the number of bound parameters depend on the site id: three when it is
        // given, two when it is null, because a null site is matched with 'is null' rather than
        // with a parameter.
        String sql = null, value = " ";
        if (siteid != null)
            sql = "select " + UserPreferencesTable.valueField + " from " + this.getTableName() + " where " + UserPreferencesTable.owneridField + " = ?" +
                  " and " + UserPreferencesTable.siteField + " = ? and " + UserPreferencesTable.nameField + " = ? ";
        else
            sql = "select " + UserPreferencesTable.valueField + " from " + this.getTableName() + " where " + UserPreferencesTable.owneridField + " = ?" +
                  " and " + UserPreferencesTable.siteField + " is null and " + UserPreferencesTable.nameField + " = ?";
        
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(this.getTableName()));
        ps.setElement(0, this.getTableName(), UserPreferencesTable.owneridField);
        StatementParam param = ps.newParam();
        param.setString(0, userid);
        if (siteid != null)
        {
            ps.setElement(1, this.getTableName(), UserPreferencesTable.siteField);
            ps.setElement(2, this.getTableName(), UserPreferencesTable.nameField);
            param.setString(1, siteid);
            param.setString(2, name);
        }
        else
        {
            ps.setElement(1, this.getTableName(), UserPreferencesTable.nameField);
            param.setString(1, name);
        }
        
        IList x = this.querySQL(ps, param, true);
        // No matching row (no list) yields null, so a caller can tell a missing preference from a
        // stored one.
        if (x == null || !x.hasData())
            return null; 
        else 
        {
        	try
        	{
	            // Rows are addressed from 1, so loop index i reads row i+1; when several rows
	            // match, the value of the last row read is returned.
	            for (int i = 0; i < x.numRows(); i++)
	            {
	                x.moveToRow(3, 1 + i);
	                value = x.getValue(UserPreferencesTable.valueField);
	            }
	            return value;
        	} 
        	catch (NoSuchFieldException ex) 
        	{
        		// The ICS error number is set before throwing, so code that checks the ICS errno
        		// sees the failure as well as the exception.
        		getICS().SetErrno(-13000);
        		throw new AssetException("Failed to read User Data Preference userid  " + userid, ex);
        	}
        }      
    }    
        
    /**
     * 
     * @param userid
     * @param siteid
     * @return
     * @throws AssetException
     */
    private Map<String,String> _getAllUserPreferences(String userid, String siteid) throws AssetException
    {
        // With a site id the query returns both that site's rows and the global rows with a null
        // site; without one it returns only global rows. Results are keyed by preference name.
        // When a name exists both globally and for the site, the row read later overwrites the
        // earlier one, and the query sets no order.
        Map<String,String> prefs = new HashMap<String,String>();
        String sql = null;
        if (siteid != null)
            sql = "select " + UserPreferencesTable.nameField + ", value from " + this.getTableName() + 
                  " where " + UserPreferencesTable.owneridField + " = ? and ("+
                  " " + UserPreferencesTable.siteField + " = ? or " + UserPreferencesTable.siteField + " is null ) ";
        else
            sql = "select " + UserPreferencesTable.nameField + ",value from " + this.getTableName() + 
            " where " + UserPreferencesTable.owneridField + " = ? and "+
            UserPreferencesTable.siteField + " is null ";
                  
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(this.getTableName()));
        ps.setElement(0, this.getTableName(), UserPreferencesTable.owneridField);
        StatementParam param = ps.newParam();
        param.setString(0, userid);
        if (siteid != null)
        {
            ps.setElement(1, this.getTableName(), UserPreferencesTable.siteField);
            param.setString(1, siteid);
        }
        
        IList x = this.querySQL(ps, param, true);
        if (x == null || !x.hasData())
            return prefs; //ALWAYS RETURN AN EMPTY MAP

        try
        {
            for (int i = 0; i < x.numRows(); i++)
            {
                x.moveToRow(3, 1 + i);
                // A duplicate name collapses into one entry because put keeps the value of the
                // last row read.
                prefs.put(x.getValue(UserPreferencesTable.nameField), x.getValue(UserPreferencesTable.valueField));
            }
            return prefs;
        }
        catch (NoSuchFieldException e) 
        {
            getICS().SetErrno(-13000);
            throw new AssetException("Failed to read User Data Preferences userid  " + userid, e);
        }
    }
    
    /**
     * 
     * @param userid
     * @param siteid
     * @return
     * @throws AssetException
     */
    public Map<String,String> listAllGlobalOrSiteUserPreferences(String userid, String siteid) throws AssetException
    {
        // Unlike _getAllUserPreferences, a given site id selects only that site's rows, with no
        // global rows mixed in; a null site id selects only the global rows.
        Map<String,String> prefs = new HashMap<String,String>();
        String sql = null;
        if (siteid != null)
            sql = "select " + UserPreferencesTable.nameField + ", value from " + this.getTableName() + 
                  " where " + UserPreferencesTable.owneridField + " = ? and ("+
                  " " + UserPreferencesTable.siteField + " = ? ) ";
        else
            sql = "select " + UserPreferencesTable.nameField + ",value from " + this.getTableName() + 
            " where " + UserPreferencesTable.owneridField + " = ? and "+
            UserPreferencesTable.siteField + " is null ";
                  
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(this.getTableName()));
        ps.setElement(0, this.getTableName(), UserPreferencesTable.owneridField);
        StatementParam param = ps.newParam();
        param.setString(0, userid);
        if (siteid != null)
        {
            ps.setElement(1, this.getTableName(), UserPreferencesTable.siteField);
            param.setString(1, siteid);
        }
        
        IList x = this.querySQL(ps, param, true);
        if (x == null || !x.hasData())
            return prefs; //ALWAYS RETURN AN EMPTY MAP

        try
        {
            for (int i = 0; i < x.numRows(); i++)
            {
                x.moveToRow(3, 1 + i);
                prefs.put(x.getValue(UserPreferencesTable.nameField), x.getValue(UserPreferencesTable.valueField));
            }
            return prefs;
        }
        catch (NoSuchFieldException e) 
        {
            getICS().SetErrno(-13000);
            throw new AssetException("Failed to read User Data Preferences userid  " + userid, e);
        }
    }

    /**
     * Public entry for the merged view of site rows plus global rows, as built by
     * _getAllUserPreferences.
     */
    public Map<String,String> getAllUserPreferences(String userid, String siteid) throws AssetException
    {
        return _getAllUserPreferences(userid, siteid);
    }    
    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @return
     */
    public boolean preferenceExist(String userid, String siteid, String name)
    {
        // The where clause is picked from the four combinations of null and non-null site id and
        // name; a null name turns the check into whether the user has any preference for that
        // site, or any global one when siteid is also null.
        String baseSql = "select " + UserPreferencesTable.valueField + " from " + this.getTableName() + " where " + UserPreferencesTable.owneridField + " = ?";
        String whereClause = null;
        if (siteid != null)
            whereClause = name != null ? (" and " + UserPreferencesTable.siteField + " = ? and " + UserPreferencesTable.nameField + " = ?") : 
                                         (" and " + UserPreferencesTable.siteField + " = ?");
        else
            whereClause = name != null ? (" and " + UserPreferencesTable.siteField + " is null and " + UserPreferencesTable.nameField + " = ?") : 
                                         (" and " + UserPreferencesTable.siteField + " is null");

        String sql = baseSql + whereClause;
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(this.getTableName()));
        ps.setElement(0, this.getTableName(), UserPreferencesTable.owneridField);
        StatementParam param = ps.newParam();
        param.setString(0, userid);

        if (siteid != null)
        {
            ps.setElement(1, this.getTableName(), UserPreferencesTable.siteField);
            if (name != null)
                ps.setElement(2, this.getTableName(), UserPreferencesTable.nameField);
            
            param.setString(1, siteid);
            param.setString(2, name);
        }
        else if (name != null)
        {
            ps.setElement(1, this.getTableName(), UserPreferencesTable.nameField);
            param.setString(1, name);
        }
        
        // True when at least one row matches (no row gives no list); the selected value itself
        // is not read.
        IList x = this.querySQL(ps, param, true);
        return x != null && x.hasData();
    }
        
    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @param value
     * @throws AssetException
     */
    public void addUserPreference(String userid, String siteid, String name, String value) throws AssetException
    {
        // Upsert: a missing row is inserted through the catalog manager and an existing one is
        // updated with direct SQL, and the siteid branch picks the update whose SQL matches a null
        // site with 'is null'.
        boolean prefrenceExist = this.preferenceExist(userid, siteid, name);
        if (!prefrenceExist)
            this._addUserPrefrence(userid, siteid, name, value);
        else
        {
            if (siteid != null)
                this._updateUserPrefenceSQ(userid, siteid, name, value);
            else
                this._updateUserPrefenceSQNULL(userid, name, value);
        }
    }
    
    /**
     * 
     * @param userid
     * @param siteid
     * @param name
     * @throws AssetException
     */
    public void removeUserPreference(String userid, String siteid, String name) throws AssetException
    {
        // Passing null for both siteid and name removes all of the user's preferences, global and
        // site-specific alike.
        this._removeUserPrefenceSQ(userid, siteid, name);
    }    
}
