/*
 * The asset types a relationship may recommend: either all types or the listed ones, in the order
 * added. In ICS lists and table rows (column assettype) an empty type stands for all types; in
 * getAllAssetTypes null does.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecTypes implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String COLUMN = "assettype";

    private boolean all = false;
    private List<String> types = new ArrayList<String>();

    public RecTypes()
    {
    }

    /** Reads the types as writeObject wrote them. */
    public RecTypes(ObjectInputStream x) throws IOException, ClassNotFoundException
    {
        all = x.readBoolean();
        for (String type : (String[]) x.readObject())
            types.add(type);
    }

    public void writeObject(ObjectOutputStream x) throws IOException
    {
        x.writeBoolean(all);
        x.writeObject(types.toArray(new String[types.size()]));
    }

    /** The listed types, or null when all types are allowed. */
    public String[] getAllAssetTypes()
    {
        return all ? null : types.toArray(new String[types.size()]);
    }

    public void addAssetType(String assetType)
    {
        all = false;
        if (!types.contains(assetType))
            types.add(assetType);
    }

    public void deleteAssetType(String assetType)
    {
        types.remove(assetType);
    }

    public void clearAssetTypes()
    {
        all = false;
        types.clear();
    }

    public void setAll()
    {
        all = true;
        types.clear();
    }

    public boolean isAll()
    {
        return all;
    }

    public boolean hasType(String type)
    {
        return all || types.contains(type);
    }

    /** Takes the source's types, each mapped to its new asset type where the replication gives one. */
    public void copyFixData(ICS ics, RecTypes src, IReplicate replicate)
    {
        all = src.all;
        types = new ArrayList<String>();
        for (String type : src.types)
        {
            String mapped = replicate.getNewAssetType(type);
            types.add(mapped == null ? type : mapped);
        }
    }

    /** Checks that every listed type may be referred to from a shared asset. */
    public void shareFixData(ICS ics, IReplicate replicate) throws AssetException
    {
        for (String type : types)
            replicate.checkLegalAssetTypeInSharedAsset(ics, type);
    }

    /**
     * Takes the types from the ICS list prefix + "types" when that attribute is taken (listed in
     * attrs, or not listed when excludeFlag is set; every attribute when attrs is null).
     */
    public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attrs)
    {
        if (!enabled(attrs, excludeFlag))
            return;
        IList list = ics.GetList(prefix + Schema.AssetTypes);
        clearAssetTypes();
        if (list == null || !list.hasData())
            return;
        for (int i = 1; i <= list.numRows() && list.moveTo(i); i++)
        {
            try
            {
                String type = list.getValue(COLUMN);
                if (type == null || type.length() == 0)
                    setAll();
                else
                    addAssetType(type);
            }
            catch (NoSuchFieldException e)
            {
                ics.SetErrno(-13003);
                return;
            }
        }
    }

    /** Registers the types as the ICS list prefix + "types" when that attribute is taken (as in gather). */
    public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attrs)
    {
        if (!enabled(attrs, excludeFlag))
            return;
        SingleStringList list = new SingleStringList(all ? 1 : types.size(), COLUMN);
        if (all)
            list.setRow(0, "");
        for (int i = 0; !all && i < types.size(); i++)
            list.setRow(i, types.get(i));
        ics.RegisterList(prefix + Schema.AssetTypes, list);
    }

    private static boolean enabled(FTValList attrs, boolean excludeFlag)
    {
        return attrs == null || attrs.containsKey(Schema.AssetTypes) != excludeFlag;
    }
}
