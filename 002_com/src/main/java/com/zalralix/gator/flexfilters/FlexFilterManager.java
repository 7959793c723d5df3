/*
 * The manager of a flex filter type: its assets are FlexFilterInstances, whose table holds the
 * filter's class and arguments.
 */
package com.zalralix.gator.flexfilters;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnDefinition;

import java.sql.Types;
import java.util.Vector;

public class FlexFilterManager extends AssetManager
{
    public ComplexAsset create(Long id)
    {
        return new FlexFilterInstance(csHandle, assetPrimaryTableName, id);
    }

    /** Creates the type's table with the columns class and arguments. */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
        schema.addElement(new ColumnDefinition(csHandle, "class", Types.VARCHAR, Integer.valueOf(255), null, new Vector()));
        schema.addElement(new ColumnDefinition(csHandle, "arguments", Types.VARCHAR, Integer.valueOf(2000), null,
                new Vector()));
        super.install(schema, uploadDir, aclList, bTrack);
    }
}
