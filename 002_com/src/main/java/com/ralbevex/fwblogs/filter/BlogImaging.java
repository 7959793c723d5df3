/*
 * Implements a platform asset filter that makes a scaled thumbnail of the image held in one
 * attribute of an asset and stores it, with the original and thumbnail sizes, an aspect word and a
 * mime type, as derived data. The filter framework drives it. getLegalArguments names the nine
 * arguments, getDependencies and describeDerivedAttributes declare what is read and written, and
 * filterAsset does the work for each asset. filterAsset turns every argument into an attribute
 * identifier through the private getters, copies the input blob to a temp file with fileFromFTVAL,
 * has Thumbnail write a scaled copy in the same directory, reads that copy back as a blob and adds
 * all values to the asset. replicateArguments and checkArguments map and verify attribute names
 * when the arguments move to another asset type. No instance state is kept, so every call works
 * only from its parameters.
 */
package com.ralbevex.fwblogs.filter;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.assetframework.complexasset.ComplexAsset;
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
import com.ralbevex.firstsite.filter.FileType;

public class BlogImaging implements IFilter {
  //String arguments that define the input and output attributes
    private static final String ARG_INPUTATTR               = "Input attribute name";
    /**
     * Each ARG_ string is both the key looked up in resolvedArguments and, in getLegalArguments,
     * the value stored under that key, so editing the text changes the key the arguments must
     * carry.
     */
    private static final String ARG_MAX_PIXEL_SIZE          = "Enter maximum pixel size";
    private static final String ARG_OUTPUTATTR              = "Output attribute name";
    private static final String ARG_THUMB_WIDTH_ATTR  		= "Output attribute for Thumb Width";
    private static final String ARG_THUMB_HEIGHT_ATTR 		= "Output attribute for Thumb Height";
    private static final String ARG_MAIN_HEIGHT_ATTR 		= "Output attribute for Main Height";
    private static final String ARG_MAIN_WIDTH_ATTR 	 	= "Output attribute for Main Width";
    private static final String ARG_IMAGE_ASPECT_ATTR 		= "Output attribute for image aspect";
    private static final String ARG_IMAGE_MIMETYPE_ATTR 	= "Output attribute for image MimeType";


    /**
     * Thumbnail uses the same logger name, so both classes log to one category.
     */
    public  static final String blogLoggerName = "oracle.wcsites.xcelerate.fwblogs";
    private static final Log    log = LogFactory.getLog(blogLoggerName);

	/**
	 * Argument keys whose values are attribute names; checkArguments walks this list.
	 * ARG_MAX_PIXEL_SIZE is left out because its value is a number, not an attribute name.
	 */
	private static Collection ATTRIBUTE_NAME_ARGUMENTS = new ArrayList();
    
    static {
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_INPUTATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_OUTPUTATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_THUMB_WIDTH_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_THUMB_HEIGHT_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_HEIGHT_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_WIDTH_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_IMAGE_ASPECT_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_IMAGE_MIMETYPE_ATTR);
    }

    private static Log getLog() {
        return log;
    }
    
    /** 
     * <p>Creates the filter and logs the input attribute it is configured for.</p> 
     *
     * @param  configurationParameters <FTValList> 
     *
     *           list of configuration properties and their values
     */
    public BlogImaging(FTValList configurationParameters) {
        // The input attribute name is read only for the debug message, and a null value just
        // shortens that message.
        String inputAttrName = configurationParameters.getValString(ARG_INPUTATTR);

        getLog().debug("Instantiating Imaging Filter running on " + new Date() + 
                (inputAttrName == null ? "" : (" for attribute named " + inputAttrName)) );
    }
    
    /**
     * <p>This filter has no custom configuration UI, so no URL is returned.</p> 
     *
     * @param  env <IFilterEnvironment> 
     * <p> currently running filter environment</p>
     * @param  filterIdentifier String 
     *
     * @param  entityType String 
     *
     * @param  resolvedArguments <FTValList> 
     * @return <code>null</code>
     */
    public String getFilterEditURL(IFilterEnvironment env, 
                                   String filterIdentifier, String entityType, 
                                   FTValList resolvedArguments) throws AssetException {
        return null;
    }
    
    /** 
     * <p>Creates a thumbnail of the image in the input attribute and stores it,
     * together with the dimensions, aspect and mime type of the image, as
     * derived data of the asset.</p> 
     *
     * @param  env <IFilterEnvironment> 
     * <p> currently running filter environment</p>
     * @param  filterIdentifier String 
     *
     * @param  resolvedArguments <FTValList> 
     * 
     * @param  fiai <IFilterableAssetInstance> 
     *
     */
    public void filterAsset(IFilterEnvironment env, 
                            String filterIdentifier, 
                            FTValList resolvedArguments, 
                            IFilterableAssetInstance fiai) throws AssetException {

        Log log = getLog();
        log.debug("Filtering asset using Imaging filter");

        // Helper methods get the data so the code reads more easily later in this method.
        String inAttrId = getInputAttrID(env, resolvedArguments);
        // getInputMaxDim and the required getters throw AssetException when their argument is
        // missing, or when the pixel size is not an integer, so a misconfigured filter fails here
        // before any file is written; getAspect and getMimeType instead return null when their
        // argument is absent.
        int    maxPixelSize = getInputMaxDim(resolvedArguments);
        String outputAttrId = getOutputAttrID(env, resolvedArguments);
        String thumbWidth = getThumbWidth(env, resolvedArguments);
        String thumbHeight = getThumbHeight(env, resolvedArguments);
        String mainHeight = getMainHeight(env, resolvedArguments);
        String mainWidth = getMainWidth(env, resolvedArguments);
        String aspect = getAspect(env, resolvedArguments);
        String mimeType = getMimeType(env, resolvedArguments);

        // Each line shows the raw argument value followed, in parentheses, by the identifier or
        // number it resolved to.
        if (log.isDebugEnabled()) {
            StringBuffer bf = new StringBuffer("Imaging filter parameters:");
            bf.append("\n\t").append(ARG_INPUTATTR).append('=').append(resolvedArguments.getValString(ARG_INPUTATTR)).append(" (").append(inAttrId).append(')');
            bf.append("\n\t").append(ARG_MAX_PIXEL_SIZE).append('=').append(resolvedArguments.getValString(ARG_MAX_PIXEL_SIZE)).append(" (").append(maxPixelSize).append(')');
            bf.append("\n\t").append(ARG_OUTPUTATTR).append('=').append(resolvedArguments.getValString(ARG_OUTPUTATTR)).append(" (").append(outputAttrId).append(')');
            bf.append("\n\t").append(ARG_THUMB_WIDTH_ATTR).append('=').append(resolvedArguments.getValString(ARG_THUMB_WIDTH_ATTR)).append(" (").append(thumbWidth).append(')');
            bf.append("\n\t").append(ARG_THUMB_HEIGHT_ATTR).append('=').append(resolvedArguments.getValString(ARG_THUMB_HEIGHT_ATTR)).append(" (").append(thumbHeight).append(')');
            bf.append("\n\t").append(ARG_MAIN_HEIGHT_ATTR).append('=').append(resolvedArguments.getValString(ARG_MAIN_HEIGHT_ATTR)).append(" (").append(mainHeight).append(')');
            bf.append("\n\t").append(ARG_MAIN_WIDTH_ATTR).append('=').append(resolvedArguments.getValString(ARG_MAIN_WIDTH_ATTR)).append(" (").append(mainWidth).append(')');
            bf.append("\n\t").append(ARG_IMAGE_ASPECT_ATTR).append('=').append(resolvedArguments.getValString(ARG_IMAGE_ASPECT_ATTR)).append(" (").append(aspect).append(')');
            bf.append("\n\t").append(ARG_IMAGE_MIMETYPE_ATTR).append('=').append(resolvedArguments.getValString(ARG_IMAGE_MIMETYPE_ATTR)).append(" (").append(mimeType).append(')');
            log.debug(bf);
        }

        // Read from attribute named ARG_INPUTATTR
        IListBasic inAttr = fiai.getAttribute(inAttrId);

        // Only an attribute that exists on the asset and holds data is processed; otherwise
        // nothing is added to the asset and only an info line is logged.
        if (null != inAttr && inAttr.hasData()) {
            try {
                //urlvalue is the name of the file blob field for the Imaging attribute
                //This filter works only with one blob per attribute
                String urlval = inAttr.getValue("urlvalue");
                // FileType is built from the stored urlvalue and supplies the extension used for
                // both the temp copy and the thumbnail name, and later the mime type value.
                FileType fileType = new FileType(urlval);
                FTVAL fileValue = inAttr.getFileContents("urlvalue");
                String ext = fileType.getFileext();
                // The returned name is a URI string, which is what nioPath and Thumbnail expect.
                String file = fileFromFTVAL(fileValue, ext);

                log.debug(file + " is the name returned from filefromftval");

                //get the directory of the temp file; the thumbnail is written next to it
                String fileExcludingExt = nioPath.get(file).getParent().toUri().toString();
                                
                // The thumbnail is written into the same directory as the temp copy of the
                // original.
                log.debug("path is: " + fileExcludingExt);
                
                //get a new thumbnail file name by generating an id
                String id = env.getICS().genID(true);
	    	
                //give the thumbnail the same suffix as the input file
                if (null != ext) {
                	// With ext "png" and a generated id such as 1234 the thumbnail name becomes
                	// 1234.png; when ext is null the bare id is used.
                	id += "." + ext;
            	}
            	log.debug("the generated filename is: " + id);
                // The joined name is turned back into a URI string on the next line because
                // Thumbnail opens files with new URI(...), which a plain path may not satisfy.
                String fileAndExt = Utilities.fileName(fileExcludingExt, id);
                //convert file name to a URI for nio
                fileAndExt = nioPath.get(fileAndExt).toUri().toString();
            	
                // The constructor writes the thumbnail at once and logs any scaling failure
                // instead of throwing it, so the code below runs even when no thumbnail was
                // produced.
                Thumbnail thumbnail = new Thumbnail(file, fileAndExt, maxPixelSize);
                
                // Each getHeight and getWidth call decodes the image file again, so this block
                // costs four extra reads and runs only when debug logging is on.
                if (log.isDebugEnabled()) {
                    StringBuffer b = new StringBuffer("Thumbnail generated - file to be called ").append(fileAndExt);
                    b.append('\n').append("Height of orig: ").append(thumbnail.getHeight(file)).append(" Width of orig: ").append(thumbnail.getWidth(file));
                    b.append('\n').append("Height of thumb: ").append(thumbnail.getHeight(fileAndExt)).append(" Width of thumb: ").append(thumbnail.getWidth(fileAndExt));
                    log.debug(b);
                }

                // Read the thumbnail file that was just created into a new FTVAL for later addition to derived data
                FTVAL thumbValue = getFTVALBlobFromFile(fileAndExt);

                // save to attribute named ARG_OUTPUTATTR
                fiai.addDerivedDataValue(filterIdentifier, outputAttrId, id, thumbValue);

                // This lookup comes after the thumbnail blob has been added but before any size
                // value is written, so an AssetException here leaves only the blob recorded.
                IListBasic thumbAttr = fiai.getAttribute(thumbWidth);
                
                if (null == thumbAttr) {
                    throw new AssetException("outputWidth attribute " + resolvedArguments.getValString(ARG_OUTPUTATTR) + " (attribute id=" + outputAttrId + ") could not be read");
                }
                
                log.debug("Updating original asset with derived data");
                // The main values come from the temp copy of the original and the thumb values
                // from the scaled file; an 800 by 600 original gives main height 600 and main
                // width 800.
                String height = Integer.toString(thumbnail.getHeight(file));
                fiai.addDerivedDataValue(filterIdentifier, mainHeight, height);
                String width = Integer.toString(thumbnail.getWidth(file));
                fiai.addDerivedDataValue(filterIdentifier, mainWidth, width);
                String widthFileAndExt = Integer.toString(thumbnail.getWidth(fileAndExt));
                fiai.addDerivedDataValue(filterIdentifier, thumbWidth, widthFileAndExt);
                String heightFileAndExt = Integer.toString(thumbnail.getHeight(fileAndExt));
                fiai.addDerivedDataValue(filterIdentifier, thumbHeight, heightFileAndExt);
                // The aspect word is optional and, when configured, describes the thumbnail file
                // rather than the original.
                if (aspect != null) {
                	String aspectFileAndExt = thumbnail.getAspect(fileAndExt);
                	fiai.addDerivedDataValue(filterIdentifier, aspect, aspectFileAndExt);
                }
                // The mime type comes from FileType, built from the stored urlvalue, not from
                // decoding the image.
                String imgMimeType = fileType.getMimetype();
                fiai.addDerivedDataValue(filterIdentifier, mimeType, imgMimeType);
            } catch (NoSuchFieldException exception) {
                // The checked exception from the list calls above is rethrown as an AssetException
                // carrying its text.
                throw new AssetException("Unexpected exception querying list in Imaging.filterAsset(): " + exception.toString(), false);
            }
        } else {
            // An asset id is only available when fiai is a ComplexAsset; any other instance is
            // logged with this placeholder.
            String assetid = "<id not available>";
            if (fiai instanceof ComplexAsset) {
                ComplexAsset ca = (ComplexAsset)fiai;
                assetid = ca.getAssetID();
            }
            if (log.isInfoEnabled()) {
                log.info("No input attribute data for " + fiai.getAssetTypeName() + ":" + assetid + " attribute " + resolvedArguments.getValString(ARG_INPUTATTR) + " (attribute id:" + inAttrId + ")");
            }
        }
    }
    
    /** 
     * <p>Registers the derived attributes, i.e. the attributes this filter
     * writes to as a result of filtering.</p>  
     *
     * @param  env <IFilterEnvironment> 
     * <p> currently running filter environment</p>
     * @param  filterIdentifier String 
     *
     * @param  resolvedArguments <FTValList> 
     * @param  defTypeName String 
     *
     * @param  groupDefTypeName String 
     * @param  attributesToUse <IFilterDescription> 
     */

    public void describeDerivedAttributes(IFilterEnvironment env, String filterIdentifier, FTValList resolvedArguments, 
			String defTypeName, String groupDefTypeName, IFilterDescription attributesToUse) throws AssetException {
        

        // Every attribute the filter writes is registered with the same flags. The five required
        // getters throw when their argument is missing, while aspect and mime type are registered
        // only when configured.
        String outputAttr = getOutputAttrID(env, resolvedArguments);

        if (null != outputAttr) {
            attributesToUse.addAttribute(filterIdentifier, outputAttr, false, true);
        }
        
        String thumbWidth = getThumbWidth(env, resolvedArguments);

        if (null != thumbWidth) {
            attributesToUse.addAttribute(filterIdentifier, thumbWidth, false, true);
        }
        
        String thumbHeight = getThumbHeight(env, resolvedArguments);

        if (null != thumbHeight) {
            attributesToUse.addAttribute(filterIdentifier, thumbHeight, false, true);
        }
        
        String mainHeight = getMainHeight(env, resolvedArguments);

        if (null != mainHeight) {
            attributesToUse.addAttribute(filterIdentifier, mainHeight, false, true);
        }
        
        String mainWidth = getMainWidth(env, resolvedArguments);

        if (null != mainWidth) {
            attributesToUse.addAttribute(filterIdentifier, mainWidth, false, true);
        }
        
        String aspect = getAspect(env, resolvedArguments);

        if (null != aspect) {
            attributesToUse.addAttribute(filterIdentifier, aspect, false, true);
        }
        
        String mimetype = getMimeType(env, resolvedArguments);

        if (null != mimetype) {
            attributesToUse.addAttribute(filterIdentifier, mimetype, false, true);
        }

    }

    /** 
     * <p>Registers the input and output attributes as dependencies of
     * the filter.</p> 
     *
     * @param  env <IFilterEnvironment> 
     * <p> currently running filter environment</p>
     * @param  filterIdentifier String 
     *
     * @param  resolvedArguments <FTValList> 
     * @param  defTypeName String 
     *
     * @param  groupDefTypeName String 
     * @param  deps <IFilterDependencies> 
     */
    public void getDependencies(IFilterEnvironment env, String filterIdentifier, FTValList resolvedArguments, 
			String defTypeName, String groupDefTypeName, IFilterDependencies deps) throws AssetException {

        // Only the input and output attributes are declared as dependencies; the size, aspect and
        // mime type attributes are not. Both getters throw when their argument is missing.
        String inputAttrId = getInputAttrID(env, resolvedArguments);
        String outputAttrId = getOutputAttrID(env, resolvedArguments);

        if (null != inputAttrId) {
            deps.addExistsToDeps(env.getAttributeType(), inputAttrId);
        }
        
        if (null != outputAttrId) {
            deps.addExistsToDeps(env.getAttributeType(), outputAttrId);
        }
    }


    /** 
     * <p>Returns the names of the arguments this filter uses.</p> 
     * 
     * @param  env <IFilterEnvironment> 
     * <p> currently running filter environment</p>
     * @param  entityType String 
     *
     * @return the names of the argument that this filter
     *                method uses
     */
    public FTValList getLegalArguments(IFilterEnvironment env, String entityType) throws AssetException {
        // Key and value are the same label for every argument, which is the string filterAsset
        // later looks up.
        FTValList ftvallist = new FTValList();
        
        ftvallist.setValString(ARG_INPUTATTR, ARG_INPUTATTR);
        ftvallist.setValString(ARG_MAX_PIXEL_SIZE, ARG_MAX_PIXEL_SIZE);
        ftvallist.setValString(ARG_OUTPUTATTR, ARG_OUTPUTATTR);
        ftvallist.setValString(ARG_THUMB_WIDTH_ATTR, ARG_THUMB_WIDTH_ATTR);
        ftvallist.setValString(ARG_THUMB_HEIGHT_ATTR, ARG_THUMB_HEIGHT_ATTR);
        ftvallist.setValString(ARG_MAIN_HEIGHT_ATTR, ARG_MAIN_HEIGHT_ATTR);
        ftvallist.setValString(ARG_MAIN_WIDTH_ATTR, ARG_MAIN_WIDTH_ATTR);
        ftvallist.setValString(ARG_IMAGE_ASPECT_ATTR, ARG_IMAGE_ASPECT_ATTR);
        ftvallist.setValString(ARG_IMAGE_MIMETYPE_ATTR, ARG_IMAGE_MIMETYPE_ATTR);
        return ftvallist;
    }


    /** 
     * <p>The arguments of this filter have no fixed set of legal values.</p> 
     *
     * @param  env <IFilterEnvironment> 
     * @param  entityType String 
     *
     * @param  argName String 
     *
     * @return <code>null</code>
     */
    public String[] getArgumentLegalValues(IFilterEnvironment env, 
			String entityType, String argName) throws AssetException {
        // Returning null leaves every argument without a fixed list of allowed values.
        return null;
    }
    
    /**
     * Maps each attribute name in the filter arguments to the name it gets
     * in the target asset type.
     */
    public FTValList replicateArguments(IFilterEnvironment env, String filterIdentifier, FTValList resolvedArgs, IReplicate replicateObject) throws AssetException {

        // Every key of resolvedArgs is copied to the result. A non-null value is passed through
        // replicateObject, including the pixel size value, and replaced by the returned name
        // unless that name is null, in which case the source name is kept.
        Log log = getLog();
        String srcAssetType = env.getAttributeType();
        FTValList result = new FTValList();

        Enumeration en = resolvedArgs.keys();
        while (en.hasMoreElements()) {
            String basicAssetFieldName = (String) en.nextElement();
            String flexAssetAttrName = resolvedArgs.getValString(basicAssetFieldName);
            if (null != flexAssetAttrName) {
                String newFlexAssetAttrName = replicateObject.getNewAssetNameForNewAssetType(flexAssetAttrName, srcAssetType);
                if (log.isDebugEnabled()) {
                    StringBuilder msg = new StringBuilder("  Handling basic asset field named ");
                    msg.append(basicAssetFieldName).append(".  Source flex asset attribute name is ").append(flexAssetAttrName).append(".  ");
                    if (flexAssetAttrName.equals(newFlexAssetAttrName)) {
                        msg.append("Filtered asset will use the same flex attribute name.");
                    } else {
                        msg.append("Filtered asset will use the name ").append(newFlexAssetAttrName).append(".");
                    }
                    log.debug(msg);
                }
                if (newFlexAssetAttrName != null) {
                    flexAssetAttrName = newFlexAssetAttrName;
                }
            }
            result.setValString(basicAssetFieldName, flexAssetAttrName);
        }
        return(result);
    }

    
    /**
     * Checks every attribute name argument against the shared asset.
     */
    public void checkArguments(IFilterEnvironment env, String filterIdentifier, 
            FTValList resolvedArguments, IReplicate replicateObject) throws AssetException {

        // Only keys listed in ATTRIBUTE_NAME_ARGUMENTS are checked, so the pixel size is never
        // checked, and absent optional arguments are skipped.
        String attrtype = env.getAttributeType();
        Iterator it = ATTRIBUTE_NAME_ARGUMENTS.iterator();
        while (it.hasNext()) {
            String old = resolvedArguments.getValString((String) it.next());
            if (null != old) {
                replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), old, attrtype);
             }
        }
    }

    /**
     * Get the number of pixels to use as a maximum dimension to scale to
     * @param args
     * @return
     * @throws AssetException
     */
    private int getInputMaxDim(FTValList args)
	    throws AssetException {
	// Any integer text is accepted: "200" gives 200, while "200px" or an empty value raises
	// AssetException. Zero and negative values pass here and end up at the 1 percent floor in
	// Thumbnail.
	int result;
	String value = args
		.getValString(ARG_MAX_PIXEL_SIZE);
	if (null == value) {
	    throw (new AssetException(
		    "Missing argument: Imaging filter argument '"
			    + ARG_MAX_PIXEL_SIZE + "' is null."));
	}
	try {
	    result = Integer.parseInt(value);
	} catch (NumberFormatException e) {
	    throw (new AssetException(
		    "Illegal argument: Imaging filter argument '"
			    + ARG_MAX_PIXEL_SIZE
			    + "' is set to an invalid value:" + value + " "
			    + e.toString()));
	}
	return (result);
    }

    /**
     * Get the attribute id for the input asset.  Method name implied.
     * @param env
     * @param args
     * @return
     * @throws AssetException
     */
    private String getInputAttrID(IFilterEnvironment env, FTValList args)
	    throws AssetException {
	// The configured attribute name is converted to the identifier the asset instance and
	// dependency calls work with.
	String name = args
		.getValString(ARG_INPUTATTR);
	if (null == name) {
	    throw (new AssetException(
		    "Missing argument: Imaging filter argument '"
			    + ARG_INPUTATTR + "' is null."));
	}
	return (env.getAttributeIdentifier(name));
    }

    /**
     * Get the attribute id for the output attribute.  Method name implied.
     * @param env
     * @param args
     * @return
     * @throws AssetException
     */
    private String getOutputAttrID(IFilterEnvironment env, FTValList args)
	    throws AssetException {
	String name = args
		.getValString(ARG_OUTPUTATTR);
	if (null == name) {
	    throw (new AssetException(
		    "Missing argument: Imaging filter argument '"
			    + ARG_OUTPUTATTR + "' is null."));
	}
	return (env.getAttributeIdentifier(name));
    }

    /**
     * Get the attribute id for the thumbnail width attribute.  Method name implied.
     * @param env
     * @param args
     * @return
     * @throws AssetException
     */
    private String getThumbWidth(IFilterEnvironment env, FTValList args)
	    throws AssetException {
	String name = args
		.getValString(ARG_THUMB_WIDTH_ATTR);
	if (null == name) {
	    throw (new AssetException(
		    "Missing argument: Imaging filter argument '"
			    + ARG_THUMB_WIDTH_ATTR + "' is null."));
	}
	return (env.getAttributeIdentifier(name));
    }

    /**
     * Same pattern as the other required getters: a missing argument throws, otherwise the name is
     * turned into an identifier.
     */
    private String getThumbHeight(IFilterEnvironment env, FTValList args)
    throws AssetException {
    String name = args
	    .getValString(ARG_THUMB_HEIGHT_ATTR);
    if (null == name) {
        throw (new AssetException(
	        "Missing argument: Imaging filter argument '"
		        + ARG_THUMB_HEIGHT_ATTR + "' is null."));
    }
    return (env.getAttributeIdentifier(name));
    }
    
    /**
     * Required argument: a missing value throws before any filtering starts.
     */
    private String getMainHeight(IFilterEnvironment env, FTValList args)
    throws AssetException {
    String name = args
	    .getValString(ARG_MAIN_HEIGHT_ATTR);
    if (null == name) {
        throw (new AssetException(
	        "Missing argument: Imaging filter argument '"
		        + ARG_MAIN_HEIGHT_ATTR + "' is null."));
    }
    return (env.getAttributeIdentifier(name));
    }
    
    /**
     * Required argument: a missing value throws before any filtering starts.
     */
    private String getMainWidth(IFilterEnvironment env, FTValList args)
    throws AssetException {
    String name = args
	    .getValString(ARG_MAIN_WIDTH_ATTR);
    if (null == name) {
        throw (new AssetException(
	        "Missing argument: Imaging filter argument '"
		        + ARG_MAIN_WIDTH_ATTR + "' is null."));
    }
    return (env.getAttributeIdentifier(name));
    }
    
    /**
     * Optional argument: a missing value yields null instead of an exception, and callers skip or
     * pass on that null.
     */
    private String getAspect(IFilterEnvironment env, FTValList args)
    throws AssetException {
    String name = args
	    .getValString(ARG_IMAGE_ASPECT_ATTR);
    if (null == name) {
    	return null;
    }
    return (env.getAttributeIdentifier(name));
    }
    
    /**
     * Optional argument: a missing value yields null instead of an exception.
     */
    private String getMimeType(IFilterEnvironment env, FTValList args)
    throws AssetException {
    String name = args
	    .getValString(ARG_IMAGE_MIMETYPE_ATTR);
    if (null == name) {
    	return null;
    }
    return (env.getAttributeIdentifier(name));
    }
    
    /**
     * Creates a temp file in the server's tmp directory with extension ext based on an FTVAL
     * @param myfile
     * @param ext
     * @return
     * @throws AssetException
     */
    private static String fileFromFTVAL(FTVAL myfile, String ext)
    throws AssetException {
	// Every failure inside the try, including a failed read, is wrapped in one AssetException.
	InputStream pic = null;
	OutputStream fo = null;
	try {
	    int b;
	    pic = myfile.getStream();
		    
	    // The created temp file only serves to obtain a unique name; the bytes go to a sibling
	    // file whose name is derived from it.
	    Path newfile = Utilities.createTempFile(true);
	    
	    //replace the last three characters of the temp file URI with the extension
	    String tmpUri = newfile.toAbsolutePath().toUri().toString();
	    // Drops the last three characters and appends ext, so a temp URI ending in x.tmp with ext
	    // jpg becomes x.jpg.
	    StringBuffer fileName=new StringBuffer(tmpUri.substring(0, tmpUri.length() - 3));
	    fileName.append(ext);
	    String file=fileName.toString();
	    
	    Path path=nioPath.get(file);
	    fo = Files.newOutputStream(path);

	    // Copies one byte at a time until read returns -1.
	    while ((b = pic.read()) != -1) {
		fo.write(b);
	    }
	    pic.close();
	    return (file);
	} catch (Exception e) {
	    throw (new AssetException(
		    "Exception getting file from FTVAL in Imaging filter: "
			    + e));
	} finally {
	    // Only the output stream is closed here, and a failure to close it is logged rather than
	    // thrown, so it cannot hide the return value or an earlier exception.
	    if (null != fo) {
		try {
		    fo.close();
		} catch (IOException phooey) {
		    getLog().error("Failure closing fileoutputstream in Imaging filter", 
			    phooey);
		}
	    }
	}
    }
    
    /**
     * Create an FTVAL referencing the image contained in the given file.
     * The file has to exist before this is called.
     * @param fileAndExt - full path of thumbnail file.
     * @return
     */
    private static FTVAL getFTVALBlobFromFile(String fileAndExt) {
	// A one-entry list under key "x" serves to turn a file path into an FTVAL, which is then read
	// back from that list.
	FTValList tmp = new FTValList(1);
	    
	tmp.setValBLOBFile("x", fileAndExt);
	    
	return(tmp.getVal("x"));
    }

}
