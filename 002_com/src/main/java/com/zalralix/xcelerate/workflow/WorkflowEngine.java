/*
 * Decides what users may do with assets. The functions that privileges allow or deny are the rows
 * of WorkflowFunctions (id, name). The privileges set on an asset are the rows of
 * WorkflowObjectPrivs (cs_assettype, cs_assetid, cs_functionid, cs_role: a comma list of roles,
 * cs_stateid, cs_allowed: "T" or "F"). A function is legal for the logged-in user (the session
 * variable currentUser) on an asset in a site when the asset has no privileges for the function,
 * or when one of the user's roles in the site has an allowing privilege and none a denying one.
 * Values go into the SQL as parameters.
 */
package com.zalralix.xcelerate.workflow;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

/**
 * The workflow privileges of assets.
 */
public class WorkflowEngine implements IWorkflowEngine {

    public static final String FUNCTIONS_TABLE = "WorkflowFunctions";
    public static final String PRIVS_TABLE = "WorkflowObjectPrivs";

    private final ICS ics;

    public WorkflowEngine(ICS ics) {
        this.ics = ics;
    }

    public boolean isFunctionLegal(String pubid, IWorkflowableObject object, String function, boolean assigned)
            throws AssetException {
        return checkLegalFunction(pubid, object, function, assigned).getResult();
    }

    /**
     * Whether the logged-in user may run the function on the object in the site, and why. The
     * assignment does not change the answer: privileges are kept per asset, not per assignment.
     */
    public IResultReason checkLegalFunction(String pubid, IWorkflowableObject object, String function,
            boolean assigned) throws AssetException {
        WorkflowAsset asset = (WorkflowAsset) object;
        Function f = find("name", function);
        List<IWorkflowPriv> privs = new ArrayList<IWorkflowPriv>();
        IWorkflowPrivs all = f == null ? null : getObjectPrivs(asset);
        if (all != null) {
            for (IWorkflowPriv p : all.getAllPrivs())
                if (f.getID().equals(p.getFunctionID()))
                    privs.add(p);
        }
        if (privs.isEmpty())
            return new Reason(true, "No privileges restrict " + function + " on " + asset.getAssetType() + ":"
                    + asset.getAssetID());
        String user = ics.GetSSVar("currentUser");
        IRoleList roles = user == null || pubid == null ? null
                : UserManagerFactory.make(ics).getUserRoles(user, pubid);
        boolean allowed = false;
        for (IWorkflowPriv p : privs) {
            if (!holdsOne(roles, p.getRole()))
                continue;
            if (!p.getAllowed())
                return new Reason(false, "A role of the user is denied " + function);
            allowed = true;
        }
        return allowed ? new Reason(true, "A role of the user is allowed " + function)
                : new Reason(false, "No role of the user is allowed " + function);
    }

    /** The privileges set on the asset, or null when it has none. */
    public IWorkflowPrivs getObjectPrivs(WorkflowAsset asset) throws AssetException {
        IList rows = run("SELECT * FROM " + PRIVS_TABLE + " WHERE cs_assettype=? AND cs_assetid=?", PRIVS_TABLE,
                asset.getAssetType(), String.valueOf(asset.getAssetID()));
        if (rows == null || !rows.hasData())
            return null;
        WorkflowPrivs privs = new WorkflowPrivs();
        try {
            for (int i = 1; rows.moveToRow(IList.gotorow, i); i++) {
                IWorkflowPriv p = privs.create();
                p.setFunctionID(rows.getValue("cs_functionid"));
                p.setRole(rows.getValue("cs_role"));
                p.setStateID(rows.getValue("cs_stateid"));
                p.setAllowed("T".equals(rows.getValue("cs_allowed")));
                privs.add(p);
            }
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        }
        return privs;
    }

    /** Replaces the privileges set on the asset. */
    public void setObjectPrivs(WorkflowAsset asset, IWorkflowPrivs privs) throws AssetException {
        run("DELETE FROM " + PRIVS_TABLE + " WHERE cs_assettype=? AND cs_assetid=?", PRIVS_TABLE,
                asset.getAssetType(), String.valueOf(asset.getAssetID()));
        for (IWorkflowPriv p : privs.getAllPrivs()) {
            FTValList row = new FTValList();
            row.setValString("ftcmd", "addrow");
            row.setValString("tablename", PRIVS_TABLE);
            row.setValString("id", ics.genID(true));
            row.setValString("cs_assettype", asset.getAssetType());
            row.setValString("cs_assetid", String.valueOf(asset.getAssetID()));
            row.setValString("cs_functionid", p.getFunctionID());
            row.setValString("cs_role", p.getRole());
            if (p.getStateID() != null)
                row.setValString("cs_stateid", p.getStateID());
            row.setValString("cs_allowed", p.getAllowed() ? "T" : "F");
            ics.ClearErrno();
            if (!ics.CatalogManager(row))
                throw new AssetException("Cannot save a privilege of " + asset.getAssetType() + ":"
                        + asset.getAssetID() + ": errno " + ics.GetErrno());
        }
        ics.FlushCatalog(PRIVS_TABLE);
    }

    public Function getFunctionName(String name) throws AssetException {
        return function("name", name);
    }

    public Function getFunctionID(String id) throws AssetException {
        return function("id", id);
    }

    private Function function(String column, String value) throws AssetException {
        Function f = find(column, value);
        if (f == null)
            throw new AssetException("No workflow function with " + column + " " + value);
        return f;
    }

    /** The function whose column holds the value, or null; no privilege names an unknown one. */
    private Function find(String column, String value) throws AssetException {
        IList rows = run("SELECT id,name FROM " + FUNCTIONS_TABLE + " WHERE " + column + "=?", FUNCTIONS_TABLE, value);
        if (rows == null || !rows.hasData())
            return null;
        try {
            rows.moveTo(1);
            final String id = rows.getValue("id");
            final String name = rows.getValue("name");
            return new Function() {
                public String getID() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            };
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        }
    }

    /** True when the roles hold one of the comma-separated roles. */
    private static boolean holdsOne(IRoleList roles, String privRoles) {
        if (roles == null || privRoles == null)
            return false;
        for (String r : privRoles.split(","))
            if (r.trim().length() > 0 && roles.hasRole(r.trim()))
                return true;
        return false;
    }

    private IList run(String sql, String table, String... values) throws AssetException {
        PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(table));
        for (int i = 0; i < values.length; i++)
            stmt.setElement(i, Types.VARCHAR);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++)
            param.setString(i, values[i]);
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, sql.startsWith("SELECT"));
        int errno = ics.GetErrno();
        if (errno != 0 && errno != -101 && errno != -502)
            throw new AssetException("SQL statement -> " + sql + " <- failed with errno= " + errno);
        ics.ClearErrno();
        if (!sql.startsWith("SELECT"))
            ics.FlushCatalog(table);
        return list;
    }

    /** An answer with its reason. */
    private static final class Reason implements IResultReason {
        private final boolean result;
        private final String reason;

        Reason(boolean result, String reason) {
            this.result = result;
            this.reason = reason;
        }

        public boolean getResult() {
            return result;
        }

        public String getReason() {
            return reason;
        }
    }
}
