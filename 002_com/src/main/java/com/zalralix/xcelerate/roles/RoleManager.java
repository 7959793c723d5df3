/*
 * The roles of the system, kept in the Role table (name, description): the names of all roles
 * (listed under "aclname", the column the user managers read) and a role by name. Values are
 * passed to the queries as statement parameters.
 */
package com.zalralix.xcelerate.roles;

import java.util.Collections;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleManager;

/**
 * Implementation of IRoleManager.
 */
public class RoleManager implements IRoleManager {

    private static final String TABLE = "Role";

    private final ICS ics;

    public RoleManager(ICS ics) {
        this.ics = ics;
    }

    /** The names of all roles, sorted, in the column "aclname". */
    public IList getRoleNames() throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT name AS aclname FROM " + TABLE + " ORDER BY name",
            Collections.singletonList(TABLE));
        return query(stmt, stmt.newParam());
    }

    /** The role of the name, or null when there is none. */
    public IRole load(String name) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + " WHERE name=?", Collections.singletonList(TABLE));
        stmt.setElement(0, TABLE, "name");
        StatementParam param = stmt.newParam();
        param.setString(0, name);
        IList row = query(stmt, param);
        if (row == null || !row.hasData())
            return null;
        row.moveTo(1);
        try {
            return new Role(row.getValue("name"), row.getValue("description"));
        } catch (NoSuchFieldException e) {
            ics.SetErrno(-12001);
            throw new AssetException(e.getMessage(), e);
        }
    }

    private IList query(PreparedStmt stmt, StatementParam param) throws AssetException {
        ics.ClearErrno();
        IList rows = ics.SQL(stmt, param, true);
        int errno = ics.GetErrno();
        if (errno == -101)
            ics.ClearErrno();
        else if (errno != 0)
            throw new AssetException("Reading roles failed with errno " + errno);
        return rows;
    }

    /**
     * A role: its name and description.
     */
    public static class Role implements IRole {
        private final String name;
        private final String description;

        public Role(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
