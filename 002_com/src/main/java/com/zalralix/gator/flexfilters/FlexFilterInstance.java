/*
 * A flex filter asset: it names the filter class in its column class and holds the filter's
 * arguments in its column arguments, as name=value pairs joined by '&'. The filter is made from
 * its row of the Filters table (keyed by classname), whose columns are its configuration
 * parameters, and works in an environment that knows the filter type and its attribute type and
 * finds attributes of that type by name.
 */
package com.zalralix.gator.flexfilters;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;

import java.util.Collections;

public class FlexFilterInstance extends BulkTransactionalAssetInstance
{
    private static final long serialVersionUID = 1L;

    private static final String FILTER_TABLE = "Filters";
    private static final String CLASS = "class";
    private static final String ARGUMENTS = "arguments";

    public FlexFilterInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }

    /**
     * Adds to dependencies the assets the filter's values for the asset type (whose parent type is
     * parentType) depend on.
     */
    public void getFilterDeps(ICS ics, String assetType, String parentType, IFilterDependencies dependencies)
            throws AssetException
    {
        String arguments = get(ARGUMENTS);
        FTValList filterArguments = arguments == null ? new FTValList() : Utilities.getParams(arguments);
        makeFilter(ics).getDependencies(new Environment(ics), getAssetID(), filterArguments, assetType, parentType,
                dependencies);
    }

    /**
     * Adds to description the attributes the filter derives for assets of the definition type
     * (and of the parent definition type groupDefType).
     */
    public void describeDerivedAttributes(ICS ics, String defType, String groupDefType, IFilterDescription description)
            throws AssetException
    {
        String arguments = get(ARGUMENTS);
        FTValList filterArguments = arguments == null ? new FTValList() : Utilities.getParams(arguments);
        makeFilter(ics).describeDerivedAttributes(new Environment(ics), getAssetID(), filterArguments, defType,
                groupDefType, description);
    }

    /** Runs the filter on the asset, which takes the values the filter derives. */
    public void filterAsset(ICS ics, IFilterableAssetInstance asset) throws AssetException
    {
        String arguments = get(ARGUMENTS);
        FTValList filterArguments = arguments == null ? new FTValList() : Utilities.getParams(arguments);
        makeFilter(ics).filterAsset(new Environment(ics), getAssetID(), filterArguments, asset);
    }

    /** The filter of the class the asset names, made with its Filters row as configuration. */
    private IFilter makeFilter(ICS ics) throws AssetException
    {
        String classname = get(CLASS);
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + FILTER_TABLE + " WHERE classname=?",
                Collections.singletonList(FILTER_TABLE));
        stmt.setElement(0, FILTER_TABLE, "classname");
        StatementParam param = stmt.newParam();
        param.setString(0, classname);
        IList row = ics.SQL(stmt, param, true);
        FTValList configuration = new FTValList();
        try
        {
            if (row == null || !row.hasData() || !row.moveTo(1))
                throw new AssetException("No filter " + classname + " in " + FILTER_TABLE);
            for (int c = 0; c < row.numColumns(); c++)
            {
                String value = row.getValue(row.getColumnName(c));
                if (value != null)
                    configuration.setValString(row.getColumnName(c), value);
            }
            return (IFilter) Class.forName(classname).getConstructor(FTValList.class).newInstance(configuration);
        }
        catch (AssetException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AssetException("Cannot make the filter " + classname, e);
        }
    }

    /** The filter's view of this filter asset's type. */
    private class Environment implements IFilterEnvironment
    {
        private final ICS ics;

        Environment(ICS ics)
        {
            this.ics = ics;
        }

        public ICS getICS()
        {
            return ics;
        }

        public String getFilterType()
        {
            return GetObjectType();
        }

        public String getAttributeType()
        {
            try
            {
                return FlexTypeManagerFactory.getFlexFilterTypeManager(ics).getAttributeType(GetObjectType());
            }
            catch (AssetException e)
            {
                return null;
            }
        }

        public String getAttributeIdentifier(String attributeName) throws AssetException
        {
            String attributeType = FlexTypeManagerFactory.getFlexFilterTypeManager(ics).getAttributeType(GetObjectType());
            return AssetTypeManagerFactory.getATM(ics).locateAssetManager(attributeType).locate(attributeName);
        }
    }
}
