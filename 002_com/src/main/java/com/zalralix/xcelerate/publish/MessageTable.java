/*
 * The PubMessage table: the message log of publishing sessions. Each row holds the session id,
 * the text, a sequence number, the component that logged it, a status (such as SAVED for an
 * asset saved on the target, whose text is then "type:id") and the time it was logged. query
 * selects a session's messages by any of these, values passed as statement parameters.
 */
package com.zalralix.xcelerate.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.realtime.messaging.MessageTableEntry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * The message log of publishing sessions.
 */
public class MessageTable extends BaseTable {

    public static final String TABLENAME = "PubMessage";

    private static final String sessionField = "cs_sessionid";
    private static final String textField = "cs_text";
    private static final String seqField = "cs_seqno";
    private static final String fromField = "cs_from";
    private static final String statusField = "cs_status";
    private static final String dateField = "cs_logdate";

    public MessageTable(ICS ics) {
        super(ics, TABLENAME);
    }

    /**
     * Creates the table and its index on the session id. A null ACL list gives the configured
     * editor role and SiteGod.
     */
    public void install(String aclList) throws AssetException {
        if (aclList == null)
            aclList = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole") + ",SiteGod";
        String nullDescriptor = " " + XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String notNullDescriptor = " NOT NULL";
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String dateValue = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
        String bigintValue = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");

        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        list.setValString("colname0", sessionField);
        list.setValString("colvalue0", bigintValue + notNullDescriptor);
        list.setValString("colname1", textField);
        list.setValString("colvalue1", varcharValue + "(2000)" + nullDescriptor);
        list.setValString("colname2", seqField);
        list.setValString("colvalue2", bigintValue + nullDescriptor);
        list.setValString("colname3", fromField);
        list.setValString("colvalue3", varcharValue + "(255)" + nullDescriptor);
        list.setValString("colname4", statusField);
        list.setValString("colvalue4", varcharValue + "(64)" + nullDescriptor);
        list.setValString("colname5", dateField);
        list.setValString("colvalue5", dateValue + nullDescriptor);
        callCatalogManager(list);
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + sessionField + ")");
    }

    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /** Logs a message of the session. */
    public void addMessage(String sessionID, String text, int seqNo) throws AssetException {
        addMessage(sessionID, text, seqNo, null, null);
    }

    /**
     * Logs a message of the session, with the component that logs it and a status; a longer text
     * is cut to its column's 2000 characters.
     */
    public void addMessage(String sessionID, String text, int seqNo, String from, String status) throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());
        list.setValString(sessionField, sessionID);
        if (text != null)
            list.setValString(textField, text.length() > 2000 ? text.substring(0, 2000) : text);
        list.setValString(seqField, String.valueOf(seqNo));
        if (from != null)
            list.setValString(fromField, from);
        if (status != null)
            list.setValString(statusField, status);
        list.setValString(dateField, Util.formatJdbcDate(new Date()));
        list.setValString("id", getICS().genID(true));
        callCatalogManager(list);
    }

    /** The texts of the session's messages, in the order they were logged. */
    public String[] getMessages(String sessionID) throws AssetException {
        List<MessageTableEntry> entries = select(sessionID, null, -1, null, null);
        String[] rval = new String[entries.size()];
        for (int i = 0; i < rval.length; i++)
            rval[i] = entries.get(i).getText();
        return rval;
    }

    /** Removes the session's messages. */
    public void deleteMessages(String sessionID) throws AssetException {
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
            throw new AssetException("Deleting the messages of session " + sessionID + " failed with errno " + errno);
        ics.ClearErrno();
        flushTable();
    }

    /**
     * The session's messages (a list of MessageTableEntry) that were logged by the component,
     * have the sequence number and the status, and were logged after the date; a null (or -1 for
     * the number) matches any. A failed query is logged and gives an empty list.
     */
    public List query(String sessionID, String from, int seqNo, String status, Date after) {
        try {
            return select(sessionID, from, seqNo, status, after);
        } catch (AssetException e) {
            getICS().LogMsg("MessageTable.query: " + e.getMessage());
            return new ArrayList<MessageTableEntry>();
        }
    }

    private List<MessageTableEntry> select(String sessionID, String from, int seqNo, String status, Date after)
        throws AssetException {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + getTableName() + " WHERE " + sessionField + "=?");
        List<String> columns = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        columns.add(sessionField);
        values.add(sessionID);
        if (from != null) {
            sql.append(" AND " + fromField + "=?");
            columns.add(fromField);
            values.add(from);
        }
        if (seqNo != -1) {
            sql.append(" AND " + seqField + "=?");
            columns.add(seqField);
            values.add(String.valueOf(seqNo));
        }
        if (status != null) {
            sql.append(" AND " + statusField + "=?");
            columns.add(statusField);
            values.add(status);
        }
        if (after != null) {
            sql.append(" AND " + dateField + ">?");
            columns.add(dateField);
            values.add(Util.formatJdbcDate(after));
        }
        sql.append(" ORDER BY " + dateField + "," + seqField);
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Arrays.asList(getTableName()));
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(i, getTableName(), columns.get(i));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.size(); i++)
            param.setString(i, values.get(i));
        IList rows = querySQL(stmt, param, false);
        List<MessageTableEntry> rval = new ArrayList<MessageTableEntry>();
        if (rows == null || !rows.hasData())
            return rval;
        try {
            for (int i = 1; rows.moveTo(i); i++) {
                String seq = rows.getValue(seqField);
                String date = rows.getValue(dateField);
                rval.add(new MessageTableEntry(rows.getValue(sessionField), rows.getValue(textField),
                    seq == null || seq.length() == 0 ? 0 : Long.parseLong(seq), rows.getValue(fromField),
                    rows.getValue(statusField), date == null || date.length() == 0 ? null : Util.parseJdbcDate(date)));
            }
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage(), e);
        }
        return rval;
    }
}
