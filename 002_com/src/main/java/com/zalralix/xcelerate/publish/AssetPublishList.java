/*
 * The AssetPublishList table: the assets a publishing session is publishing, one row per
 * session, asset type and asset id. A session adds its assets before it checks them for edits and
 * removes them when it ends.
 */
package com.zalralix.xcelerate.publish;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;

/**
 * The assets of publishing sessions.
 */
public class AssetPublishList extends BaseTable {

    public static final String TABLENAME = "AssetPublishList";

    private static final String sessionField = "pubsessionid";
    private static final String typeField = "assettype";
    private static final String idField = "assetid";

    public AssetPublishList(ICS ics) {
        super(ics, TABLENAME);
    }

    /** Adds the assets, given as lists of ids by asset type, to the session. */
    public void addSessionAssets(String sessionID, Map<String, List<String>> idsByType) throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());
        int row = 0;
        for (Map.Entry<String, List<String>> e : idsByType.entrySet()) {
            for (String id : e.getValue()) {
                list.setValString(sessionField + row, sessionID);
                list.setValString(typeField + row, e.getKey());
                list.setValString(idField + row, id);
                row++;
            }
        }
        if (row > 0)
            callCatalogManager(list);
    }

    /** Removes all assets of the session. */
    public void deleteSessionAssets(String sessionID) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE " + sessionField + "=?",
            Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), sessionField);
        StatementParam param = stmt.newParam();
        param.setString(0, sessionID);
        ICS ics = getICS();
        ics.ClearErrno();
        ics.SQL(stmt, param, false);
        int errno = ics.GetErrno();
        if (errno != 0 && errno != -101 && errno != -502)
            throw new AssetException("Deleting the assets of session " + sessionID + " failed with errno " + errno);
        ics.ClearErrno();
        flushTable();
    }
}
