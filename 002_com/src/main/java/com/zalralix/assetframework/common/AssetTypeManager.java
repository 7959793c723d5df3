/*
 * Hands out the manager of each asset type for one ICS. The manager class of a type is the
 * "logic" class of its row in the AssetType table; it is made once per type, bound with
 * setupReferences, and kept for later calls.
 */
package com.zalralix.assetframework.common;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AssetTypeManager implements IAssetTypeManager
{
    private static final String ASSETTYPE_TABLE = "AssetType";

    private final ICS ics;
    private final Map<String, IAssetManager> managers = new HashMap<String, IAssetManager>();

    public AssetTypeManager(ICS ics)
    {
        this.ics = ics;
    }

    public synchronized IAssetManager locateAssetManager(String assetType) throws AssetException
    {
        IAssetManager manager = managers.get(assetType);
        if (manager == null)
        {
            String logic = lookupLogic(assetType);
            try
            {
                manager = (IAssetManager) Class.forName(logic).getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                throw new AssetException("Can't make the manager " + logic + " of asset type " + assetType, e);
            }
            manager.setupReferences(ics, this, assetType);
            managers.put(assetType, manager);
        }
        return manager;
    }

    /** The logic class named in the AssetType row of the type. */
    private String lookupLogic(String assetType) throws AssetException
    {
        PreparedStmt stmt = new PreparedStmt("SELECT logic FROM " + ASSETTYPE_TABLE + " WHERE assettype=?",
                Collections.singletonList(ASSETTYPE_TABLE));
        stmt.setElement(0, ASSETTYPE_TABLE, "assettype");
        StatementParam param = stmt.newParam();
        param.setString(0, assetType);
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, true);
        try
        {
            if (list == null || !list.hasData() || !list.moveTo(1))
                throw new AssetException("Unknown asset type " + assetType);
            String logic = list.getValue("logic");
            if (logic == null || logic.length() == 0)
                throw new AssetException("Asset type " + assetType + " names no manager class");
            return logic;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }
}
