/*
 * Stores per-session object bytes in the scratch table, one row per session and object pair, keyed
 * by the composite id session:object and stamped with a time used for aging. saveData only buffers
 * into lazyWriteHash. writeData later finds which buffered ids already have rows, edits those and
 * adds the rest, all under one shared timestamp. Reads check the buffer first, and every removal
 * or multi-row query calls writeData before touching the table, so the table reflects buffered
 * writes. install and deinstall create and drop the table through the catalog manager.
 */
package com.zalralix.visitor.sessionmanager;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.interfaces.ISessionManager;
import com.zalralix.visitor.util.Properties;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class SessionManager extends BaseTable implements ISessionManager{

    /**
     * Pending writes keyed by composite id. A second saveData for the same pair replaces the
     * earlier element, so only the latest bytes are written; emptied at the end of each writeData
     * that completes.
     */
    private Hashtable lazyWriteHash = new Hashtable();

    private static final String _id = "id";
    private static final String _id2 = "id2";
    private static final String _id3 = "id3";
    private static final String _timestamp = "timestamp";
    private static final String _timestamp_type = "BIGINT";
    private static final String _tname = "scratch";
    private static final String _data = "urldata";
    static final String loadObj = "SELECT urldata FROM scratch WHERE id = %s";
    /**
     * Used by _loadFromScratch, where the id is bound as a parameter rather than spliced into the
     * SQL.
     */
    static final String loadObj_Prepared = "SELECT urldata FROM scratch WHERE id =?";
    /**
     * Every session id that has at least one stored row; used by removeAllSessions.
     */
    static final String loadSS = "SELECT DISTINCT id2 FROM scratch";
    /**
     * Base query for getMultipleData, which appends an optional WHERE clause.
     */
    static final String loadValues = "SELECT id3,urldata FROM scratch";
    private static final String _IN_LP = " IN (";
    private static final String COMMA = ",";
    private static final String _WHERE_ = " WHERE ";
    private static final String RP = ")";

    public SessionManager(ICS csHandle)
    {
        super(csHandle, _tname);
    }


    public void install(String aclList) throws AssetException
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        Properties.getRequiredProperty(getICS(), "vis.editrole");
        aclList = "";
        list.setValString("aclList", aclList);
        list.setValString("systable","no");
        list.setValString("tablename", _tname);
        // The upload directory for the table comes from the vis.sessiondata path property.
        list.setValString("uploadDir", Properties.getRequiredPath(getICS(), "vis.sessiondata"));
        String NULLString = Properties.getRequiredProperty(getICS(), "cc.null");
        String varcharString = Properties.getRequiredProperty(getICS(), "cc.varchar");
        String primaryString = Properties.getRequiredProperty(getICS(), "cc.primary");

        // Columns: id is the composite key and primary key, up to 64 characters; id2 holds the
        // session and id3 the object, 32 characters each; timestamp is a required BIGINT; urldata
        // is 128 characters and is written through an upload with a _file name.
        list.setValString("colname0", _id);
        list.setValString("colvalue0", varcharString + "(64) " + primaryString);
        list.setValString("colname1", _id2);
        list.setValString("colvalue1", varcharString + "(32) " + NULLString);
        list.setValString("colname2", _id3);
        list.setValString("colvalue2", varcharString + "(32) " + NULLString);
        list.setValString("colname3", _timestamp);
        list.setValString("colvalue3", _timestamp_type + " NOT NULL");
        list.setValString("colname4", _data);
        list.setValString("colvalue4", varcharString + "(128) " + NULLString);
        callCatalogManager(list);
    }



    public void deinstall()
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", _tname);
        // Any failure is swallowed, so deinstall never throws.
        try
        {
            callCatalogManager(list);
        }

        catch (Exception e)

        {}
    }


    /**
     * Joins with a colon: session "s1" and object "42" give "s1:42".
     */
    private static String toCompositeID(String cid, String objID)
    {
        return cid + ':' + objID;
    }

    public void writeData() throws AssetException
    {
        // With nothing buffered, no query or catalog call is made.
        if (lazyWriteHash.size() == 0)
            return;
        IList result;
        // Builds SELECT id,urldata FROM scratch WHERE id IN (...) listing every buffered id, with
        // a comma before every id except the first.
        Enumeration enumx = lazyWriteHash.elements();
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append(_id);
        sb.append(COMMA).append(_data);
        sb.append(" FROM ");
        sb.append(_tname);
        sb.append(_WHERE_);
        sb.append(_id);
        sb.append(_IN_LP);
        boolean needComma = false;
        WriteElement e;
        while (enumx.hasMoreElements()) {
            e = (WriteElement)enumx.nextElement();
            if (needComma) {
                sb.append(COMMA);
            } else  {
                needComma = true;
            }
            sb.append(quoteSQLString(e.getID()));
        }
        sb.append(RP);
        result = querySQL(sb.toString());
        Hashtable updateElements = new Hashtable();
        String updateid, fileName;
        WriteElement we;
        try {
            int k;
            // Walks result rows from 1 until moveToRow reports no further row; each id returned
            // already has a row, so it must be edited, not added.
            for (int i = 0; result.moveToRow(3, i + 1); i++) {
                updateid = result.getValue(_id);
                fileName = result.getValue(_data);
                // Keeps only the text before the last comma of the stored urldata value, e.g.
                // "a,b,c" becomes "a,b"; a value with no comma is kept whole.
                k = fileName.lastIndexOf(COMMA);
                if (k != -1) {
                    fileName = fileName.substring(0, k);
                }
                // The id is a key of lazyWriteHash because the query listed only those ids; the
                // element then reuses the stored file name.
                we = (WriteElement) lazyWriteHash.get(updateid);
                we.setFileName(fileName);
                updateElements.put(updateid, we);
            }
        } catch (NoSuchFieldException nfe) {
          getICS().SetErrno(-13700);
          throw new AssetException(nfe.getMessage());
        }
        // Milliseconds since the epoch, as decimal text, shared by every row in this flush.
        String timestamp = (new Long((new GregorianCalendar()).getTime().getTime())).toString();

// Add new elements
        if ((lazyWriteHash.size() - updateElements.size()) > 0) {
        // Buffered elements not found in updateElements are new rows. Their fields carry the
        // running number j, so the first uses id0, urldata0 and urldata0_file.
        FTValList ivl = new FTValList();
        ivl.setValString("ftcmd", "addrows");
        ivl.setValString("tablename", _tname);
        WriteElement el;
        int j = 0;
        byte[] data;
        Enumeration enoom = lazyWriteHash.elements();
            while (enoom.hasMoreElements()) {
                el = (WriteElement) enoom.nextElement();
                if (updateElements.containsKey(el.getID())){
                    continue;
                }
                ivl.setValString(_id3 + j, el.getObjectID());
                ivl.setValString(_id2 + j, el.getSessionID());
                ivl.setValString(_id + j, el.getID());
                ivl.setValString(_timestamp + j, timestamp);
                // data.length is read, so the bytes given to saveData must not be null.
                data = el.getData();
                ivl.setValBLOB(_data + j, data, data.length);
                // New elements have no file name, so getFileName asks ICS for a generated id.
                ivl.setValString(_data + j + "_file", el.getFileName(getICS()));
                j++;
            }
            if (j > 0) {
                callCatalogManager(ivl);
            }
        }
// Update existing elements
        if (updateElements.size() > 0) {
        // Existing rows go through editrows with the same field layout, and getFileName returns
        // the name recovered from the table.
        FTValList ivl = new FTValList();
        ivl.setValString("ftcmd", "editrows");
        ivl.setValString("tablename", _tname);
        WriteElement el;
        int j = 0;
        byte[] data;
        Enumeration enoom = updateElements.elements();
            while (enoom.hasMoreElements()) {
                el = (WriteElement) enoom.nextElement();
                ivl.setValString(_id3 + j, el.getObjectID());
                ivl.setValString(_id2 + j, el.getSessionID());
                ivl.setValString(_id + j, el.getID());
                ivl.setValString(_timestamp + j, timestamp);
                data = el.getData();
                ivl.setValBLOB(_data + j, data, data.length);
                ivl.setValString(_data + j + "_file", el.getFileName(getICS()));
                j++;
            }
            if (j > 0) {
                callCatalogManager(ivl);
            }
        }
        // Reached only if both catalog calls return; if either throws, the buffer keeps its
        // elements for a later flush.
        lazyWriteHash.clear();
    }


    public void saveData(String friendlyID,
                         String objectID,
                         byte[] bytes) throws AssetException
    {
    // Nothing reaches the database here; the row is written at the next writeData or at any method
    // that calls it.
    String compositeID = toCompositeID(friendlyID, objectID);
    lazyWriteHash.put(compositeID, new WriteElement(compositeID, friendlyID, objectID, bytes));
    }

    public byte[] loadData(String friendlyID,
                           String objectID) throws AssetException
    {
        String compositeID = toCompositeID(friendlyID, objectID);
        // A buffered element takes precedence, so a value saved but not yet flushed can still be
        // read.
        WriteElement x = (WriteElement)lazyWriteHash.get(compositeID);
        if (x != null) {
            return x.getData();
        }

        IList slist = null;
        try {
            // Any exception from the lookup is ignored and leaves slist null, so the method
            // returns null as if no row existed.
            slist = _loadFromScratch(toCompositeID(friendlyID, objectID));
        } catch (Exception ingore) {
        }

        if (null != slist && slist.hasData())
        {
            try
            {
            // Reads the uploaded bytes of urldata from the row that _loadFromScratch moved to.
            return (slist.getFileData("urldata"));
            }
            catch (NoSuchFieldException nfe)
            {
              getICS().SetErrno(-13700);
              throw new AssetException(nfe.getMessage());
            }
        }

        return null;

    }
    private IList _loadFromScratch(String identifier)
    {
        IList ret = null;
        // The table is listed for the statement, and element 0 is described as column id of
        // scratch before the identifier is bound to it.
        PreparedStmt stmt = new PreparedStmt(loadObj_Prepared,Arrays.asList(new String[] {_tname}));
        stmt.setElement(0,_tname,_id);
        StatementParam param = stmt.newParam();
        param.setString(0, identifier);
        ret = getICS().SQL(stmt,param,true);
        if (ret != null && ret.hasData()) {
            // Moves to the first row so callers can read fields without moving first.
            ret.moveTo(1);
        }
        return ret;
    }


    public void removeData(String friendlyID, String objectID) throws AssetException
    {
        // Flushes first so that a buffered row for this pair is already in the table and gets
        // deleted; otherwise it would stay in the buffer and be written by a later flush.
        writeData();
        FTValList ivl = new FTValList();
        ivl.setValString("id", toCompositeID(friendlyID, objectID));
        ivl.setValString("Delete uploaded file(s)", "yes");
        ivl.setValString("ftcmd", "deleterow");
        ivl.setValString("tablename", _tname);
        callCatalogManager(ivl);

    }

    public void removeSession(String lfriendlyID) throws AssetException
    {
            writeData();
            FTValList ivl = new FTValList();
            // The id sent is the session id followed by a colon and %.
            ivl.setValString("id", toCompositeID(lfriendlyID, "%"));
            ivl.setValString("ftcmd", "deleterow");
            ivl.setValString("Delete uploaded file(s)", "yes");
            ivl.setValString("tablename", _tname);
            callCatalogManager(ivl);
    }

    public void removeAllSessions() throws AssetException
    {
        writeData();
        IList slist = querySQL(loadSS);
        if (!slist.hasData()) {
            return;
	    }
	    try {
            // Only sessions that ICS reports as no longer existing are removed; live sessions keep
            // their rows.
            for (int i = 0; slist.moveToRow(3, i + 1); i++) {
              String ss = slist.getValue(_id2);
              if (!getICS().SessionExists(ss)) {
                removeSession(ss);
              }
            }
        } catch (NoSuchFieldException nfe) { 
          getICS().SetErrno(-13700);
          throw new AssetException(nfe.getMessage());
        }
    }

    public IList getMultipleData(String friendlyID, IList inputList) throws AssetException,
                                                                            NoSuchFieldException
    {
        writeData();
        StringBuffer sb = new StringBuffer();

        // With a null inputList no WHERE clause is added and every row in the table is returned,
        // whatever friendlyID is.
        if (inputList != null) {

            sb.append(_WHERE_);
            sb.append(_id);
            sb.append(_IN_LP);

            String idval;

            for (int i = 0; inputList.moveToRow(3, i + 1); i++)
            {
                if (i != 0)
                {sb.append(COMMA);}

                idval = inputList.getValue(_id);

                // Each input id is combined with friendlyID, e.g. s1 and a give s1:a, quoted into
                // the IN list.
                sb.append(quoteSQLString(toCompositeID(friendlyID, idval)));
            }

            sb.append(RP);
        }

        IList results = querySQL(loadValues + sb.toString());
        // Sized from the result count; each row keeps the object id from id3 and the urldata
        // bytes.
        DataList dl = new DataList(results.numRows());
        try {
        for (int i = 0; results.moveToRow(3, i + 1); i++) {
            dl.setRow(i, results.getValue(_id3), results.getFileData(_data));
        }
        } catch (NoSuchFieldException nfe) { 
          getICS().SetErrno(-13700);
          throw new AssetException(nfe.getMessage());
        }

        return dl;
    }

    // Deletes the objects stored before the given timestamp
    public void removeOldData(long timestamp) throws AssetException
    {
        writeData(); // make sure we write all the objects first
        // Compared against the millisecond timestamps that writeData stores; deleteSQL receives
        // the query and the id column name.
        deleteSQL("SELECT id FROM scratch WHERE timestamp<" +
                  Long.toString(timestamp), "id");
    }

    public IList getAbandonedObjects(String objectID, long startingDate, long endingDate) throws AssetException
    {
        writeData(); // make sure we write all the objects first
        // The range excludes startingDate and includes endingDate, and the columns come back as
        // odate and osession.
        return querySQL("SELECT timestamp AS odate,id2 AS osession FROM scratch WHERE timestamp>" +
                    Long.toString(startingDate) + " AND " +
                    _timestamp +
                    "<=" +
                    Long.toString(endingDate) +
                    " AND " +
                    _id3 +
                    "=" +
                    quoteSQLString(objectID));
    }

    /**
     * One buffered write: composite id, session id, object id and bytes, plus a file name that
     * writeData sets only for rows already in the table.
     */
    public class WriteElement
    {
        private String id, sessionID, objectID;
        private byte[] data;
        private String fileName;
        public WriteElement(String id, String cid, String oid, byte[] data)
        {
            this.id = id;
            sessionID = cid;
            objectID = oid;
            this.data = data;
            fileName = null;
        }
        public void setFileName(String fileName){this.fileName = fileName;}
        public byte[] getData(){return data;}
        public String getID(){return id;}
        public String getSessionID(){return sessionID;}
        public String getObjectID(){return objectID;}
        /**
         * Each call without a stored name asks ICS again, so two calls can return different
         * values; writeData calls it once per row.
         */
        public String getFileName(ICS csHandle)
        {
            if (fileName != null) {
                return fileName;
            } else {
                return csHandle.genID(true);
            }
        }
     }
}
