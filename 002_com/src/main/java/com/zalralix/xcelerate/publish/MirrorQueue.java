/*
 * Sends rows to the target of a mirror publish. The queue holds the target's factors (the
 * mirrortarget, mirrorport, cgipath and login arguments of the catalog manager's mirrorrows
 * command); each send posts, through the catalog manager, the rows of a table whose column holds
 * a value. A failed send leaves its errno on the ICS.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * The rows of a mirror publish.
 */
public class MirrorQueue {

    private final FTValList factors;

    /**
     * @param factors the target's factors, as IPubSession.loadFactors gives them
     */
    public MirrorQueue(FTValList factors) {
        this.factors = factors;
    }

    /** Mirrors the rows of the table whose column holds the value. */
    public void sendRows(ICS ics, String table, String column, String value) {
        FTValList args = new FTValList();
        for (Enumeration e = factors.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            args.setValString(key, factors.getValString(key));
        }
        args.setValString("ftcmd", "mirrorrows");
        args.setValString("tablename", table);
        args.setValString(column, value);
        ics.CatalogManager(args);
    }

    /** Mirrors the node of the tree and, depth first, every node below it. */
    public void sendSubtree(ICS ics, String tree, Object nodeId) {
        sendRows(ics, tree, "nid", String.valueOf(nodeId));
        PreparedStmt stmt = new PreparedStmt("SELECT nid FROM " + tree + " WHERE nparentid=?", Arrays.asList(tree));
        stmt.setElement(0, tree, "nparentid");
        StatementParam param = stmt.newParam();
        param.setString(0, String.valueOf(nodeId));
        IList children = ics.SQL(stmt, param, false);
        for (int i = 1; children != null && children.moveTo(i); i++) {
            try {
                sendSubtree(ics, tree, children.getValue("nid"));
            } catch (NoSuchFieldException e) {
                return;
            }
        }
    }
}
