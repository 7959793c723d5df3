/*
 * The manual recommendations of a relationship: read from and given as a list with the columns
 * assettype, assetid, confidence and bucket (lists from member editing may hold only the first
 * two; confidence then is 1.0 and the bucket the default one, ""), written to a stream as a count
 * followed by the rows, and fixed up for site copies. A bucket's rows can be had sorted by
 * falling confidence. Member edits (replace, add, remove, reorder) work on assettype and assetid.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ManualRecsC extends ManualRecs
{
    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"assettype", "assetid", "confidence", "bucket"};
    private static final String DEFAULT_CONFIDENCE = "1.0";

    public ManualRecsC()
    {
    }

    /** Takes the rows of the older form. */
    public ManualRecsC(ManualRecs old)
    {
        for (String[] row : old.recs)
            recs.add(row.clone());
    }

    /** Reads the rows as writeObject wrote them. */
    public ManualRecsC(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            recs.add((String[]) in.readObject());
    }

    public void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(recs.size());
        for (String[] row : recs)
            out.writeObject(row);
    }

    /** Replaces the rows with those of the list. */
    public void readList(IList list) throws NoSuchFieldException
    {
        recs = readRows(list);
    }

    public IList getList()
    {
        return toList(recs);
    }

    public void clear()
    {
        recs = new ArrayList<String[]>();
    }

    /** True when some row is in a bucket other than the default one. */
    public boolean nonEmptyBuckets()
    {
        for (String[] row : recs)
            if (row[3] != null && row[3].length() > 0)
                return true;
        return false;
    }

    /** True when the asset id is a member of the bucket (null for the default bucket). */
    public boolean checkPresent(String bucket, String memberid)
    {
        return indexOf(bucket, null, memberid) >= 0;
    }

    /** True when both members are in the bucket and are different rows. */
    public boolean canMove(String bucket, String memberid, String replacingMember)
    {
        int from = indexOf(bucket, null, memberid);
        int to = indexOf(bucket, null, replacingMember);
        return from >= 0 && to >= 0 && from != to;
    }

    /** The rows of the bucket (null for the default bucket), highest confidence first. */
    public IList getSortedBucket(String bucket)
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] row : recs)
            if (bucketOf(bucket).equals(bucketOf(row[3])))
                rows.add(row);
        rows.sort(Comparator.comparingDouble((String[] row) -> confidence(row)).reversed());
        return toList(rows);
    }

    /** Adds the asset to the bucket, or sets its confidence when it is there already. */
    public void add(String assetType, String assetID, double confidence, String bucket)
    {
        int i = indexOf(bucket, assetType, assetID);
        String[] row = {assetType, assetID, Double.toString(confidence), bucketOf(bucket)};
        if (i >= 0)
            recs.set(i, row);
        else
            recs.add(row);
    }

    public void delete(String assetType, String assetID, String bucket)
    {
        int i;
        while ((i = indexOf(bucket, assetType, assetID)) >= 0)
            recs.remove(i);
    }

    /** Member edit: the list becomes the rows. */
    public void replace(IList list) throws NoSuchFieldException
    {
        readList(list);
    }

    /** Member edit: the list's rows are appended. */
    public void add(IList list) throws NoSuchFieldException
    {
        recs.addAll(readRows(list));
    }

    /** Member edit: the list's assets are removed from every bucket. */
    public void remove(IList list) throws NoSuchFieldException
    {
        for (String[] gone : readRows(list))
            recs.removeIf(row -> row[0].equals(gone[0]) && row[1].equals(gone[1]));
    }

    /** Member edit: the listed assets come first, in the list's order, the others after them. */
    public void reorder(IList list) throws NoSuchFieldException
    {
        List<String[]> ordered = new ArrayList<String[]>();
        for (String[] wanted : readRows(list))
            for (String[] row : recs)
                if (!ordered.contains(row) && row[0].equals(wanted[0]) && row[1].equals(wanted[1]))
                    ordered.add(row);
        for (String[] row : recs)
            if (!ordered.contains(row))
                ordered.add(row);
        recs = ordered;
    }

    /** Takes the source's rows, each asset type and id mapped to the new site's where it has one. */
    public void copyFixData(ICS ics, ManualRecsC src, IReplicate replicate)
    {
        recs = new ArrayList<String[]>();
        for (String[] row : src.recs)
        {
            String type = replicate.getNewAssetType(row[0]);
            type = type == null || type.length() == 0 ? row[0] : type;
            String id = replicate.getNewAssetId(row[0], row[1]);
            recs.add(new String[] {type, id == null || id.length() == 0 ? row[1] : id, row[2], row[3]});
        }
    }

    /** Checks that every row's asset may be referred to from a shared asset. */
    public void shareFixData(ICS ics, IReplicate replicate) throws AssetException
    {
        for (String[] row : recs)
        {
            replicate.checkLegalAssetTypeInSharedAsset(ics, row[0]);
            replicate.checkLegalReferenceInSharedAsset(ics, row[0], row[1]);
        }
    }

    private int indexOf(String bucket, String assetType, String assetID)
    {
        for (int i = 0; i < recs.size(); i++)
        {
            String[] row = recs.get(i);
            if (bucketOf(bucket).equals(bucketOf(row[3])) && row[1].equals(assetID)
                    && (assetType == null || row[0].equals(assetType)))
                return i;
        }
        return -1;
    }

    private static String bucketOf(String bucket)
    {
        return bucket == null ? "" : bucket;
    }

    private static double confidence(String[] row)
    {
        try
        {
            return Double.parseDouble(row[2]);
        }
        catch (RuntimeException e)
        {
            return Double.parseDouble(DEFAULT_CONFIDENCE);
        }
    }

    private static List<String[]> readRows(IList list) throws NoSuchFieldException
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 1; i <= list.numRows() && list.moveTo(i); i++)
        {
            String confidence = optional(list, COLUMNS[2]);
            rows.add(new String[] {list.getValue(COLUMNS[0]), list.getValue(COLUMNS[1]),
                    confidence == null || confidence.length() == 0 ? DEFAULT_CONFIDENCE : confidence,
                    bucketOf(optional(list, COLUMNS[3]))});
        }
        return rows;
    }

    private static String optional(IList list, String column)
    {
        try
        {
            return list.getValue(column);
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
    }

    private static IList toList(List<String[]> rows)
    {
        FourColumnStringList list = new FourColumnStringList(rows.size(), COLUMNS[0], COLUMNS[1], COLUMNS[2], COLUMNS[3]);
        for (int i = 0; i < rows.size(); i++)
            list.setRow(i, rows.get(i)[0], rows.get(i)[1], rows.get(i)[2], rows.get(i)[3]);
        return list;
    }
}
