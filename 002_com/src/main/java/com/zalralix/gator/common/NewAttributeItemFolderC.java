/*
 * The values of one attribute of an asset, as set directly (no filter id) or derived by a filter
 * (the filter's id). Each value has its string (for a file attribute, the file name), its ordinal,
 * and for a file attribute the file contents and the folder. getList gives them as the attribute's
 * IListBasic: a ValueList, or a BLOBList for a file attribute. writeObject and the stream
 * constructor carry an item through a stream; with fileNamesOnly the file contents stay behind
 * and only their names go.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.IListBasic;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewAttributeItemFolderC
{
    private final String attributeID;
    private final String filterID;
    private final boolean url;
    private final List<String> values;
    private final List<String> ordinals;
    private final List<FTVAL> files;
    private final List<String> folders;

    public NewAttributeItemFolderC(String attributeID, String filterID, int count, boolean isURL)
    {
        this.attributeID = attributeID;
        this.filterID = filterID;
        this.url = isURL;
        int size = Math.max(count, 1);
        values = new ArrayList<String>(size);
        ordinals = new ArrayList<String>(size);
        files = new ArrayList<FTVAL>(size);
        folders = new ArrayList<String>(size);
    }

    public NewAttributeItemFolderC(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        this(in, false);
    }

    /** Reads an item writeObject wrote with the same fileNamesOnly. */
    public NewAttributeItemFolderC(ObjectInputStream in, boolean fileNamesOnly)
            throws IOException, ClassNotFoundException
    {
        this((String) in.readObject(), (String) in.readObject(), 0, in.readBoolean());
        int count = in.readInt();
        for (int i = 0; i < count; i++)
        {
            String value = (String) in.readObject();
            String ordinal = (String) in.readObject();
            if (!url)
            {
                addValue(value, ordinal);
                continue;
            }
            String folder = (String) in.readObject();
            FTVAL file = null;
            if (in.readBoolean())
            {
                file = new FTVAL();
                file.readObject(in, fileNamesOnly);
            }
            addValue(value, ordinal, file, folder);
        }
    }

    public void writeObject(ObjectOutputStream out) throws IOException
    {
        writeObject(out, false);
    }

    public void writeObject(ObjectOutputStream out, boolean fileNamesOnly) throws IOException
    {
        out.writeObject(attributeID);
        out.writeObject(filterID);
        out.writeBoolean(url);
        out.writeInt(values.size());
        for (int i = 0; i < values.size(); i++)
        {
            out.writeObject(values.get(i));
            out.writeObject(ordinals.get(i));
            if (!url)
                continue;
            out.writeObject(folders.get(i));
            FTVAL file = files.get(i);
            out.writeBoolean(file != null);
            if (file != null)
                file.writeObject(out, fileNamesOnly);
        }
    }

    public String getAttributeID()
    {
        return attributeID;
    }

    public String getFilterID()
    {
        return filterID;
    }

    /** True for a file attribute, whose values carry file contents and folders. */
    public boolean isURL()
    {
        return url;
    }

    public int countValues()
    {
        return values.size();
    }

    public void addValue(String value, String ordinal)
    {
        addValue(value, ordinal, null, "");
    }

    public void addValue(String value, String ordinal, FTVAL file, String folder)
    {
        values.add(value);
        ordinals.add(ordinal == null ? "" : ordinal);
        files.add(file);
        folders.add(folder == null ? "" : folder);
    }

    public String getStringValue(int i)
    {
        return values.get(i);
    }

    public String getOrdinalValue(int i)
    {
        return ordinals.get(i);
    }

    public FTVAL getFileValue(int i)
    {
        return files.get(i);
    }

    public String getFolderValue(int i)
    {
        return folders.get(i);
    }

    /** The values as the attribute's list: value and ordinal, and for a file attribute its folder and file. */
    public IListBasic getList()
    {
        if (url)
        {
            BLOBList list = new BLOBList(values.size());
            for (int i = 0; i < values.size(); i++)
                list.setRow(i, values.get(i), folders.get(i), ordinals.get(i), files.get(i));
            return list;
        }
        ValueList list = new ValueList(values.size());
        for (int i = 0; i < values.size(); i++)
            list.setRow(i, values.get(i), ordinals.get(i));
        return list;
    }
}
