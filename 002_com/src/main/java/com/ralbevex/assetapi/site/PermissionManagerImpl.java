/*
 * Answers and edits permission questions for sites, assets and users, using the workflow engine,
 * the start menu and the site manager. SAFE permissions are workflow privileges on one asset. They
 * are read from and written to the engine's object privileges, converting between the engine's
 * function ids and comma-joined role strings on one side and the API's enum and role lists on the
 * other. Asset type permissions are decided from start menu items whose legal roles are matched
 * against the user's roles on the site. Site names are resolved to Site objects through
 * SiteManagerImpl on the same ICS, and listFunctions reads the CCFunction table directly.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.CS.ICSProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.startmenu.StartMenu;
import com.zalralix.xcelerate.workflow.WorkflowAsset;
import com.zalralix.xcelerate.workflow.WorkflowPrivs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionManagerImpl implements PermissionManager {
    private ICS ics;

    private static final String CCFunction = "CCFunction";

    /**
     * Selects all columns; listFunctions reads id, ccfunction and description from each row.
     */
    private static final String SelectCCFunctionSQL = "SELECT * from " + CCFunction;

    public PermissionManagerImpl(ICS ics) {
        this.ics = ics;
    }

    /**
     * Evaluates the check as the given user by swapping the currentUser session variable for the
     * call and putting the previous value back before returning. _getId turns the site name into
     * its id and yields null for an unknown site.
     */
    public boolean isSAFEPermissionGranted(String site, AssetId asset, String user,
            Permission.AssetSafeFunctionEnum function) throws SiteAccessException {
        IWorkflowEngine we = null;
        try {
            String oldUserId = this.ics.GetSSVar("currentUser");
            this.ics.SetSSVar("currentUser", user);
            we = WorkflowEngineFactory.make(this.ics);
            IWorkflowableObject iObject = WorkflowAssetFactory.make(this.ics, asset.getType(), asset.getId());
            boolean ret = we.isFunctionLegal(_getId(site), iObject, function.toString(), false);
            this.ics.SetSSVar("currentUser", oldUserId);
            return ret;
        } catch (AssetException e) {
            throw new SiteAccessException(e);
        }
    }

    /**
     * Returns an empty list when the asset has no privilege set or no privileges; each privilege
     * is converted by _toSAFEPermission.
     */
    public List<SAFEPermission> getSAFEPermissions(AssetId asset) throws SiteAccessException {
        IWorkflowEngine we;
        List<SAFEPermission> ret = new ArrayList<SAFEPermission>();
        try {
            we = WorkflowEngineFactory.make(this.ics);
            WorkflowAsset wfa = new WorkflowAsset(this.ics, asset.getType(), Long.valueOf(asset.getId()));
            IWorkflowPrivs ops = we.getObjectPrivs(wfa);
            if (null != ops) {
                IWorkflowPriv[] privs = ops.getAllPrivs();
                if (null != privs) {
                    for (IWorkflowPriv priv : privs) {
                        ret.add(_toSAFEPermission(we, priv));
                    }
                }
            }
        } catch (AssetException e) {
            throw new SiteAccessException(e);
        }
        return ret;
    }

    /**
     * The engine stores a function by id, so the id is mapped back to its name and then to the
     * enum. The role string is split on commas, so "A,B" gives [A, B].
     */
    private SAFEPermission _toSAFEPermission(IWorkflowEngine we, IWorkflowPriv priv) throws AssetException {
        SAFEPermissionImpl ret = new SAFEPermissionImpl();
        ret.setAllowed(priv.getAllowed());
        ret.setFunction(Permission.AssetSafeFunctionEnum.fromString(we.getFunctionID(priv.getFunctionID()).getName()));
        ret.setRoles(Arrays.asList(priv.getRole().split(",")));

        ret.setStateId(priv.getStateID());

        return ret;
    }

    /**
     * Lookup failures are caught here, so both an unknown site and a failing read give null.
     */
    private String _getId(String site) {
        try {
            Site s = _getSite(site);
            if (null == s) {
                return null;
            }
            return s.getId().toString();
        } catch (SiteAccessException e) {
            // do nothing.
        }
        return null;
    }

    /**
     * Replaces rather than merges: existing privileges are removed before the given ones are
     * added, and an asset without a privilege set gets a new WorkflowPrivs. An empty permissions
     * list therefore clears the asset's privileges once setObjectPrivs writes the set back.
     */
    public void setSAFEPermission(String site, AssetId asset, List<SAFEPermission> permissions)
            throws SiteAccessException {
        IWorkflowEngine we = null;
        try {
            we = WorkflowEngineFactory.make(this.ics);
            WorkflowAsset wfa = new WorkflowAsset(this.ics, asset.getType(), Long.valueOf(asset.getId()));
            IWorkflowPrivs ops = we.getObjectPrivs(wfa);
            if (null == ops) {
                ops = new WorkflowPrivs();
            } else {
                IWorkflowPriv[] privs = ops.getAllPrivs();
                if (null != privs) {
                    for (IWorkflowPriv priv : privs) {
                        ops.remove(priv);
                    }
                }
            }
            for (SAFEPermission p : permissions) {
                ops.add(_toWorkflowPriv(we, ops, p));
            }
            we.setObjectPrivs(wfa, ops);
        } catch (AssetException e) {
            throw new SiteAccessException(e);
        }
    }

    /**
     * Reverse of _toSAFEPermission: the enum name is looked up in the engine to get its function
     * id, and the roles are joined with commas.
     */
    private IWorkflowPriv _toWorkflowPriv(IWorkflowEngine we, IWorkflowPrivs ops, SAFEPermission p)
            throws AssetException {
        IWorkflowPriv priv = ops.create();

        priv.setAllowed(p.isAllowed());
        priv.setStateID(p.getStateId());
        priv.setFunctionID(we.getFunctionName(p.getFunction().toString()).getID());
        priv.setRole(_toCommaString(p.getRoles()));

        return priv;
    }

    /**
     * Puts a comma between items and none at either end: [A, B, C] gives "A,B,C", and an empty
     * list gives an empty string.
     */
    private String _toCommaString(List<String> roles) {
        StringBuilder sb = new StringBuilder();
        boolean needComma = false;
        for (String role : roles) {
            if (!needComma) {
                needComma = true;
            } else {
                sb.append(",");
            }
            sb.append(role);
        }
        return sb.toString();
    }

    /**
     * NEW is checked against ContentForm start menu items and every other function against Search
     * items. Access is granted when any matching item for the type, subtype and site has a legal
     * role the user holds on that site. An unknown site, no items or an AssetException all give
     * false.
     */
    public boolean isAssetPermissionGranted(String site, String assettype, String subtype, String user,
            Permission.AssetFunctionEnum function) throws SiteAccessException {
        try {
            StartMenu sm = new StartMenu(this.ics);
            String itemType = "Search";
            if (Permission.AssetFunctionEnum.NEW.equals(function)) {
                itemType = "ContentForm";
            }
            Site s = _getSite(site);
            if (null == s) {
                return false;
            }
            IStartMenuItem[] items = sm.getMatchingItems(itemType, assettype, subtype, s.getId().toString(), null,
                    false, false, false);
            if (null != items) {
                for (IStartMenuItem item : items) {
                    if (_hasRole(s, user, item.getLegalRoles())) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (AssetException e) {
            return false;
        }
    }

    public List<CCFunction> listFunctions() throws SiteAccessException {
        List<CCFunction> ret = new ArrayList<CCFunction>();
        // The table name is passed as the statement's table list along with the SQL.
        PreparedStmt stmt = new PreparedStmt(SelectCCFunctionSQL, Collections.singletonList(CCFunction));
        StatementParam parm = stmt.newParam();

        IList results = this.ics.SQL(stmt, parm, true);
        if ((null != results) && results.hasData()) {
            for (int i = 1; i <= results.numRows(); i++) {
                results.moveTo(i);
                try {
                    ret.add(new CCFunctionImpl(Long.parseLong(results.getValue("id")), results.getValue("ccfunction"),
                            results.getValue("description")));
                } catch (NoSuchFieldException e) {
                    throw new SiteAccessException(e);
                }
            }
        } else {
            // A null or empty result is treated as a failure rather than returned as an empty
            // list.
            throw new SiteAccessException("could not read " + CCFunction + " table");
        }
        return ret;
    }

    /**
     * Reads the one named site and returns the first result, or null when the site manager finds
     * nothing.
     */
    private Site _getSite(String site) throws SiteAccessException {
        Site s = null;
        SiteManager sm = new SiteManagerImpl(this.ics);
        List<Site> sites = sm.read(Arrays.asList(new String[] { site }));
        if ((null != sites) && (sites.size() > 0)) {
            s = sites.get(0);
        }
        return s;
    }

    private boolean _hasRole(Site site, String user, IRoleList legalRoles) throws SiteAccessException {
        if (null == site) {
            return false;
        }
        // An item with no legal role list, or with a null role array, is open to every user.
        if (null == legalRoles) {
            return true;
        }
        if (null == legalRoles.getRoles()) {
            return true;
        }
        // get the user role
        ((SiteImpl) site).setICSProvider(ICSProvider.newProvider(this.ics));
        List<String> roles = site.getUserRoles(user);
        if (null == roles) {
            return false;
        }
        for (String role : legalRoles.getRoles()) {
            if (roles.contains(role)) {
                return true;
            }
        }
        return false;
    }

    private String _getUserId(String user) {
        return Utilities.getUserPubUsername(user);
    }
}
