/*
 * The table of the sites each user has access to: one row per user (cs_userid, the user's id in
 * the directory), site (cs_pubid, 0 for the Management Site) and role (cs_role). The default user
 * manager keeps the users' site roles here; user managers that keep roles elsewhere (a directory)
 * flush its cached results after they change a user's sites. Values go into the SQL as
 * parameters.
 */
package com.zalralix.xcelerate.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * The user-site table.
 */
public class CCUserPub extends BaseTable {

    public static final String TABLENAME = "CCUserPub";

    /** The site id of the Management Site, which has no publication. */
    public static final String ADMIN_SITE = "0";

    private static final String userField = "cs_userid";
    private static final String pubField = "cs_pubid";
    private static final String roleField = "cs_role";

    public CCUserPub(ICS ics) {
        super(ics, TABLENAME);
    }

    /**
     * Writes the user's roles on the Management Site (site "0" of the user) into the table,
     * replacing the ones it held.
     */
    public static void updateUserForAdminSiteAccess(ICS ics, IUser user) throws AssetException {
        new CCUserPub(ics).setSiteRoles(user.getID(), ADMIN_SITE, user.getSiteRoles(ADMIN_SITE).getRoles());
    }

    /** Creates the table and its index on (user, site). */
    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();
        String notNull = " NOT NULL";
        String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String bigint = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        list.setValString("colname0", userField);
        list.setValString("colvalue0", varchar + "(255)" + notNull);
        list.setValString("colname1", pubField);
        list.setValString("colvalue1", bigint + notNull);
        list.setValString("colname2", roleField);
        list.setValString("colvalue2", varchar + "(64)" + notNull);
        callCatalogManager(list);
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + userField + "," + pubField + ")");
    }

    /** The user's roles by site id. */
    public Map<String, IRoleList> getSiteRoles(String userID) throws AssetException {
        IList rows = select("SELECT " + pubField + "," + roleField + " FROM " + getTableName() + " WHERE " + userField
                + "=?", new String[] { userField }, new Object[] { userID });
        Map<String, IRoleList> roles = new HashMap<String, IRoleList>();
        try {
            for (int i = 1; rows != null && rows.hasData() && rows.moveToRow(IList.gotorow, i); i++) {
                String pub = rows.getValue(pubField);
                IRoleList list = roles.get(pub);
                if (list == null) {
                    list = new RoleList();
                    roles.put(pub, list);
                }
                list.addRole(rows.getValue(roleField));
            }
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        }
        return roles;
    }

    /** Replaces the user's roles on the site; no roles removes the user from the site. */
    public void setSiteRoles(String userID, String pubID, String[] roles) throws AssetException {
        change("DELETE FROM " + getTableName() + " WHERE " + userField + "=? AND " + pubField + "=?",
                new String[] { userField, pubField }, new Object[] { userID, Long.valueOf(pubID) });
        if (roles == null)
            return;
        for (String role : roles) {
            // an obj table: each row has its id
            change("INSERT INTO " + getTableName() + " (id," + userField + "," + pubField + "," + roleField
                    + ") VALUES (?,?,?,?)", new String[] { "id", userField, pubField, roleField },
                    new Object[] { Long.valueOf(getICS().genID(true)), userID, Long.valueOf(pubID), role });
        }
    }

    /** The ids of the users who hold any of the roles (any role when none are given) on the site. */
    public List<String> getUsers(String pubID, String[] roles) throws AssetException {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT " + userField + " FROM " + getTableName() + " WHERE "
                + pubField + "=?");
        List<String> columns = new ArrayList<String>(Arrays.asList(pubField));
        List<Object> values = new ArrayList<Object>(Arrays.asList((Object) Long.valueOf(pubID)));
        if (roles != null && roles.length > 0) {
            sql.append(" AND ").append(roleField).append(" IN (");
            for (int i = 0; i < roles.length; i++) {
                sql.append(i > 0 ? ",?" : "?");
                columns.add(roleField);
                values.add(roles[i]);
            }
            sql.append(")");
        }
        IList rows = select(sql.toString(), columns.toArray(new String[columns.size()]), values.toArray());
        List<String> users = new ArrayList<String>();
        try {
            for (int i = 1; rows != null && rows.hasData() && rows.moveToRow(IList.gotorow, i); i++)
                users.add(rows.getValue(userField));
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        }
        return users;
    }

    /** Removes the user from every site. */
    public void deleteUser(String userID) throws AssetException {
        change("DELETE FROM " + getTableName() + " WHERE " + userField + "=?", new String[] { userField },
                new Object[] { userID });
    }

    /** Removes every user from the site. */
    public void deleteSite(String pubID) throws AssetException {
        change("DELETE FROM " + getTableName() + " WHERE " + pubField + "=?", new String[] { pubField },
                new Object[] { Long.valueOf(pubID) });
    }

    private IList select(String sql, String[] columns, Object[] values) throws AssetException {
        return runSQL(sql, columns, values, true);
    }

    private void change(String sql, String[] columns, Object[] values) throws AssetException {
        runSQL(sql, columns, values, false);
        flushTable();
    }
}
