/*
 * The attribute values of one asset: an item (NewAttributeItemFolderC) per attribute id for the
 * values set on the asset, and for each filter that derived values a table of its items by
 * attribute id. A null filter id names the values set on the asset. The values are read from and
 * written to attribute lists (IListBasic: value, ordinal, and for files folder and file), from
 * the asset type's native attribute rows, from uploads, and through streams.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IBlobService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public class NewAttributesFolderC
{
    /** Column names of attribute lists and of the native attribute rows. */
    private static final String VALUE = "value";
    private static final String ORDINAL = "ordinal";
    private static final String FOLDER = "foldervalue";
    private static final String FILE = "urlvalue";
    private static final String NATIVE_ATTRID = "cs_attrid";
    private static final String NATIVE_ORDINAL = "cs_ordinal";
    private static final String NATIVE_INHERITED = "cs_assetgroupid";
    private static final String NATIVE_BLOB = "blobvalue";
    private static final String NATIVE_VALUE_SUFFIX = "value";
    private static final String BLOB_DATA = "urldata";
    private static final String BLOB_FOLDER = "folder";

    /** attribute id to item, for the values set on the asset */
    private Hashtable attributeHash = new Hashtable();
    /** filter id to a table of attribute id to item */
    private Hashtable derivedHash = new Hashtable();

    public NewAttributesFolderC()
    {
    }

    public NewAttributesFolderC(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        this(in, false);
    }

    /** Reads a folder writeObject wrote with the same fileNamesOnly. */
    public NewAttributesFolderC(ObjectInputStream in, boolean fileNamesOnly) throws IOException, ClassNotFoundException
    {
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            setAttribute(new NewAttributeItemFolderC(in, fileNamesOnly));
    }

    public void writeObject(ObjectOutputStream out) throws IOException
    {
        writeObject(out, false);
    }

    public void writeObject(ObjectOutputStream out, boolean fileNamesOnly) throws IOException
    {
        int count = attributeHash.size();
        for (Enumeration e = derivedHash.elements(); e.hasMoreElements();)
            count += ((Hashtable) e.nextElement()).size();
        out.writeInt(count);
        for (Enumeration e = attributeHash.elements(); e.hasMoreElements();)
            ((NewAttributeItemFolderC) e.nextElement()).writeObject(out, fileNamesOnly);
        for (Enumeration d = derivedHash.elements(); d.hasMoreElements();)
        {
            for (Enumeration e = ((Hashtable) d.nextElement()).elements(); e.hasMoreElements();)
                ((NewAttributeItemFolderC) e.nextElement()).writeObject(out, fileNamesOnly);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Items

    public Hashtable getAttributeHash()
    {
        return attributeHash;
    }

    public Hashtable getDerivedHash()
    {
        return derivedHash;
    }

    /** The items the filter derived, by attribute id; an empty table when it derived none. */
    public Hashtable getDerivedHash(String filterID)
    {
        Hashtable hash = (Hashtable) derivedHash.get(filterID);
        return hash == null ? new Hashtable() : hash;
    }

    private Hashtable table(String filterID, boolean create)
    {
        if (filterID == null || filterID.length() == 0)
            return attributeHash;
        Hashtable hash = (Hashtable) derivedHash.get(filterID);
        if (hash == null && create)
        {
            hash = new Hashtable();
            derivedHash.put(filterID, hash);
        }
        return hash;
    }

    public NewAttributeItemFolderC getAttribute(String filterID, String attributeID)
    {
        Hashtable hash = table(filterID, false);
        return hash == null ? null : (NewAttributeItemFolderC) hash.get(attributeID);
    }

    /** Stores the item in place of the one of its filter and attribute. */
    public void setAttribute(NewAttributeItemFolderC item)
    {
        table(item.getFilterID(), true).put(item.getAttributeID(), item);
    }

    public void delete(String filterID, String attributeID)
    {
        Hashtable hash = table(filterID, false);
        if (hash != null)
            hash.remove(attributeID);
    }

    /** Drops every derived value; the values set on the asset stay. */
    public void clearDerived()
    {
        derivedHash.clear();
    }

    /** The item of the filter and attribute, made (of the given kind) when there is none yet. */
    private NewAttributeItemFolderC item(String filterID, String attributeID, boolean isURL)
    {
        NewAttributeItemFolderC item = getAttribute(filterID, attributeID);
        if (item == null)
        {
            item = new NewAttributeItemFolderC(attributeID, filterID, 1, isURL);
            setAttribute(item);
        }
        return item;
    }

    /** Adds a value to those of the attribute. */
    public void addAttribute(String filterID, String attributeID, String value, String ordinal)
    {
        item(filterID, attributeID, false).addValue(value, ordinal);
    }

    /** Adds a file value to those of the attribute. */
    public void addAttribute(String filterID, String attributeID, String fileName, String ordinal, FTVAL file,
            String folder)
    {
        item(filterID, attributeID, true).addValue(fileName, ordinal, file, folder);
    }

    /** Makes the value the attribute's only one. */
    public void setSingle(String filterID, String attributeID, String value, String ordinal)
    {
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(attributeID, filterID, 1, false);
        item.addValue(value, ordinal);
        setAttribute(item);
    }

    /** Makes the file (named value, in folder) the attribute's only value; a null file makes a plain value. */
    public void setSingle(String filterID, String attributeID, String value, String ordinal, FTVAL file, String folder)
    {
        if (file == null)
        {
            setSingle(filterID, attributeID, value, ordinal);
            return;
        }
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(attributeID, filterID, 1, true);
        item.addValue(value, ordinal, file, folder);
        setAttribute(item);
    }

    // ---------------------------------------------------------------------------------------
    // Attribute lists

    /** The attribute's values as a list, or null when it has none. */
    public IListBasic get(String filterID, String attributeID)
    {
        NewAttributeItemFolderC item = getAttribute(filterID, attributeID);
        return item == null ? null : item.getList();
    }

    /** The attribute's values set on the asset followed by those every filter derived; null when none. */
    public IListBasic getMerged(String attributeID)
    {
        NewAttributeItemFolderC merged = null;
        NewAttributeItemFolderC own = getAttribute(null, attributeID);
        if (own != null)
            merged = copyInto(merged, own);
        for (Enumeration e = derivedHash.elements(); e.hasMoreElements();)
        {
            NewAttributeItemFolderC derived = (NewAttributeItemFolderC) ((Hashtable) e.nextElement()).get(attributeID);
            if (derived != null)
                merged = copyInto(merged, derived);
        }
        return merged == null ? null : merged.getList();
    }

    private static NewAttributeItemFolderC copyInto(NewAttributeItemFolderC target, NewAttributeItemFolderC source)
    {
        if (target == null)
            target = new NewAttributeItemFolderC(source.getAttributeID(), null, source.countValues(), source.isURL());
        for (int i = 0; i < source.countValues(); i++)
            target.addValue(source.getStringValue(i), source.getOrdinalValue(i), source.getFileValue(i),
                    source.getFolderValue(i));
        return target;
    }

    /** The ids of all attributes with values, set or derived, in column assetid. */
    public IList getTotal()
    {
        Set<String> ids = new LinkedHashSet<String>();
        for (Enumeration e = attributeHash.keys(); e.hasMoreElements();)
            ids.add((String) e.nextElement());
        for (Enumeration d = derivedHash.elements(); d.hasMoreElements();)
        {
            for (Enumeration e = ((Hashtable) d.nextElement()).keys(); e.hasMoreElements();)
                ids.add((String) e.nextElement());
        }
        SingleStringList list = new SingleStringList(ids.size(), "assetid");
        int i = 0;
        for (String id : ids)
            list.setRow(i++, id);
        return list;
    }

    /**
     * Makes the rows of the list (value, ordinal, and for files foldervalue and the file in
     * urlvalue) the attribute's values; a null or empty list removes them.
     */
    public void set(String filterID, String attributeID, IListBasic values) throws NoSuchFieldException
    {
        if (values == null || !values.hasData())
        {
            delete(filterID, attributeID);
            return;
        }
        boolean isURL = hasColumn(values, FILE);
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(attributeID, filterID, values.numRows(), isURL);
        for (int i = 1; values.moveTo(i); i++)
        {
            String ordinal = optional(values, ORDINAL);
            if (isURL)
                item.addValue(values.getValue(VALUE), ordinal, values.getFileContents(FILE), optional(values, FOLDER));
            else
                item.addValue(values.getValue(VALUE), ordinal);
        }
        setAttribute(item);
    }

    /**
     * Makes the uploads the attribute's file values: each row's value names the upload field, the
     * file name is the variable of that name plus "_file" (else the field name), with an optional
     * ordinal and foldervalue. A null or empty list removes the values.
     */
    public void setCgi(ICS ics, String filterID, String attributeID, IList values) throws NoSuchFieldException
    {
        if (values == null || !values.hasData())
        {
            delete(filterID, attributeID);
            return;
        }
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(attributeID, filterID, values.numRows(), true);
        for (int i = 1; values.moveTo(i); i++)
        {
            String field = values.getValue(VALUE);
            String fileName = ics.GetVar(field + "_file");
            item.addValue(fileName == null ? field : fileName, optional(values, ORDINAL), ics.GetCgi(field),
                    optional(values, FOLDER));
        }
        setAttribute(item);
    }

    /**
     * Takes the values from the asset type's attribute rows: cs_attrid, cs_ordinal and the value
     * columns (names ending in "value"); rows a parent passed down (cs_assetgroupid set) are left
     * out. A row whose blobvalue names a stored file is a file value;
     * with fillblobs its name, folder and contents are read through the blob service, else its
     * value is the blob id; with fillblobs a url row's file (in its upload column) is a file value
     * too, under the name it was given.
     */
    public void readNative(ICS ics, IList attributeList, IBlobService blobservice, boolean fillblobs)
            throws AssetException, NoSuchFieldException
    {
        if (attributeList == null)
            return;
        boolean blobs = hasColumn(attributeList, NATIVE_BLOB);
        boolean inheritance = hasColumn(attributeList, NATIVE_INHERITED);
        for (int i = 1; attributeList.moveTo(i); i++)
        {
            if (inheritance)
            {
                String group = attributeList.getValue(NATIVE_INHERITED);
                if (group != null && group.length() > 0)
                    continue;
            }
            String attrid = attributeList.getValue(NATIVE_ATTRID);
            String ordinal = optional(attributeList, NATIVE_ORDINAL);
            String blobid = blobs ? attributeList.getValue(NATIVE_BLOB) : null;
            FTValList url = new FTValList();
            if ((blobid == null || blobid.length() == 0) && fillblobs && hasColumn(attributeList, FILE)
                    && url.setValBLOB(FILE, attributeList.getFileData(FILE)) == 0)
            {
                addAttribute(null, attrid, attributeList.getValue(FILE).replaceFirst("^\\d+_", ""), ordinal, url.getVal(FILE), "");
                continue;
            }
            if (blobid == null || blobid.length() == 0)
            {
                addAttribute(null, attrid, nativeValue(attributeList), ordinal);
                continue;
            }
            if (!fillblobs)
            {
                addAttribute(null, attrid, blobid, ordinal, null, "");
                continue;
            }
            IListBasic blob = blobservice.readBinaryData(blobid);
            if (blob == null || !blob.hasData())
                continue;
            addAttribute(null, attrid, blob.getValue(BLOB_DATA), ordinal, blob.getFileContents(BLOB_DATA),
                    optional(blob, BLOB_FOLDER));
        }
    }

    /** The first value column of the row that holds a value. */
    private static String nativeValue(IList row) throws NoSuchFieldException
    {
        for (int c = 0; c < row.numColumns(); c++)
        {
            String column = row.getColumnName(c);
            if (!column.toLowerCase().endsWith(NATIVE_VALUE_SUFFIX))
                continue;
            String value = row.getValue(column);
            if (value != null && value.length() > 0)
                return value;
        }
        return "";
    }

    private static boolean hasColumn(IList list, String column)
    {
        for (int c = 0; c < list.numColumns(); c++)
        {
            if (column.equalsIgnoreCase(list.getColumnName(c)))
                return true;
        }
        for (int c = 0; c < list.numIndirectColumns(); c++)
        {
            if (column.equalsIgnoreCase(list.getIndirectColumnName(c)))
                return true;
        }
        return false;
    }

    private static String optional(IList list, String column) throws NoSuchFieldException
    {
        return hasColumn(list, column) ? list.getValue(column) : "";
    }
}
