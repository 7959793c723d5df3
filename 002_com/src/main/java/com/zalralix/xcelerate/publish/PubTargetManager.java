/*
 * Finds the publishing targets (PubTarget rows) of a site: the targets linked to the site in
 * PubTarget_Publication (cs_ownerid is the target, cs_pubid the site), optionally only those whose
 * delivery type (DeliveryType.dtype) is the given publishing method, only the enabled ones
 * (enabled = "T"), or only the mirror targets. Values go into the SQL as parameters.
 */
package com.zalralix.xcelerate.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.util.BaseTable;

/**
 * The publishing targets.
 */
public class PubTargetManager extends BaseTable implements IPubTargetManager {

    public static final String PUBLICATION_TABLE = "PubTarget_Publication";

    public PubTargetManager(ICS ics) {
        super(ics, PubTarget.STORAGE_NAME);
    }

    /**
     * Builds the query in three parts: the tables to join, the FROM list and a WHERE string in
     * which every condition starts with " AND". Each parameter is a triple of table, column and
     * value, added in the same order as its "?" in the WHERE string.
     */
    public IPubTarget[] findMatching(String pubid, String method, boolean onlyEnabled, boolean onlyMirror)
            throws AssetException {
        List<String> tables = new ArrayList<String>(Arrays.asList(getTableName()));
        StringBuilder from = new StringBuilder(getTableName()).append(" t");
        StringBuilder where = new StringBuilder();
        List<String[]> params = new ArrayList<String[]>();
        if (pubid != null) {
            tables.add(PUBLICATION_TABLE);
            from.append(", ").append(PUBLICATION_TABLE).append(" p");
            where.append(" AND p.cs_ownerid=t.id AND p.cs_pubid=?");
            params.add(new String[] { PUBLICATION_TABLE, "cs_pubid", pubid });
        }
        // Both method and onlyMirror add their own d.dtype=? test, so when both are given and
        // method is not DeliveryType.MIRROR, no row can match.
        if (method != null || onlyMirror) {
            tables.add("DeliveryType");
            from.append(", DeliveryType d");
            where.append(" AND d.id=t.").append(PubTarget.DELIVERYTYPE);
            if (method != null) {
                where.append(" AND d.dtype=?");
                params.add(new String[] { "DeliveryType", "dtype", method });
            }
            if (onlyMirror) {
                where.append(" AND d.dtype=?");
                params.add(new String[] { "DeliveryType", "dtype", DeliveryType.MIRROR });
            }
        }
        if (onlyEnabled) {
            where.append(" AND t.").append(PubTarget.ENABLED).append("=?");
            params.add(new String[] { getTableName(), PubTarget.ENABLED, "T" });
        }
        // substring(4) drops the leading " AND". With only pubid given this yields "SELECT t.id
        // FROM PubTarget t, PubTarget_Publication p WHERE p.cs_ownerid=t.id AND p.cs_pubid=? ORDER
        // BY t.name"; with no filters there is no WHERE at all.
        String sql = "SELECT t.id FROM " + from + (where.length() > 0 ? " WHERE" + where.substring(4) : "")
                + " ORDER BY t.name";
        PreparedStmt stmt = new PreparedStmt(sql, tables);
        // Each element is typed by the table and column of its triple.
        for (int i = 0; i < params.size(); i++)
            stmt.setElement(i, params.get(i)[0], params.get(i)[1]);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < params.size(); i++) {
            // The site id is bound as a number, so a pubid that is not a whole number makes
            // Long.parseLong throw NumberFormatException.
            if ("cs_pubid".equals(params.get(i)[1]))
                param.setLong(i, Long.parseLong(params.get(i)[2]));
            else
                param.setString(i, params.get(i)[2]);
        }
        ICS ics = getICS();
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, true);
        int errno = ics.GetErrno();
        // Any errno other than 0 or -101 fails the call; -101 goes on like success.
        if (errno != 0 && errno != -101)
            throw new AssetException("Reading the publishing targets failed with errno " + errno);
        // Clears the errno so that a tolerated -101 does not reach the caller.
        ics.ClearErrno();
        List<IPubTarget> targets = new ArrayList<IPubTarget>();
        try {
            // Rows are numbered from 1, and the loop ends at the first row that cannot be reached.
            for (int row = 1; list != null && list.hasData() && list.moveToRow(IList.gotorow, row); row++) {
                // Each id is read again as a full row; a target whose Load fails is skipped, and
                // the finally block clears the errno that Load set.
                PubTarget target = PubTarget.Load(ics, list.getValue("id"));
                if (target != null)
                    targets.add(target);
            }
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        } finally {
            ics.ClearErrno();
        }
        // Targets come out in name order, and the array is empty when none match.
        return targets.toArray(new IPubTarget[targets.size()]);
    }
}
