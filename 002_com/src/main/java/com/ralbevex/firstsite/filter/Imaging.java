/*
 * Makes a thumbnail from an image blob attribute and stores it, together with the image sizes, as
 * derived data on the asset. filterAsset resolves each argument to an attribute identifier through
 * the private getters. It copies the source blob to a temp file that keeps the original extension,
 * and has Thumbnail write a scaled copy into the same directory under a generated unique name. It
 * then adds the thumbnail as a blob value, plus the original and thumbnail sizes and an optional
 * aspect value. describeDerivedAttributes and getDependencies use the same getters.
 * replicateArguments and checkArguments handle attribute names when filter arguments are
 * replicated. No per-instance state is kept.
 */
package com.ralbevex.firstsite.filter;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A filter that generates a thumbnail from an image attribute and stores the
 * thumbnail and the image dimensions as derived data.
 */
public class Imaging
        implements IFilter
{
    /**
     * Each argument key doubles as its display label, because getLegalArguments maps every key to
     * itself. Filter arguments are looked up by these exact strings, so renaming one changes which
     * stored argument value is found.
     */
    private static final String ARG_INPUTATTR = "Input attribute name";

    /**
     * This is the only argument whose value is a number rather than an attribute name.
     * getInputMaxDim parses it, and it is left out of ATTRIBUTE_NAME_ARGUMENTS, so checkArguments
     * does not send it to the replicate object.
     */
    private static final String ARG_MAX_PIXEL_SIZE = "Enter maximum pixel size";

    private static final String ARG_OUTPUTATTR = "Output attribute name";

    private static final String ARG_THUMB_WIDTH_ATTR = "Output attribute for Thumb Width";

    private static final String ARG_THUMB_HEIGHT_ATTR = "Output attribute for Thumb Height";

    private static final String ARG_MAIN_HEIGHT_ATTR = "Output attribute for Main Height";

    private static final String ARG_MAIN_WIDTH_ATTR = "Output attribute for Main Width";

    /**
     * This is the one optional argument: getAspect returns null when it is absent, while every
     * other getter throws AssetException.
     */
    private static final String ARG_IMAGE_ASPECT_ATTR = "Output attribute for image aspect";

    /**
     * Uses the same logger name as LoggerPropDesc.LOG_NAME and SampleFlexFilter, so all the
     * filters log to one channel.
     */
    private static final Log log = LogFactory.getLog( "oracle.wcsites.firstsite.filter" );

    private static Log getLog()
    {
        return log;
    }

    /**
     * Lists the arguments whose values are attribute names; checkArguments walks it. The static
     * block fills it once, at class load.
     */
    private static Collection ATTRIBUTE_NAME_ARGUMENTS = new ArrayList();
    static {
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_INPUTATTR );
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_OUTPUTATTR );
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_THUMB_WIDTH_ATTR );
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_THUMB_HEIGHT_ATTR );
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_MAIN_HEIGHT_ATTR );
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_MAIN_WIDTH_ATTR );
        ATTRIBUTE_NAME_ARGUMENTS.add( ARG_IMAGE_ASPECT_ATTR );
    }

    /**
     * The constructor only logs. Nothing from configurationParameters is kept, so every other
     * method works only from the filterArguments passed to it.
     */
    public Imaging( FTValList configurationParameters )
    {
        String inputAttrName = configurationParameters.getValString( ARG_INPUTATTR );
        getLog().debug( "Instantiating Imaging Filter running on "
                + new Date() + ( inputAttrName == null ? "" : " for attribute named " + inputAttrName ) );
    }

    // ---------------------------------------
    // IFilter methods
    // ---------------------------------------

    public String getFilterEditURL( IFilterEnvironment filterEnv, String filterIdentifier, String argumentName, FTValList filterArguments )
            throws AssetException
    {
        // Returns null for every argument, so no custom edit page is offered.
        return null;
    }

    /**
     * This is the main method to generate the thumbnail and add derived data.
     * 
     * During the filter process, this method uses the Thumbnail class to
     * create the thumbnail image and read its dimensions. It adds the
     * generated thumbnail file to the asset, and adds the image dimensions to
     * the asset.
     * 
     * @param filterEnv
     * @param filterIdentifier
     * @param filterArguments
     * @param assetInstance
     */
    public void filterAsset( IFilterEnvironment filterEnv, String filterIdentifier, FTValList filterArguments,
            IFilterableAssetInstance assetInstance )
            throws AssetException
    {
        Log log = getLog();
        log.debug( "Filtering asset using Imaging filter" );

        // Validate filter arguments.
        String inAttrID = getInputAttrID( filterEnv, filterArguments );
        // All arguments are resolved before any file work. A missing required argument, or a max
        // size that is not an integer, throws AssetException here, so nothing is written to disk
        // or to the asset.
        int maxPixelSize = getInputMaxDim( filterArguments );
        String outputAttrID = getOutputAttrID( filterEnv, filterArguments );
        String thumbWidth = getThumbWidth( filterEnv, filterArguments );
        String outputHeight = getThumbHeight( filterEnv, filterArguments );
        String mainHeight = getMainHeight( filterEnv, filterArguments );
        String mainWidth = getMainWidth( filterEnv, filterArguments );
        String aspect = getAspect( filterEnv, filterArguments );

        // Built only when debug is on. Each line shows the raw argument value followed by the
        // resolved identifier in parentheses.
        if( log.isDebugEnabled() )
        {
            StringBuffer buf = new StringBuffer( "Imaging filter parameters:" );
            buf.append( "\n\t" ).append( ARG_INPUTATTR ).append( '=' ).append( filterArguments.getValString( ARG_INPUTATTR ) )
                    .append( " (" ).append( inAttrID ).append( ')' );
            buf.append( "\n\t" ).append( ARG_MAX_PIXEL_SIZE ).append( '=' ).append( filterArguments.getValString( ARG_MAX_PIXEL_SIZE ) )
                    .append( " (" ).append( maxPixelSize ).append( ')' );
            buf.append( "\n\t" ).append( ARG_OUTPUTATTR ).append( '=' ).append( filterArguments.getValString( ARG_OUTPUTATTR ) )
                    .append( " (" ).append( outputAttrID ).append( ')' );
            buf.append( "\n\t" ).append( ARG_THUMB_WIDTH_ATTR ).append( '=' ).append( filterArguments.getValString( ARG_THUMB_WIDTH_ATTR ) )
                    .append( " (" ).append( thumbWidth ).append( ')' );
            buf.append( "\n\t" ).append( ARG_THUMB_HEIGHT_ATTR ).append( '=' ).append( filterArguments.getValString( ARG_THUMB_HEIGHT_ATTR ) )
                    .append( " (" ).append( outputHeight ).append( ')' );
            buf.append( "\n\t" ).append( ARG_MAIN_HEIGHT_ATTR ).append( '=' ).append( filterArguments.getValString( ARG_MAIN_HEIGHT_ATTR ) )
                    .append( " (" ).append( mainHeight ).append( ')' );
            buf.append( "\n\t" ).append( ARG_MAIN_WIDTH_ATTR ).append( '=' ).append( filterArguments.getValString( ARG_MAIN_WIDTH_ATTR ) )
                    .append( " (" ).append( mainWidth ).append( ')' );
            buf.append( "\n\t" ).append( ARG_IMAGE_ASPECT_ATTR ).append( '=' ).append( filterArguments.getValString( ARG_IMAGE_ASPECT_ATTR ) )
                    .append( " (" ).append( aspect ).append( ')' );
            log.debug( buf );
        }

        // Get the original blob
        IListBasic attr = assetInstance.getAttribute( inAttrID );
        // With no attribute, or no data in it, the method logs at info and returns without adding
        // any derived value. A missing input is therefore not an error.
        if( attr == null || !attr.hasData() )
        {
            String assetid = assetInstance.getAssetID();
            if( log.isInfoEnabled() )
            {
                log.info( "No input attribute data for "
                        + assetInstance.getAssetTypeName()
                        + ":"
                        + assetid
                        + " attribute "
                        + filterArguments.getValString( ARG_INPUTATTR )
                        + " (attribute id:" + inAttrID + ")" );
            }
            return; // Nothing to do.
        }
        else
        // has data
        {
            try
            {
                // Both the URL value and the file contents come from the "urlvalue" field. If it
                // is absent, getValue or getFileContents throws NoSuchFieldException, which is
                // caught at the end of the method.
                String urlValue = attr.getValue( "urlvalue" );
                FileType fileType = new FileType( urlValue );
                FTVAL fileContents = attr.getFileContents( "urlvalue" );
                String ext = fileType.getFileext();

                // Put the original file data in a temp file so it can be used
                // to generate the thumbnail.
                // It will have the same file extension as the original.
                // The filename comes from the createTempFile method in
                // Utilities, so it differs from the thumbnail's filename.
                String origFileName = fileFromFTVAL( fileContents, ext );
                // The returned path ends in the original's extension instead of ".tmp";
                // fileFromFTVAL does that rename.
                log.debug( origFileName + " is the name returned from filefromftval" );
                // The String path is the parent directory of the temp file.
                String path = nioPath.get( origFileName ).getParent().toString();
                log.debug( "path is: " + path );

                // Generate the thumbnail
                // The filename to be used for the new thumbnail is made
                // unique by generating a new ID.
                String blobName = filterEnv.getICS().genID( true );
                if( ext != null )
                {
                    blobName += "." + ext;
                }
                log.debug( "the generated filename is: " + blobName );

                // Joins the temp directory and the generated name into the full target path handed
                // to Thumbnail.
                String newFile = Utilities.fileName( path, blobName );

                // The source path, target path and size limit go to Thumbnail. Each dimension
                // getter used below is passed the path of the file it measures.
                Thumbnail thumb = new Thumbnail( origFileName, newFile, maxPixelSize );
                // In debug mode the getters are called once here for logging and again below for
                // storing.
                if( log.isDebugEnabled() )
                {
                    StringBuffer thumbMsg = new StringBuffer( "Thumbnail generated - file to be called " ).append( newFile );
                    thumbMsg.append( '\n' ).append( "Height of orig: " ).append( thumb.getSourceHeight( origFileName ) ).append(
                            " Width of orig: " ).append( thumb.getSourceWidth( origFileName ) );
                    thumbMsg.append( '\n' ).append( "Height of thumb: " ).append( thumb.getTargetHeight( newFile ) ).append( " Width of thumb: " )
                            .append( thumb.getTargetWidth( newFile ) );
                    log.debug( thumbMsg );
                }
                // Add the generated file as a blob to the output attribute,
                // using the blob directory given by getBLOBDir.
                FTVAL file = getFTVALBlobFromFile( newFile );
                // The thumbnail is attached under blobName, in the blob folder that
                // Utilities.getBLOBDir derives from that name, as the value of the output
                // attribute.
                assetInstance.addDerivedDataValue( filterIdentifier, outputAttrID, blobName, "1", file, Utilities.getBLOBDir( blobName ) );

                // Now store the image dimensions as derived data.
                // First check that the thumb width attribute can be read.
                IListBasic attrWidth = assetInstance.getAttribute( thumbWidth );
                // Throwing here aborts the remaining steps, but the thumbnail blob has already
                // been added to the asset instance above.
                if( attrWidth == null )
                {
                    throw new AssetException( "outputWidth attribute " + filterArguments.getValString( ARG_OUTPUTATTR ) + " (attribute id =" + outputAttrID
                            + ") could not be read" );
                }

                log.debug( "Updating original asset with derived data" );

                // The original file's height.
                String strHeight = Integer.toString( thumb.getSourceHeight( origFileName ) );
                assetInstance.addDerivedDataValue( filterIdentifier, mainHeight, strHeight );

                // The original file's width.
                String strWidth = Integer.toString( thumb.getSourceWidth( origFileName ) );
                assetInstance.addDerivedDataValue( filterIdentifier, mainWidth, strWidth );

                // The thumbnail's width.
                strWidth = Integer.toString( thumb.getTargetWidth( newFile ) );
                assetInstance.addDerivedDataValue( filterIdentifier, thumbWidth, strWidth );

                // The thumbnail's height.
                String strHeight1 = Integer.toString( thumb.getTargetHeight( newFile ) );
                assetInstance.addDerivedDataValue( filterIdentifier, outputHeight, strHeight1 );

                // The aspect argument is optional.
                if( aspect != null )
                {
                    String filename = thumb.getTargetAspect( newFile );
                    assetInstance.addDerivedDataValue( filterIdentifier, aspect, filename );
                }
            }
            catch( NoSuchFieldException e )
            {
                throw new AssetException( "Unexpected exception querying list in Imaging.filterAsset(): " + e.toString(), false );
            }
        }
    }

    /**
     * Describes the derived attributes this filter writes.
     * 
     * @param filterEnv
     * @param filterIdentifier
     * @param filterArguments
     * @param defTypeName
     * @param groupDefTypeName
     * @param description
     * @throws AssetException
     */
    public void describeDerivedAttributes( IFilterEnvironment filterEnv, String filterIdentifier, FTValList filterArguments, String defTypeName,
            String groupDefTypeName, IFilterDescription description ) throws AssetException
    {
        // The getters throw when an argument is missing, so these null checks only catch a null
        // identifier lookup, or an absent aspect argument. The input attribute is not described,
        // because this filter never writes it.
        String outputAttr = getOutputAttrID( filterEnv, filterArguments );
        if( outputAttr != null )
        {
            description.addAttribute( filterIdentifier, outputAttr, false, true );
        }
        String thumbWidth = getThumbWidth( filterEnv, filterArguments );
        if( thumbWidth != null )
        {
            description.addAttribute( filterIdentifier, thumbWidth, false, true );
        }
        String outputHeight = getThumbHeight( filterEnv, filterArguments );
        if( outputHeight != null )
        {
            description.addAttribute( filterIdentifier, outputHeight, false, true );
        }
        String mainHeight = getMainHeight( filterEnv, filterArguments );
        if( mainHeight != null )
        {
            description.addAttribute( filterIdentifier, mainHeight, false, true );
        }
        String mainWidth = getMainWidth( filterEnv, filterArguments );
        if( mainWidth != null )
        {
            description.addAttribute( filterIdentifier, mainWidth, false, true );
        }
        String aspect = getAspect( filterEnv, filterArguments );
        if( aspect != null )
        {
            description.addAttribute( filterIdentifier, aspect, false, true );
        }
    }

    /**
     * Registers the input and output attributes as dependencies.
     * 
     * @param filterEnv
     * @param filterIdentifier
     * @param filterArguments
     * @param assetTypeName
     * @param parentTypeName
     * @param deps
     * @throws AssetException
     */
    public void getDependencies( IFilterEnvironment filterEnv, String filterIdentifier, FTValList filterArguments, String assetTypeName,
            String parentTypeName, IFilterDependencies deps ) throws AssetException
    {
        // Only the input and output blob attributes are registered. The dimension and aspect
        // attributes are not listed as dependencies, even though filterAsset writes to them.
        String inputAttr = getInputAttrID( filterEnv, filterArguments );
        String outputAttr = getOutputAttrID( filterEnv, filterArguments );

        if( inputAttr != null )
        {
            deps.addExistsToDeps( filterEnv.getAttributeType(), inputAttr );
        }
        if( outputAttr != null )
        {
            deps.addExistsToDeps( filterEnv.getAttributeType(), outputAttr );
        }
    }

    /**
     * Returns the legal argument names, each labelled with its own name.
     * 
     * @param filterEnv
     * @param filterIdentifier
     * @return
     * @throws AssetException
     */
    public FTValList getLegalArguments( IFilterEnvironment filterEnv, String filterIdentifier ) throws AssetException
    {
        // A new list is built on every call and holds all eight arguments, including the optional
        // aspect argument and the numeric max size.
        FTValList legalArgs = new FTValList();
        legalArgs.setValString( ARG_INPUTATTR, ARG_INPUTATTR );
        legalArgs.setValString( ARG_MAX_PIXEL_SIZE, ARG_MAX_PIXEL_SIZE );
        legalArgs.setValString( ARG_OUTPUTATTR, ARG_OUTPUTATTR );
        legalArgs.setValString( ARG_THUMB_WIDTH_ATTR, ARG_THUMB_WIDTH_ATTR );
        legalArgs.setValString( ARG_THUMB_HEIGHT_ATTR, ARG_THUMB_HEIGHT_ATTR );
        legalArgs.setValString( ARG_MAIN_HEIGHT_ATTR, ARG_MAIN_HEIGHT_ATTR );
        legalArgs.setValString( ARG_MAIN_WIDTH_ATTR, ARG_MAIN_WIDTH_ATTR );
        legalArgs.setValString( ARG_IMAGE_ASPECT_ATTR, ARG_IMAGE_ASPECT_ATTR );
        return legalArgs;
    }

    /**
     * Returning null for every argument leaves any value allowed.
     */
    public String[] getArgumentLegalValues( IFilterEnvironment filterEnv, String filterIdentifier, String argumentName )
            throws AssetException
    {
        // No argument restrictions. Anything goes.
        return null;
    }

    /**
     * Returns a new argument list with every entry copied, including the max pixel size. For each
     * non-null value, the replicate object is asked for a replacement name; if it answers null,
     * the old value is kept. Null values are copied unchanged.
     */
    public FTValList replicateArguments( IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject )
            throws AssetException
    {
        Log log = getLog();
        String srcAssetType = env.getAttributeType();
        FTValList result = new FTValList();
        // Walks every key actually present, not just ATTRIBUTE_NAME_ARGUMENTS, so arguments
        // unknown to this filter are copied through as well.
        for( Enumeration keys = filterArguments.keys(); keys.hasMoreElements(); )
        {
            // Get the shared asset's field (e.g. ARG_INPUTATTR or
            // ARG_OUTPUTATTR).
            String basicAssetFieldName = (String)keys.nextElement();
            // From that get the flex asset's attribute name.
            String flexAssetAttrName = filterArguments.getValString( basicAssetFieldName );
            if( flexAssetAttrName != null )
            {
                // Ask the replicateObject what the new flex attribute name
                // should be.
                String newFlexAssetAttrName = replicateObject.getNewAssetNameForNewAssetType( flexAssetAttrName, srcAssetType );
                if( log.isDebugEnabled() )
                {
                    StringBuilder msg = new StringBuilder( "  Handling basic asset field named " );
                    msg.append( basicAssetFieldName );
                    msg.append( ".  Source flex asset attribute name is " );
                    msg.append( flexAssetAttrName ).append( ".  " );
                    if( flexAssetAttrName.equals( newFlexAssetAttrName ) )
                    {
                        msg.append( "Filtered asset will use the same flex attribute name." );
                    }
                    else
                    {
                        msg.append( "Filtered asset will use the name " );
                        msg.append( newFlexAssetAttrName );
                        msg.append( '.' );
                    }
                    log.debug( msg );
                }

                // A null answer keeps the source name. The debug branch above calls equals on the
                // non-null source name, so it does not fail when the answer is null.
                if( newFlexAssetAttrName != null )
                    flexAssetAttrName = newFlexAssetAttrName;
            }
            result.setValString( basicAssetFieldName, flexAssetAttrName );
        }

        return result;
    }

    /**
     * Only the attribute-name arguments are passed to the replicate object; arguments that are
     * absent are skipped. Nothing is returned.
     */
    public void checkArguments( IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject )
            throws AssetException
    {
        // Make sure that replicateObject knows about the attributes referenced
        // in the filter properties.
        String attrType = env.getAttributeType();
        for( Iterator argNames = ATTRIBUTE_NAME_ARGUMENTS.iterator(); argNames.hasNext(); )
        {
            String old = filterArguments.getValString( (String)argNames.next() );
            if( old != null )
            {
                replicateObject.checkNewAssetNameInSharedAsset( env.getICS(), old, attrType );
            }
        }
    }

    /**
     * Parses the max size as a plain integer: "200" gives 200, while "200px" or an empty string
     * throws AssetException. There is no range check, so zero or a negative value is passed on to
     * Thumbnail.
     */
    private int getInputMaxDim( FTValList filterArguments )
            throws AssetException
    {
        String inputMaxDimName = filterArguments.getValString( ARG_MAX_PIXEL_SIZE );
        if( inputMaxDimName == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE + "' is null." );
        }
        try
        {
            int inputMaxDim = Integer.parseInt( inputMaxDimName );
            return inputMaxDim;
        }
        catch( NumberFormatException e )
        {
            throw new AssetException( "Illegal argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE + "' is set to an invalid value:"
                    + inputMaxDimName + " " + e.toString() );
        }
    }

    /**
     * All the required getters follow the same pattern: a missing argument throws AssetException,
     * and a present one is resolved by filterEnv.getAttributeIdentifier. Whatever that lookup
     * returns, null included, is handed back.
     */
    private String getInputAttrID( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String inputAttr = filterArguments.getValString( ARG_INPUTATTR );
        if( inputAttr == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_INPUTATTR + "' is null." );
        }
        return filterEnv.getAttributeIdentifier( inputAttr );
    }

    private String getOutputAttrID( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String outputAttr = filterArguments.getValString( ARG_OUTPUTATTR );
        if( outputAttr == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_OUTPUTATTR + "' is null." );
        }
        return filterEnv.getAttributeIdentifier( outputAttr );
    }

    private String getThumbWidth( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String outputAttr = filterArguments.getValString( ARG_THUMB_WIDTH_ATTR );
        if( outputAttr == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_THUMB_WIDTH_ATTR + "' is null." );
        }
        return filterEnv.getAttributeIdentifier( outputAttr );
    }

    private String getThumbHeight( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String outputAttr = filterArguments.getValString( ARG_THUMB_HEIGHT_ATTR );
        if( outputAttr == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_THUMB_HEIGHT_ATTR + "' is null." );
        }
        return filterEnv.getAttributeIdentifier( outputAttr );
    }

    private String getMainHeight( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String outputAttr = filterArguments.getValString( ARG_MAIN_HEIGHT_ATTR );
        if( outputAttr == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_MAIN_HEIGHT_ATTR + "' is null." );
        }
        return filterEnv.getAttributeIdentifier( outputAttr );
    }

    private String getMainWidth( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String outputAttr = filterArguments.getValString( ARG_MAIN_WIDTH_ATTR );
        if( outputAttr == null )
        {
            throw new AssetException( "Missing argument: Imaging filter argument '" + ARG_MAIN_WIDTH_ATTR + "' is null." );
        }
        return filterEnv.getAttributeIdentifier( outputAttr );
    }

    /**
     * Unlike the other getters, this one returns null when the argument is missing, which makes
     * the aspect output optional.
     */
    private String getAspect( IFilterEnvironment filterEnv, FTValList filterArguments )
            throws AssetException
    {
        String outputAttr = filterArguments.getValString( ARG_IMAGE_ASPECT_ATTR );
        if( outputAttr == null )
        {
            return null;
        }
        return filterEnv.getAttributeIdentifier( outputAttr );
    }

    /**
     * Make a new file from an FTVAL on the filesystem. This will write out a
     * file to the file system so that it may be read from standalone.
     * 
     * @param ftval
     *            the input BLOB as it comes to filterAssets
     * @param ext
     *            the extension of the file
     * @return
     * @throws AssetException
     */
    private static String fileFromFTVAL( FTVAL ftval, String ext ) throws AssetException
    {
        // Copies the blob stream into a file whose path is the new temp file's path with its last
        // three characters replaced by ext, and returns that path as a string.
        OutputStream out = null;
        try
        {
            InputStream in = ftval.getStream();
            Path path = Utilities.createTempFile( true );
            /*
             * The filename of the temp Path is a ".tmp" file, and that
             * extension may not reflect the actual extension of the original
             * file brought into the filter. The last three characters are
             * replaced by the correct extension so that later imaging
             * functions recognize files of bmp, gif, and other non-jpegs.
             * This does not change the file type itself.
             */
            String pathy = path.toAbsolutePath().toString();
            // For example, ".../abc.tmp" with ext "png" gives ".../abc.png". The original ".tmp"
            // path is not written or removed here.
            StringBuffer buf2 = new StringBuffer( pathy.substring( 0, pathy.length() - 3 ) );
            buf2.append( ext );
            String pathmod = buf2.toString();

            Path tmp = nioPath.get( pathmod );
            out = Files.newOutputStream( tmp );
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns 0 or -1.
            while( (n = in.read( buffer )) > 0 )
                out.write( buffer, 0, n );
            // The input stream is closed only on success. The output stream is closed in the
            // finally block on every path, and a close failure is logged rather than thrown.
            in.close();
            return pathmod;
        }
        catch( Exception ex )
        {
            // Every failure, whether I/O or runtime, is wrapped in AssetException, so callers see
            // a single exception type.
            throw new AssetException( "Exception getting file from FTVAL in Imaging filter: " + ex );
        }
        finally
        {
            if( out != null )
            {
                try
                {
                    out.close();
                }
                catch( IOException e )
                {
                    getLog().error( "Failure closing fileoutputstream in Imaging filter", e );
                }
            }
        }
    }

    /**
     * Wraps a file path as a blob FTVAL. It puts the path into a one-entry list under the local
     * key "x" and returns that entry; the key is never seen outside this method.
     */
    private static FTVAL getFTVALBlobFromFile( String fileandExt )
    {
        FTValList ftvl = new FTValList( 1 );
        ftvl.setValBLOBFile( "x", fileandExt );
        FTVAL file = ftvl.getVal( "x" );
        return file;
    }
}
