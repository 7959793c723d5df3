/*
 * Writes a text derived value made from the filter identifier, the asset's id and name, and the
 * input attribute's "value" field. The argument names live in the static ARG_CUSTOM array: index 0
 * is the input argument and index 1 the output argument in every method. The constructor replaces
 * the array with the configuration parameter keys whenever any are given. Because the field is
 * static, creating any instance changes the argument names used by all instances.
 */
package com.ralbevex.firstsite.filter;

import COM.AldeNo.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.flexfilters.AbstractFlexFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sample Flex Filter that takes an existing Input Attribute and writes its
 * value, prefixed with the filter identifier and the asset id and name, to a
 * Derived Attribute. The argument names are taken from the configuration
 * parameters of the Filters table entry, if there are any.
 */

public class SampleFlexFilter
        extends AbstractFlexFilter
{
    /**
     * These defaults are used until a constructor receives a non-empty configuration.
     */
    private static String[] ARG_CUSTOM = new String[] { "Input custom string","Output custom string" };

    private static final Log log = LogFactory.getLog( "oracle.wcsites.firstsite.filter" );

    public SampleFlexFilter( FTValList configurationParameters )
    {
        super( configurationParameters );

        // A null or empty configuration leaves the current ARG_CUSTOM names unchanged.
        if( configurationParameters == null || configurationParameters.size() < 1 )
        {
            log.info( "SampleFlexFilter constructor: there are no arguments in Filters table entry" );
        }
        else
        {
            // Re-allocate the ARG_CUSTOM array and re-use these as
            // argument names for further lookups
            Set entries = configurationParameters.keySet();
            // The array is sized to the number of keys. The key set's iteration order decides
            // which key becomes the input argument (first) and which the output (second); keys
            // after the second are stored but unused.
            ARG_CUSTOM = new String[entries.size()];
            int index = 0;
            for( Iterator iterator = entries.iterator(); iterator.hasNext(); )
            {
                String key = (String) iterator.next();
                String value = configurationParameters.getValString( key );
                log.info( "SampleFlexFilter constructor : " + key + "=" + value );

                ARG_CUSTOM[index++] = new String( key );
            }
        }
    }

    public void filterAsset( IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IFilterableAssetInstance instance )
            throws AssetException
    {
        String assetid = instance.getAssetID();
        String assetname = instance.getName();

        log.info( filterIdentifier + " SampleFlexFilter filterAsset : FilterType=" + env.getFilterType() + ", AttributeType=" + env.getAttributeType()
                + ", AssetTypeName=" + instance.getAssetTypeName() + ", GroupTypeName=" + instance.getGroupTypeName() );

        // Produces text such as "FilterId=F1, assetId=42(Logo)". Either " [text]" with the input
        // value or " <noInput>" is then appended.
        String assetValue = "FilterId=" + filterIdentifier + ", assetId=" + assetid + "(" + assetname + ")";
        String value = " <noInput>";

        String inputAttr = getAttrID( env, filterArguments, ARG_CUSTOM[0] );
        IListBasic attr = instance.getAttribute( inputAttr );

        // The placeholder " <noInput>" is kept when no input identifier is resolved, the attribute
        // is missing, or it holds no data.
        if( inputAttr != null && (attr != null) && attr.hasData() )
        {
            // Have a valid Input Attribute with data
            try
            {
                // If the attribute has no "value" field, the failure is only logged and the
                // placeholder is kept.
                String temp = attr.getValue( "value" );
                value = " [" + temp + "]";
            }
            catch( NoSuchFieldException fex )
            {
                log.info( "SampleFlexFilter : NoSuchFieldException" );
            }
        }

        // Copy Input Attribute to Derived Attribute
        instance.addDerivedDataValue( filterIdentifier, env.getAttributeIdentifier( filterArguments.getValString( ARG_CUSTOM[1] ) ), assetValue + value );
    }

    public void describeDerivedAttributes( IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, String defTypeName, String groupDefTypeName,
            IFilterDescription descriptionObject )
            throws AssetException
    {
        // Only the output attribute is described; a null identifier is skipped.
        String attrname = env.getAttributeIdentifier( filterArguments.getValString( ARG_CUSTOM[1] ) );
        if( attrname != null )
        {
            descriptionObject.addAttribute( filterIdentifier, attrname, false, true );
        }
    }

    /**
     * At this point there is no filter check to identify or suppress specific
     * defTypeNames.
     */
    public void getDependencies( IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, String assetTypeName, String parentTypeName,
            IFilterDependencies deps )
            throws AssetException
    {
        // Walk through the Filter arguments.
        Enumeration args = getLegalArguments( env, filterIdentifier ).keys();

        while( args.hasMoreElements() )
        {
            // Resolve the attribute identifier named by the argument.
            String currentAttr = (String) args.nextElement();
            String currentAttrId = getAttrID( env, filterArguments, currentAttr );

            // Arguments that resolve to a null or empty identifier add no dependency.
            if( currentAttrId != null && currentAttrId.length() > 0 )
            {
                deps.addExistsToDeps( env.getAttributeType(), currentAttrId );
            }
        }
    }

    public FTValList getLegalArguments( IFilterEnvironment env, String filterIdentifier )
            throws AssetException
    {
        // Return the two Filter arguments: one Input Attribute and one
        // matching Output Attribute.
        FTValList legalArgs = new FTValList();
        // Each argument is labelled with its own name, using whatever names the latest constructor
        // set.
        legalArgs.setValString( ARG_CUSTOM[0], ARG_CUSTOM[0] );
        legalArgs.setValString( ARG_CUSTOM[1], ARG_CUSTOM[1] );
        return legalArgs;
    }

    public String[] getArgumentLegalValues( IFilterEnvironment env, String filterIdentifier, String argumentName )
            throws AssetException
    {
        String[] legalValues = null;

        // Names are matched case-insensitively. The input argument gets three fixed choices and
        // the output argument one. Any other name returns null, which leaves the value open.
        if( argumentName.equalsIgnoreCase( ARG_CUSTOM[0] ) )
        {
            legalValues = new String[3];
            legalValues[0] = "FSII_CustomInput";
            legalValues[1] = "CustomInput";
            legalValues[2] = "InputAttribute";
        }
        else
        {
            if( argumentName.equalsIgnoreCase( ARG_CUSTOM[1] ) )
            {
                legalValues = new String[1];
                legalValues[0] = "FSII_CustomOutput";
            }
        }

        return legalValues;
    }
}
