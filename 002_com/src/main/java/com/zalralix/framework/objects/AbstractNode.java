/*
 * Base of the nodes kept one per row in a tree table. A row holds the node id (nid), the parent's
 * node id (nparentid, 0 for a root), the rank among its siblings (nrank), the object the node
 * stands for (otype, oid, oversion) and the node code (ncode). GetObjectType and GetObjectId give
 * the object the node stands for. Save inserts a new node (with a generated id) or updates the row
 * of a read one; Read and Gather load a row. The static helpers create the table and look nodes up.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractNode extends AbstractObject implements IAbstractNode
{
    private static final long serialVersionUID = 1L;

    public static final String NID = "nid";
    public static final String NPARENTID = "nparentid";
    public static final String NRANK = "nrank";
    public static final String OTYPE = "otype";
    public static final String OID = "oid";
    public static final String OVERSION = "oversion";
    public static final String NCODE = "ncode";

    /** The columns of a node row, in the order Save writes them. */
    static final String[] COLUMNS = {NPARENTID, NRANK, OTYPE, OID, OVERSION, NCODE, NID};

    private final String treeName;

    protected AbstractNode(String sTreeName)
    {
        super(sTreeName);
        treeName = sTreeName;
    }

    protected AbstractNode(String sTreeName, Long lParentId, String sObjectType, Long lObjectId, Integer iObjectVersion,
            Integer iNodeRank, String sNodeCode)
    {
        this(sTreeName);
        Set(NPARENTID, lParentId);
        Set(OTYPE, sObjectType);
        Set(OID, lObjectId);
        SetNodeRank(iNodeRank);
        if (iObjectVersion != null)
            Set(OVERSION, iObjectVersion.toString());
        SetNodeCode(sNodeCode);
    }

    public void Set(String field, Long value)
    {
        Set(field, value == null ? null : value.toString());
    }

    public Long GetLong(String field)
    {
        String value = Get(field);
        return value == null || value.length() == 0 ? null : Long.valueOf(value.trim());
    }

    public Long GetNodeId()
    {
        return GetLong(NID);
    }

    public Long GetParentId()
    {
        return GetLong(NPARENTID);
    }

    public Long GetObjectId()
    {
        return GetLong(OID);
    }

    public String GetObjectType()
    {
        return Get(OTYPE);
    }

    public String GetNodeCode()
    {
        return Get(NCODE);
    }

    public void SetNodeCode(String sNodeCode)
    {
        Set(NCODE, sNodeCode);
    }

    public Integer GetNodeRank()
    {
        String value = Get(NRANK);
        return value == null || value.length() == 0 ? null : Integer.valueOf(value.trim());
    }

    public void SetNodeRank(Integer iNodeRank)
    {
        Set(NRANK, iNodeRank == null ? null : iNodeRank.toString());
    }

    public void SetParent(IAbstractNode oParent)
    {
        Set(NPARENTID, oParent.Get(NID));
    }

    /** Makes the node stand for the object. */
    public void SetObject(IAbstractObject oObject)
    {
        Set(OTYPE, oObject.GetObjectType());
        Set(OID, oObject.GetObjectId());
    }

    /** Loads the columns of the list's current row. */
    public void Gather(ICS ics, IList list)
    {
        try
        {
            for (int i = 0; i < list.numColumns(); i++)
            {
                String column = list.getColumnName(i);
                Set(column, list.getValue(column));
            }
        }
        catch (NoSuchFieldException e)
        {
            ics.SetErrno(-13003);
        }
    }

    /** Loads the node with the given node id; 0 or the errno (-101 when there is none). */
    public int Read(ICS ics, Long lNodeId)
    {
        IList row = TreeCatalog.Node(ics, treeName, lNodeId);
        if (row == null)
            return ics.GetErrno() != 0 ? ics.GetErrno() : -101;
        Gather(ics, row);
        ics.RegisterList(row.getName(), null);
        return ics.GetErrno();
    }

    /** Writes the node: a new row (with a new node id) the first time, an update afterwards. */
    public int Save(ICS ics)
    {
        boolean insert = GetNodeId() == null;
        if (insert)
            Set(NID, ics.genID(true));
        String sql = insert
                ? "INSERT INTO " + treeName + " (" + String.join(",", COLUMNS) + ") VALUES (?,?,?,?,?,?,?)"
                : "UPDATE " + treeName + " SET " + String.join("=?,", Arrays.copyOf(COLUMNS, COLUMNS.length - 1))
                        + "=? WHERE " + NID + "=?";
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(treeName));
        for (int i = 0; i < COLUMNS.length; i++)
            stmt.setElement(i, treeName, COLUMNS[i]);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < COLUMNS.length; i++)
        {
            String value = Get(COLUMNS[i]);
            if (value == null || value.length() == 0)
                continue;
            if (OTYPE.equals(COLUMNS[i]) || NCODE.equals(COLUMNS[i]))
                param.setString(i, value);
            else
                param.setLong(i, Long.parseLong(value.trim()));
        }
        ics.ClearErrno();
        ics.SQL(stmt, param, false);
        int errno = ics.GetErrno();
        if (errno == -502)
            ics.ClearErrno();
        else if (errno != 0 && insert)
            Set(NID, (String) null);
        ics.FlushCatalog(treeName);
        return errno == -502 ? 0 : errno;
    }

    /** Deletes the node's row; 0 or the errno. */
    public int Delete(ICS ics)
    {
        PreparedStmt stmt = new PreparedStmt("DELETE FROM " + treeName + " WHERE " + NID + "=?",
                Collections.singletonList(treeName));
        stmt.setElement(0, treeName, NID);
        StatementParam param = stmt.newParam();
        param.setLong(0, GetNodeId().longValue());
        ics.ClearErrno();
        ics.SQL(stmt, param, false);
        int errno = ics.GetErrno();
        ics.FlushCatalog(treeName);
        if (errno == -502)
        {
            ics.ClearErrno();
            return 0;
        }
        return errno;
    }

    /**
     * The children of the node, only those standing for objects of the given type, id and version
     * and having the given node code where these are given, ordered by the column sOrder; null
     * when there are none.
     */
    public IList Children(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sCode, String sOrder)
    {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put(NPARENTID, GetNodeId());
        where.put(OTYPE, sObjectType);
        where.put(OID, lObjectId);
        where.put(OVERSION, iObjectVersion == null ? null : Long.valueOf(iObjectVersion.longValue()));
        where.put(NCODE, sCode);
        return TreeCatalog.Select(ics, treeName, where, sOrder);
    }

    /** The nodes standing for the object (of any version when iObjectVersion is null), or null. */
    public static IList Lookup(ICS ics, String sTreeName, String sObjectType, Long lObjectId, Integer iObjectVersion)
    {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put(OTYPE, sObjectType);
        where.put(OID, lObjectId);
        where.put(OVERSION, iObjectVersion == null ? null : Long.valueOf(iObjectVersion.longValue()));
        return TreeCatalog.Select(ics, sTreeName, where, null);
    }

    /**
     * The root nodes (parent 0 in sParentField, nparentid by default) standing for the object,
     * ordered by sRankField when given; null when there are none.
     */
    public static IList Root(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sParentField,
            String sRankField, String sTreeName)
    {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put(OTYPE, sObjectType);
        where.put(OID, lObjectId);
        where.put(OVERSION, iObjectVersion == null ? null : Long.valueOf(iObjectVersion.longValue()));
        where.put(sParentField == null ? NPARENTID : sParentField, Long.valueOf(0));
        return TreeCatalog.Select(ics, sTreeName, where, sRankField);
    }

    /**
     * Creates the tree table with the node columns and the columns of the schema (ColumnDefinition
     * objects) when bDoTables is set. Returns 0 or the errno.
     */
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bDoTables, String sTreeName)
    {
        return bDoTables ? createTable(ics, "tree", schema, uploadDir, aclList, sTreeName) : 0;
    }

    public void writeBinaryObject(ObjectOutputStream x) throws IOException
    {
        List<String> values = new ArrayList<String>();
        for (String column : COLUMNS)
            values.add(Get(column));
        x.writeObject(values.toArray(new String[values.size()]));
    }

    public void readBinaryObject(ObjectInputStream x) throws Exception
    {
        String[] values = (String[]) x.readObject();
        for (int i = 0; i < COLUMNS.length; i++)
            Set(COLUMNS[i], values[i]);
    }

    /** As writeBinaryObject; a node holds no files, so fileNamesOnly changes nothing. */
    public void writeBinaryObject(ObjectOutputStream x, boolean fileNamesOnly) throws IOException
    {
        writeBinaryObject(x);
    }

    /** As readBinaryObject; a node holds no files, so fileNamesOnly changes nothing. */
    public void readBinaryObject(ObjectInputStream x, boolean fileNamesOnly) throws Exception
    {
        readBinaryObject(x);
    }
}
