/*
 * Stores each user's group assignment as one row in the FW_CSUserGroups table, with the groups
 * joined into a single comma-separated string. Writes go through the catalog manager's addrow
 * command and a direct DELETE, and reads go through prepared statements. Every write ends by
 * flushing the cached ralbevex/getAllUserGroups page and the engine caches. The SQL strings are
 * static fields that each constructor call rebuilds for all instances. install creates the table
 * that the other methods read and write.
 */
package com.ralbevex.security;

import COM.AldeNo.Access.GroupManagerImpl;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Utils;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.security.GroupManager;
import com.ralbevex.cs.core.security.SecurityException;
import com.ralbevex.cs.core.security.UserGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of UserGroupManager. A xtable is used to store the user group
 * assignment information
 * 
 */
public class UserGroupManagerImpl implements UserGroupManager {

    /**
     * Context for every query, catalog call and cache flush; the constructor's non-null check is
     * an assert, so it runs only when assertions are enabled.
     */
    protected ICS ics;

    protected final String storageTable = "FW_CSUserGroups";

    /**
     * Static but assigned in the constructor, so whichever instance was built last sets the value
     * all instances share; it compares the lowercased stored name with a bound parameter.
     */
    protected static String selectSQL;

    protected static String lookupSQL;

    protected static String tableExistSQL;

    protected static String removeSQL;

    protected static String updateSQL;

    protected static final String SystemInfo = "SystemInfo";

    protected static final String NAME = "username";

    /**
     * Appended to the store's cc.varchar type in createTbl to size the username column, giving
     * that type followed by (64).
     */
    protected static final String NAMEINFO = "(64)";

    protected static final String GROUPS = "groups";

    /**
     * Appended to the same varchar type to size the groups column, which holds the whole
     * comma-joined list.
     */
    protected static final String GROUPSINFO = "(1024)";

    private static String SelectAllSQL;

    /**
     * ID of the cached page flushed after every change, so cached group listings are rebuilt on
     * the next request.
     */
    public static final String elementName = "ralbevex/getAllUserGroups";

    public UserGroupManagerImpl(ICS ics) {
        assert (null != ics);
        this.ics = ics;

        selectSQL = "SELECT groups FROM " + storageTable + " WHERE LOWER("
                + NAME + ")=?";

        // Looks the table up by name in SystemInfo; isTableExist only checks whether any row comes
        // back.
        tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='"
                + storageTable + "'";

        // Left ending in '=' so removeUserGroups can append the quoted, escaped user name.
        removeSQL = "DELETE FROM " + storageTable + " WHERE " + NAME + "=";

        SelectAllSQL = "SELECT * FROM " + storageTable;
    }

    /**
     * @see com.ralbevex.cs.core.security.UserGroupManager#
     *      assignUserGroups(java.lang.String, java.util.List)
     */
    public void assignUserGroups(String username, List<String> groups)
            throws SecurityException {

        // Unknown users are rejected before anything is written.
        if (!SecurityUtil.userExist(ics, username))
            throw new SecurityException("user " + username
                    + " does not exist in Content Server.");

        // A null or empty list means no groups: the user's row is deleted rather than storing an
        // empty string.
        if (null == groups || 0 == groups.size()) {
            removeUserGroups(username);
            return;
        }

        // All groups are checked before any change, so one missing group leaves the current
        // assignment untouched.
        GroupManager gmi = new GroupManagerImpl(ics);
        // verify that given groups do exist.
        for (final String group : groups) {
            if (!gmi.exist(group))
                throw new SecurityException("Group " + group
                        + " does not exist in Content Server");
        }

        // Keeps one row per user by deleting the old row before addrow inserts the new one;
        // getUserGroups repeats the user check and matches the name case-insensitively.
        if (getUserGroups(username).size() > 0) {
            // remove the existing row first.
            removeUserGroups(username);
        }

        FTValList lst = new FTValList();
        lst.setValString("ftcmd", "addrow");
        lst.setValString("tablename", storageTable);
        lst.setValString(NAME, username);
        // For groups [a, b, c] this stores "a,b,c", which getUserGroups and listUserGroups split
        // back on commas.
        lst.setValString(GROUPS, _toCommaString(groups));
        try {
            callCatalogManager(lst);
        } catch (Exception e) {
            /* ignore the exception */
        }
        // Drops the cached page for the element and flushes the engine caches so later requests
        // see the new assignment.
        CacheManager cm = new CacheManager(ics);
        String[] ids = new String[1];
        ids[0] = elementName;
        cm.setPagesByID(ics, ids);
        cm.flushCSEngine(ics, 2);
        cm.flushSSEngines(ics);
    }

    /**
     * @see com.ralbevex.cs.core.security.UserGroupManager#
     *      removeUserGroups(java.lang.String)
     */
    public void removeUserGroups(String username) throws SecurityException {
        // With no table there is nothing to delete, so the call returns quietly and skips the
        // cache flush.
        if (!isTableExist())
            return;

        // For user jsmith the statement becomes DELETE FROM FW_CSUserGroups WHERE
        // username='jsmith', with the name escaped before quoting.
        String sql = removeSQL + "'" + Utils.escapeSql(username) + "'";
        StringBuffer errMsg = new StringBuffer();
        ics.SQL(storageTable, sql, "temp", -1, false, true, errMsg);
        // Clears the table's cached query results so the deleted row is not served from cache.
        ics.FlushCatalog(storageTable);
        CacheManager cm = new CacheManager(ics);
        String[] ids = new String[1];
        ids[0] = elementName;
        cm.setPagesByID(ics, ids);
        cm.flushCSEngine(ics, 2);
        cm.flushSSEngines(ics);
    }

    /**
     * a utility method to list all user-group assignment in the xtable.
     * 
     * @return a Map contains all user-group assignment in the xtable.
     * @throws SecurityException
     */
    public Map<String, List<String>> listUserGroups()
            throws SecurityException {
        // Reads every row with no filter and no bound parameters.
        PreparedStmt stmt = new PreparedStmt(SelectAllSQL, Collections
                .singletonList(storageTable));
        StatementParam param = stmt.newParam();
        IList rows = ics.SQL(stmt, param, true);
        Map<String, List<String>> ret = new HashMap<String, List<String>>();
        if (null != rows && rows.hasData()) {
           for(int i = 0; i < rows.numRows(); i++){
               // IList rows are 1-based, so loop index i maps to row i + 1.
               rows.moveTo(i + 1);
               try {
                String username =  rows.getValue(NAME);
                // If a user appears in more than one row, put replaces the earlier list, so the
                // last row read wins; Arrays.asList gives a fixed-size list backed by the split
                // array.
                ret.put(username, Arrays.asList(rows.getValue(GROUPS).split(",")));
            } catch ( NoSuchFieldException e) {
             /* Eat exception */
            }     
               
           }
           
        }
        return ret;
    }

    /**
     * @see com.ralbevex.cs.core.security.UserGroupManager#getUserGroups(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<String> getUserGroups(String userName) throws SecurityException {
        // Checked first, so asking about an unknown user throws instead of returning an empty
        // list.
        if (!SecurityUtil.userExist(ics, userName))
            throw new SecurityException("user " + userName
                    + " does not exist in Content Server.");

        PreparedStmt stmt = new PreparedStmt(selectSQL, Collections
                .singletonList(storageTable));
        stmt.setElement(0, storageTable, NAME);
        StatementParam param = stmt.newParam();
        // Both sides are lowercased, so an argument "JSmith" becomes "jsmith" and matches a stored
        // "jSmith" through LOWER(username).
        param.setString(0, userName.toLowerCase());
        IList results = ics.SQL(stmt, param, true);
        List<String> ret = new ArrayList<String>();
        if (null != results && results.hasData()) {
            // Only the first row is read; an empty list comes back when the user has no row.
            results.moveTo(1);
            try {
                ret.addAll(Arrays.asList(results.getValue(GROUPS).split(",")));
            } catch (NoSuchFieldException e) {
                /* eat the exception */
            }
        }
        return ret;
    }

    /**
     * True only when SystemInfo returns a row for the table; install, deinstall and
     * removeUserGroups use it to do nothing when there is nothing to do.
     */
    protected boolean isTableExist() {
        boolean ret = false;
        PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections
                .singletonList(SystemInfo));
        StatementParam param = stmt.newParam();
        IList result = ics.SQL(stmt, param, false);
        if (null != result && result.hasData())
            ret = true;
        return ret;
    }

    protected void deleteTbl() throws Exception {
        boolean tableExists = isTableExist();
        if (tableExists) {
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "deletetable");
            lst.setValString("tablename", storageTable);
            callCatalogManager(lst);
        }
    }

    @SuppressWarnings("unchecked")
    protected void createTbl() throws Exception {
        boolean tableExists = isTableExist();
        if (!tableExists) {
            // Column types are built from the store's cc.varchar value plus the size suffix for
            // each column.
            String varcharValue = KeyValueStoreProvider.getStore().getValue(
                    "cc.varchar").toString();
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            lst.setValString("colname0", NAME);
            lst.setValString("colvalue0", varcharValue + NAMEINFO);
            lst.setValString("colname1", GROUPS);
            lst.setValString("colvalue1", varcharValue + GROUPSINFO);
            callCatalogManager(lst);
        }
    }

    /**
     * Do the install, creating the table to store the user group assignment.
     */
    public void install() throws Exception {
        // Runs only if the table is absent, so repeated installs leave existing rows in place.
        createTbl();
    }

    /**
     * Do the deinstall of the UserGroupManagerImpl component, deleting the
     * table that stores the user group assignment.
     */
    public void deinstall() throws Exception {
        // Drops the table and every assignment in it; does nothing when the table is absent.
        deleteTbl();
    }

    /**
     * utility method to call the CSCatalogManager with the catalog manager
     * parameter list.
     * 
     * @param lst
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected void callCatalogManager(FTValList lst) throws Exception {
        int result;
        // Errno is cleared first so the value read afterwards belongs to this call.
        ics.ClearErrno();
        boolean ok = ics.CatalogManager(lst);
        if (!ok) {
            result = ics.GetErrno();
            throw new Exception("Error: errno=" + result
                    + " on call to catalog manager for table '" + storageTable
                    + "'");
        }
        result = ics.GetErrno();
        // A true return is still checked: only errno 0 or -101 counts as success, and any other
        // value throws with the errno in the message.
        if (result == 0 || result == -101) {
            // ALL OK THEN!
        } else {
            throw new Exception("Error: errno=" + result
                    + " on call to catalog manager for table '" + storageTable
                    + "'");
        }
    }

    /**
     * Joins with commas and no spaces, so [a, b] gives "a,b"; an empty list gives an empty string,
     * though assignUserGroups never passes one.
     */
    private String _toCommaString(List<String> groups) {
        boolean needComma = false;
        StringBuilder sb = new StringBuilder();
        for (final String group : groups) {
            if (needComma) {
                sb.append(",");
            } else {
                needComma = true;
            }
            sb.append(group);
        }
        return sb.toString();
    }

}
