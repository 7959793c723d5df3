/*
 * The base of the visitor assets (segments, relationships, the engage assets) that hold rulesets.
 * A ruleset lives under a schema name: its text in the field of that name, its id in the field
 * name plus "_id", and its map of variables (key, type, value) in the subclass, which keeps one map
 * per schema name through getRulesetMap and setRulesetMap. The ruleset helpers move a ruleset and
 * its map between the instance and ICS variables (the text under prefix plus the schema name, the
 * map under prefix plus the schema name plus "map"), streams and copies for another site, where map
 * values that are assets of a type (type and id) are mapped to their copies.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class VisitorAssetInstance extends BulkTransactionalAssetInstance
{
    private static final long serialVersionUID = 1L;

    protected static final String RULESET_ID = "_id";
    protected static final String RULESET_MAP = "map";

    public VisitorAssetInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }

    /** The variable map of the ruleset kept under the schema name. */
    protected abstract RulesetMap getRulesetMap(String rulesetSchema);

    protected abstract void setRulesetMap(String rulesetSchema, RulesetMap data);

    /** Starts the ruleset of the schema name empty. */
    protected void initializeRuleset(String rulesetSchema)
    {
        set(rulesetSchema, "");
        set(rulesetSchema + RULESET_ID, "");
        setRulesetMap(rulesetSchema, new RulesetMap());
    }

    /** Sets the ICS variable to the ruleset text. */
    protected void getRuleset(ICS ics, String rulesetSchema, String varName)
    {
        String ruleset = get(rulesetSchema);
        ics.SetVar(varName, ruleset == null ? "" : ruleset);
    }

    /** Sets the ruleset text to the ICS variable. */
    protected void setRuleset(ICS ics, String rulesetSchema, String varName)
    {
        set(rulesetSchema, normalize(ics.GetVar(varName)));
    }

    protected void gatherRuleset(ICS ics, String rulesetSchema, String prefix, boolean excludeFlag, FTValList attrs)
    {
        if (isAttrEnabled(attrs, excludeFlag, rulesetSchema))
        {
            String ruleset = ics.GetVar(prefix + rulesetSchema);
            if (ruleset != null)
                set(rulesetSchema, ruleset);
        }
        if (isAttrEnabled(attrs, excludeFlag, rulesetSchema + RULESET_MAP))
        {
            RulesetMap map = new RulesetMap();
            map.gather(ics, prefix + rulesetSchema + RULESET_MAP);
            setRulesetMap(rulesetSchema, map);
        }
    }

    protected void scatterRuleset(ICS ics, String rulesetSchema, String prefix, boolean excludeFlag, FTValList attrs)
    {
        if (isAttrEnabled(attrs, excludeFlag, rulesetSchema))
            ics.SetVar(prefix + rulesetSchema, normalize(get(rulesetSchema)));
        if (isAttrEnabled(attrs, excludeFlag, rulesetSchema + RULESET_MAP))
            getRulesetMap(rulesetSchema).scatter(ics, prefix + rulesetSchema + RULESET_MAP);
    }

    protected void serializeRuleset(String rulesetSchema, ObjectOutputStream out) throws IOException
    {
        out.writeObject(get(rulesetSchema));
        out.writeObject(get(rulesetSchema + RULESET_ID));
        out.writeObject(getRulesetMap(rulesetSchema));
    }

    protected void deserializeRuleset(String rulesetSchema, ObjectInputStream in) throws Exception
    {
        set(rulesetSchema, (String) in.readObject());
        set(rulesetSchema + RULESET_ID, (String) in.readObject());
        setRulesetMap(rulesetSchema, (RulesetMap) in.readObject());
    }

    /** Takes the ruleset of src, its asset values pointing at the copies the replication made. */
    protected void copyFixRuleset(ICS ics, String rulesetSchema, VisitorAssetInstance src, IReplicate replicate)
            throws AssetException
    {
        set(rulesetSchema, src.get(rulesetSchema));
        RulesetMap map = new RulesetMap();
        IList items = src.getRulesetMap(rulesetSchema).getAll();
        try
        {
            for (int i = 1; items.moveTo(i); i++)
            {
                String type = items.getValue(RulesetMap.TYPE);
                String value = items.getValue(RulesetMap.VALUE);
                if (isAssetRef(ics, type, value))
                    value = mapAssetID(type, value, replicate);
                map.addKey(items.getValue(RulesetMap.KEY), type, value);
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        setRulesetMap(rulesetSchema, map);
    }

    /** Throws when an asset the ruleset map refers to is not available in the shared site. */
    protected void shareFixRuleset(ICS ics, String rulesetSchema, IReplicate replicate) throws AssetException
    {
        IList items = getRulesetMap(rulesetSchema).getAll();
        try
        {
            for (int i = 1; items.moveTo(i); i++)
            {
                String type = items.getValue(RulesetMap.TYPE);
                String value = items.getValue(RulesetMap.VALUE);
                if (isAssetRef(ics, type, value))
                    checkAssetRef(ics, type, value, replicate);
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    /** Whether the map item refers to an asset: its type is an asset type and its value an id. */
    static boolean isAssetRef(ICS ics, String type, String value)
    {
        if (type == null || type.length() == 0 || value == null || value.length() == 0)
            return false;
        for (int i = 0; i < value.length(); i++)
        {
            if (!Character.isDigit(value.charAt(i)))
                return false;
        }
        return AssetType.Load(ics, type) != null;
    }
}
