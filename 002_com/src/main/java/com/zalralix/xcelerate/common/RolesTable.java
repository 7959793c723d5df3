/*
 * Maintains a two-column cross-reference table that pairs a numeric owner id with role names, one
 * row per role. install creates the table through the catalog manager and indexes it. getRoles and
 * getRolesMultiple read rows back into RoleList objects, and setRoles replaces an owner's rows by
 * deleting them first. A row whose role is null or empty stands for all roles: setRoles writes
 * such a row when the list reports no roles, and both readers turn it back into setAll. Single
 * owner ids are parsed as longs before they are joined into SQL text.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * RolesTable contains the code to create the crossref table, that attaches one of
 * more roles to an OID.
 *
 */
public class RolesTable extends BaseTable
{
    /**
     * The column names are shared with callers through the static getters, so queries elsewhere
     * can name the same columns.
     */
    private static final String ownerIDField="cs_ownerid";
    private static final String roleField="cs_rolename";

    /**
     * Constructor
     *
     * @param	ics	    ICS context
     * @param   parentName Typically the owner
     */
    public RolesTable(ICS ics, String parentName)
    {
        super(ics,parentName);
    }

    /**
     * install the table
     * @param  aclList   Access control list for table
     * @throws AssetException Exception thrown if installation fails
     */
    public void install(String aclList) throws AssetException
    {
        FTValList list=new FTValList();
        // The configured null keyword is appended to the role column so that a role can be left
        // null to mean all roles; the owner column is NOT NULL.
        String nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
        String varcharValue = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";


        // The createtable command takes colnameN/colvalueN pairs, each giving a column's name and
        // its type declaration.
        list.setValString("ftcmd","createtable");
        list.setValString("aclList",aclList);
        list.setValString("systable","obj");
        list.setValString("tablename",getTableName());
        list.setValString("uploadDir","/");
        String idType = "BIGINT";
        // Role names are limited to 32 characters of the configured varchar type.
        String roleType = varcharValue + "(32)";

        list.setValString("colname0",ownerIDField);
        list.setValString("colvalue0",idType + notNullDescriptor);

        list.setValString("colname1",roleField);
        list.setValString("colvalue1",roleType + nullDescriptor);

        callCatalogManager(list);
        // The unique index on (owner, role) stops one role from being stored twice for an owner;
        // the owner-only index serves per-owner selects and deletes.
        executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + getTableName() + " (" + ownerIDField + "," + roleField + ")");
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + ownerIDField + ")");
    }

    /**
     * deinstall the table.
     * @throws AssetException Exception thrown if deinstallation fails
     */
    public void deinstall() throws AssetException
    {
        FTValList list=new FTValList();

        list.setValString("ftcmd","deletetable");
        list.setValString("tablename",getTableName());
        callCatalogManager(list);
    }

    /** 
     * get Role Column
     * @return role column name
     */
    public static String getRoleColumn()
    {
        return roleField;
    }

    /**
     * get owner column ID
     * @return owner column name
     */
    public static String getOwnerColumn()
    {
        return ownerIDField;
    }

    /**
     * Get a list of roles for the given owner
     * @param ownerID access control asset owner id.
     * @return a access control asset role list
     * @throws AssetException if failing to get the roles for a given owner id
     */
    public IRoleList getRoles(String ownerID) throws AssetException
    {
        RoleList wsl=new RoleList();
        // The owner id goes through toIdValue, so a non-numeric id raises AssetException before
        // any query runs.
        IList x=querySQL("SELECT " + roleField + " FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdValue(ownerID));
        try
        {
            String str;

            // Rows are visited starting at 1 until moveToRow reports no further row; with no rows
            // the list stays empty.
            for(int i=0;x.moveToRow(3,i+1);i++)
            {
                str=x.getValue(roleField);
                // A null or empty role marks the owner as holding all roles rather than adding a
                // blank role.
                if((str==null)||(str.length()==0))
                {
                    wsl.setAll();
                }
                else
                {
                    wsl.addRole(str);
                }
            }
        } catch(NoSuchFieldException e) {
			// An error code is set on the ICS before the exception is rethrown as AssetException.
			getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage());
        }
        return(wsl);
    }

    /**
     * Retreive a map of rolelists for owner ids.
     * @param ownerIDs An array of owner ids.
     */
    public Map getRolesMultiple(String[] ownerIDs) throws AssetException
    {
        HashMap map = new HashMap();

        // An empty array returns an empty map without querying, but a null array leaves out the
        // WHERE clause and reads the whole table.
        if (ownerIDs != null && ownerIDs.length == 0) {
            return map;
        }

        StringBuffer sb = new StringBuffer("SELECT * ");
        sb.append(" FROM ").append(getTableName());
        if (ownerIDs != null) {
            sb.append(" WHERE ").append(ownerIDField);
            sb.append(" IN(");
            // One placeholder is added per id, so three ids give "IN(?,?,?)".
            for(int i = 0; i < ownerIDs.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("?");
            }
            sb.append(")");
        }
        PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections.singletonList(getTableName()));
        StatementParam param = stmt.newParam();
        if (ownerIDs != null) {
            for(int i = 0; i < ownerIDs.length; i++) {
                // Each placeholder is bound as VARCHAR to the raw id string, in the same order as
                // the ids.
                stmt.setElement(i, java.sql.Types.VARCHAR);
                param.setString(i, ownerIDs[i]);
            }
        }

        IList x=querySQL(stmt, param, true);
        if (x.hasData()) {
            try
            {
                String str;

                for(int i=0; x.moveToRow(3,i+1);i++)
                {
                    String ownerID = x.getValue(ownerIDField);
                    // Rows are grouped by owner id: the first row for an owner creates its
                    // RoleList and later rows add to it. Owners with no rows get no map entry.
                    RoleList wsl=(RoleList)map.get(ownerID);
                    if (wsl==null) {
                        wsl = new RoleList();
                        map.put(ownerID, wsl);
                    }
                    str=x.getValue(roleField);
                    if((str==null)||(str.length()==0))
                    {
                        wsl.setAll();
                    } else {
                        wsl.addRole(str);
                    }
                }
            } catch(NoSuchFieldException e) {
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }
        }
        return map;
    }
    
    /**
     * Delete all role ids, and the owner id, of the roles that the owner id, identifies.
     * @param ownerID The id, of the owenr, to delete
     */
    public void deleteOwner(String ownerID) throws AssetException
    {
        // Removes every row for the owner, including any all-roles row.
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdValue(ownerID));
    }

    /**
     * Converts an owner id to its numeric SQL form.
     */
    private static String toIdValue(String id) throws AssetException
    {
        try {
            // The id is trimmed and then parsed, so " 42 " becomes "42". A null or non-numeric id
            // makes parseLong throw NumberFormatException, which becomes an AssetException naming
            // the id.
            return String.valueOf(Long.parseLong(id == null ? null : id.trim()));
        } catch (NumberFormatException e) {
            throw new AssetException("Invalid owner id: " + id);
        }
    }

    /** 
     * Insert the table with a set of roles and an owner id.
     * @param ownerID The id, of the owner, to use as the ownerID
     * @param sitelist The set of roles that need to be associated with the owner.
     * @throws AssetException If the insertion fails
     */
    public void setRoles(String ownerID, IRoleList sitelist) throws AssetException
    {
        // Rows are replaced, not merged: the owner's old rows are deleted before new ones are
        // added, so a failing addrows leaves the owner with no rows.
        deleteOwner(ownerID);
        FTValList list=new FTValList();

        list.setValString("ftcmd","addrows");
        list.setValString("tablename",getTableName());
        int i=0;
        String[] roles=sitelist.getRoles();
        // A null role array writes one row holding only the owner id; its role column stays null
        // and is read back as all roles.
        if(roles==null)
        {
            list.setValString(ownerIDField+i,ownerID);
            i++;
        }
        else
        {
            int j=0;
            while(j<roles.length)
            {
                list.setValString(ownerIDField+i,ownerID);
                // i and j advance together here, so roles[i] is the current role. Row keys are the
                // column name plus the row index, for example cs_ownerid0 and cs_rolename0.
                list.setValString(roleField+i,roles[i]);
                i++;
                j++;
            }
        }
        // With an empty role array, i stays 0 and addrows is skipped, so the owner ends with no
        // rows at all.
        if(i>0)
        {
            callCatalogManager(list);
        }
    }

}
