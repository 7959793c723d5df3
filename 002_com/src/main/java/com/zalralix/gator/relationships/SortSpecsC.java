/*
 * The sort order of a relationship's members: read from and given as a list with the columns
 * attributetypename, attributename and direction, written to a stream as a count followed by the
 * rows, and fixed up for site copies (types and names mapped, or checked for shared assets).
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SortSpecsC extends SortSpecs
{
    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"attributetypename", "attributename", "direction"};

    public SortSpecsC()
    {
    }

    /** Takes the rows of the older form. */
    public SortSpecsC(SortSpecs old)
    {
        for (String[] row : old.specs)
            specs.add(row.clone());
    }

    /** Reads the rows as writeObject wrote them. */
    public SortSpecsC(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            specs.add((String[]) in.readObject());
    }

    public void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(specs.size());
        for (String[] row : specs)
            out.writeObject(row);
    }

    /** Replaces the rows with those of the list. */
    public void readList(IList list) throws NoSuchFieldException
    {
        specs = new ArrayList<String[]>();
        for (int i = 1; i <= list.numRows() && list.moveTo(i); i++)
            specs.add(new String[] {list.getValue(COLUMNS[0]), list.getValue(COLUMNS[1]), list.getValue(COLUMNS[2])});
    }

    public IList getList()
    {
        TripleStringList list = new TripleStringList(specs.size(), COLUMNS[0], COLUMNS[1], COLUMNS[2]);
        for (int i = 0; i < specs.size(); i++)
            list.setRow(i, specs.get(i)[0], specs.get(i)[1], specs.get(i)[2]);
        return list;
    }

    /** Takes the source's rows, each type and attribute mapped to the new site's where it has one. */
    public void copyFixData(ICS ics, SortSpecsC src, IReplicate replicate)
    {
        specs = new ArrayList<String[]>();
        for (String[] row : src.specs)
        {
            String type = replicate.getNewAssetType(row[0]);
            type = type == null || type.length() == 0 ? row[0] : type;
            String name = replicate.getNewAssetNameForNewAssetType(row[1], type);
            specs.add(new String[] {type, name == null || name.length() == 0 ? row[1] : name, row[2]});
        }
    }

    /** Checks that every row's type and attribute may be referred to from a shared asset. */
    public void shareFixData(ICS ics, IReplicate replicate) throws AssetException
    {
        for (String[] row : specs)
        {
            replicate.checkLegalAssetTypeInSharedAsset(ics, row[0]);
            replicate.checkNewAssetNameInSharedAsset(ics, row[1], row[0]);
        }
    }
}
