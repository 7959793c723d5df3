/*
 * Base of the flex filters whose arguments each name an attribute (by its name, as the filter's
 * legal arguments list them). It keeps the configuration parameters of the filter's Filters
 * table entry, resolves argument attributes through the filter environment, and replicates and
 * checks the argument attributes for a site copy. A filter has no edit page and no fixed argument
 * values unless it says otherwise.
 */
package com.zalralix.gator.flexfilters;

import COM.AldeNo.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.util.Enumeration;

public abstract class AbstractFlexFilter implements IFilter
{
    protected final FTValList configurationParameters;

    protected AbstractFlexFilter(FTValList configurationParameters)
    {
        this.configurationParameters = configurationParameters;
    }

    /** The identifier of the attribute the argument names, or null when the argument is absent. */
    protected String getAttrID(IFilterEnvironment env, FTValList filterArguments, String argumentName) throws AssetException
    {
        String name = filterArguments.getValString(argumentName);
        return name == null ? null : env.getAttributeIdentifier(name);
    }

    public String getFilterEditURL(IFilterEnvironment env, String filterIdentifier, String argumentName, FTValList filterArguments)
            throws AssetException
    {
        return null;
    }

    public String[] getArgumentLegalValues(IFilterEnvironment env, String filterIdentifier, String argumentName) throws AssetException
    {
        return null;
    }

    /**
     * Maps each legal argument's attribute name to its name on the new site (keeping the source
     * name where there is none), in the given list, which is returned.
     */
    public FTValList replicateArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments,
            IReplicate replicateObject) throws AssetException
    {
        String attrType = env.getAttributeType();
        for (Enumeration e = getLegalArguments(env, filterIdentifier).keys(); e.hasMoreElements();)
        {
            String argument = (String) e.nextElement();
            String name = filterArguments.getValString(argument);
            if (name == null)
                continue;
            String newName = replicateObject.getNewAssetNameForNewAssetType(name, attrType);
            filterArguments.setValString(argument, newName == null || newName.length() == 0 ? name : newName);
        }
        return filterArguments;
    }

    /** Checks that each legal argument's attribute may be referred to from a shared asset. */
    public void checkArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments,
            IReplicate replicateObject) throws AssetException
    {
        String attrType = env.getAttributeType();
        for (Enumeration e = getLegalArguments(env, filterIdentifier).keys(); e.hasMoreElements();)
        {
            String name = filterArguments.getValString((String) e.nextElement());
            if (name != null)
                replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), name, attrType);
        }
    }
}
