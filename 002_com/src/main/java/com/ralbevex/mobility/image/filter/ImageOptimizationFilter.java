/*
 * Generates resized or reformatted renditions of a flex asset's main image attribute and stores
 * them as derived values of sibling "variant" attributes, one per device-group suffix. filterAsset
 * checks that the main attribute holds a blob, loads the device-group suffixes into the static
 * suffixList and then the rendition properties into configProps, and finds the variant attributes
 * named mainname_suffix. It then calls execute for each row of the main attribute. execute copies
 * the blob to a temp file and, for each variant, either reuses a rendition already stored in
 * MungoBlobs or asks the ImageOptimizer service for a new one. The temp paths are collected in
 * toEmpty and deleted at the end.
 */
package com.ralbevex.mobility.image.filter;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Image.ImageOptimizationException;
import COM.AldeNo.Mobility.Image.ImageOptimizer;
import COM.AldeNo.Mobility.Image.OptimizedImageResponse;
import COM.AldeNo.Mobility.Image.TargetImageProperties;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.firstsite.filter.FileType;
import com.ralbevex.mobility.image.impl.ImgOptUtils;
import com.ralbevex.mobility.image.source.ImagePropertiesBean;
import com.ralbevex.mobility.image.source.WCS_ImageProperties;
import com.ralbevex.mobility.util.MobilityUtils;
import com.ralbevex.util.BlobUtil;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.RuntimeErrorException;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unused")
public class ImageOptimizationFilter implements IFilter{ 
	/**
	 * Every instance writes to this single static logger, whose category name is fixed.
	 */
	private static final Log log =LogFactory.getLog("oracle.wcsites.mobility.image.filter");
	/** The arg inputattr. */
	private static final String ARG_INPUTATTR="Main Image attribute name";//variant image attributes to generate are named like this MainImageAttributeName_CategoryName
	
	/** The config props. */
	private final Map<String,String> configProps=new HashMap<String,String>();
	/**
	 * Static, so it is shared by every instance and replaced on each loadDeviceGroupSuffices call;
	 * loadRenditionConfigProps reads it, so the suffixes must be loaded first.
	 */
	private static   List<String> suffixList = null;
	/**
	 * Lookup key passed to ServiceLocator to obtain the ImageOptimizer.
	 */
	private static final String imageOptimizationService="ImageOptimizationService";
	/**
	 * isOptimizationFilter compares against this name without regard to case.
	 */
	private static final String filtername = "ImageOptimizationFilter";
	/**
	 * Rebuilt on every variantAttributes call; filterAsset uses the returned list through a local
	 * variable of the same name.
	 */
	private  List<String> variantAttributes=null;
	/**
	 * Filled by fileFromFTVAL with the temp file and its copy, and emptied from disk by
	 * cleanTempFiles; each copy replaces the list, so it holds only the paths from the latest
	 * copy.
	 */
	private List<Path> toEmpty=null;
	
	/**
	 * The configured main attribute name is read only for the debug message; nothing from cfg is
	 * kept on the instance.
	 */
	public ImageOptimizationFilter(final FTValList cfg) {
		final String mainimageattrname=cfg.getValString(ARG_INPUTATTR);
		if(log.isDebugEnabled()){
			final StringBuilder msgb=new StringBuilder().append("Instantiating ImageOptimizationFilter running on ").
					append(new Date()).append(mainimageattrname==null ? "" : " for attribute named " + mainimageattrname);
			log.debug(msgb.toString());
		}
	}

	public void filterAsset(final IFilterEnvironment env, final String ss, final FTValList args, final IFilterableAssetInstance ai)
			throws AssetException {
		// figure out lvalue: attribute name from args
		final String maininageattrname=args.getValString(ARG_INPUTATTR);
		// The argument carries the attribute's display name, which the environment turns into the
		// identifier used for all attribute lookups.
		final String maininageattrid=env.getAttributeIdentifier(maininageattrname);
		final IListBasic ilistbasic;
		
		try {
			ilistbasic=ai.getAttribute(maininageattrid);
			// The returned value is discarded; the call serves only to throw NoSuchFieldException
			// when no blob was uploaded, which ends the filter quietly.
			ilistbasic.getValue("urlvalue");
		} catch (NoSuchFieldException e) {
			log.debug("No blob uploaded for field "+maininageattrname+", so nothing to filter.");
			return;
		}
        
		// All preliminary work
		final ICS ics = env.getICS();
		// The order matters: loadRenditionConfigProps returns false when suffixList is empty, so
		// the suffixes must be loaded first.
		if(!loadDeviceGroupSuffices(ics)) return;
		if(!loadRenditionConfigProps(ics)) return;
		// This reloads the suffixes once more before building the variant names.
		final List<String> variantAttributes=variantAttributes(env,maininageattrname); 
		
		if(variantAttributes==null || variantAttributes.size()==0){
			log.warn("Current flex family has not definied any variant attributes for attribute "+maininageattrname+". Nothing to filter.");
			return;
		}
		
		// Main execution starts
		for (int i = 1; i <= ilistbasic.numRows(); i++) {
			// Rows are 1-based, and each row is one value of a possibly multi-valued main
			// attribute; execute tags derived values with this row number. The temp files are
			// deleted after the loop only if no unchecked error escapes from execute.
			ilistbasic.moveTo(i);
			execute(ics, ilistbasic, ai, maininageattrid, ss, env, variantAttributes);
		}
		
		// Do not forget to clean up temp file.
		cleanTempFiles();
	}
	
	/**
	 * Load the suffixes of the device groups defined in the system.
	 *  
	 * @param ics
	 * @return true if at least one suffix was found
	 */
	private boolean loadDeviceGroupSuffices(ICS ics){
		// Replaces the static list for every instance, not only this one.
		suffixList = MobilityUtils.getDeviceGroupSuffices(ics);
		// True exactly when the list is non-null and has at least one entry.
		return (suffixList == null || suffixList.isEmpty()) ? false:true;
	}
	
	/**
	 * Delete the temporary files left on disk by this filter execution.
	 */
	private void cleanTempFiles(){
		if(toEmpty!=null && !toEmpty.isEmpty()){
			for (int i=0; i<toEmpty.size();i++){
				try {
					// Files already gone are skipped, and delete failures are ignored so cleanup
					// never aborts the filter.
					Files.deleteIfExists(toEmpty.get(i));
				} catch (IOException e) {/* Do not care */ }
			}
		}
	}

	/**
	 * Get the attributes, whose category name match the suffix for variant rendition
	 * 
	 * @param env
	 * @param maininageattrname
	 * @return the list of the variant attributes
	 * @throws AssetException
	 */
	private List<String> variantAttributes(IFilterEnvironment env, String maininageattrname) throws AssetException{
		//Determine the attributes owned by the current flex family
		loadDeviceGroupSuffices(env.getICS());
		// Returns null rather than an empty list here; callers test for both.
		if(suffixList== null || suffixList.size()==0)
			return null;

		variantAttributes = new ArrayList<String>();
		for(int i=0; i<suffixList.size(); i++){
			// A variant counts only if the environment resolves its identifier. For example, main
			// name "Image" with suffixes [Touch, Tablet], where only Image_Touch is defined,
			// yields [Image_Touch].
			if(env.getAttributeIdentifier(maininageattrname+"_"+ suffixList.get(i))!=null){
				variantAttributes.add(maininageattrname+"_"+ suffixList.get(i));
			}	
		}
		return variantAttributes;
	}
	
	/***
	 * It will generate the variant images out of a single source/main image, by looking for matching attributes in the source the SPI is being called for.
	 * Categories and their respective variant attribute names exists.
	 * 
	 * @param ics
	 * @param origilt
	 * @param ai
	 * @param maininageattrid
	 * @param ss
	 * @param env
	 * @param variantAttributeNames
	 */
	private void execute(final ICS ics, final IListBasic origilt, final IFilterableAssetInstance ai, final String maininageattrid, final String ss, final IFilterEnvironment env, List<String> variantAttributeNames){
		try {
			//Get the main image - source image(that one to look for variant renditions), and determine where the binary data resides on the file system
			final String mainuri = origilt.getValue("urlvalue");//Note for List type master image attributes/fields this is just one value returned.
			final String separator=nioUtil.getSeparator(mainuri);
			// Keeps the text after the last separator. For example, "dir/sub/photo.png" becomes
			// "photo.png", which is later used for naming and matching renditions.
			final String newuri = mainuri.indexOf(separator)!=-1 ? mainuri.substring(mainuri.lastIndexOf(separator)+1) : mainuri;//Keeps just the filename, chops off the dir hierarchy
			// FileType supplies the extension, so the temp copy keeps a name the optimizer can
			// recognise by its suffix.
			final FileType ft=new FileType(newuri);
			
			final FTVAL ftblob = origilt.getFileContents("urlvalue");
			final String ext=ft.getFileext();
			// The blob is written to disk because the optimizer works on Paths; an AssetException
			// from the copy is caught below and only logged.
			final String uri = fileFromFTVAL(ftblob, ext);//copy the blob into a temp file with the image extension
			// Renditions are written next to the temp copy, and the target path is rebuilt from
			// this directory after optimisation.
			final String imgDir=nioPath.get(uri).getParent().toString();//Use directory in which original image resides for storing rendition
			
			OptimizedImageResponse response = null;
			FTVAL imageContents = null;
			final Path mainImageFile = nioPath.get(uri);
			
			for(int i=0; i<variantAttributeNames.size(); i++){
				final String suffix=variantAttributeNames.get(i);
				// Takes the text after the last underscore. For example, "Image_Touch" gives
				// category "Touch", the key looked up in configProps.
				final String  category=getSuffix(suffix);//mainimageattrname_category
				 
				final String renditionProperties = configProps.get(category);//Category is the suffix - [Name in DerivedFilterArgument = MainImageName_{category}] is same as that in the WCS_ImageProperties table.
				// A category with no properties row is skipped without a message.
				if(Utilities.goodString(renditionProperties)){
					//If variant attribute already has a matching rendition stored, use it as it is
					final String rendAttrId=env.getAttributeIdentifier(suffix);
					// Returns null when nothing is stored for this asset and variant attribute,
					// which makes the existence check false.
					MungoBlobData mobj=getRenditionImageData(ics, ai.getAssetTypeName(), ai.getAssetID(), rendAttrId);
					if(!variantImageExists(ics, newuri, mobj)){
						try {
							Map<String, Object> parsedProperties = parseRenditionProperties(renditionProperties);
						
							// Returns null when the format is unsupported or every candidate
							// breaks the size limit; in that case no derived value is added for
							// this category.
							response =  getOptimizedImage(mainImageFile, parsedProperties, category, newuri);
				
							if(isValidResponse(response)) {
								// Joins the optimizer's output file name with the temp directory,
								// where getOptimizedImage wrote it.
								final String targetPath = Utilities.fileName(imgDir, response.getOptimizedImageFile().getFileName().toString());
								imageContents = getFTVALBlobFromFile(targetPath);
								// The row number passed here ties the rendition to the main image
								// value it was made from.
								ai.addDerivedDataValue(ss, rendAttrId, response.getOptimizedImageFile().getFileName().toString(), Integer.toString(origilt.currentRow()), imageContents, Utilities.getBLOBDir(response.getOptimizedImageFile().getFileName().toString()));
							}
						
						} catch (ImageOptimizationException ioe) {
							log.error(ioe.getMessage());
							// Wrapped as an unchecked error so it passes through filterAsset,
							// which only declares AssetException. The remaining variants, rows and
							// temp cleanup are then skipped.
							throw new RuntimeErrorException(new Error(ioe.getMessage()));
							
						}
					}
					else{//Reuse the rendition already stored in MungoBlobs for this attribute
						// Reads the stored bytes from the urldata column of MungoBlobs for the
						// existing blob's id.
						final byte[] bytevalue = BlobUtil.getURLColumnBytes(ics, "MungoBlobs", "urldata", mobj.getId());
						// An anonymous subclass is created so the FTVAL can be built from the raw
						// bytes.
						imageContents = new FTVAL(bytevalue){};
						// The stored file value is passed both as the value name and as the blob
						// directory argument.
						ai.addDerivedDataValue(ss, rendAttrId, mobj.getFileValue(), Integer.toString(origilt.currentRow()), imageContents, mobj.getFileValue());

					}
											
				}
			}
			response=null;
			imageContents=null;
										
		} catch (NoSuchFieldException nsfe) {
			log.error(nsfe.getMessage());
			// A missing urlvalue or missing file contents becomes an unchecked error that ends the
			// whole filter run.
			throw new RuntimeErrorException(new Error(nsfe.getMessage()));
		} catch (AssetException ae) {
			// Only logged, so the rows and variants that follow still run; an AssetException from
			// fileFromFTVAL lands here.
			log.error(ae.getMessage());
		}
	}
	
	/**
	 * Check whether given variant rendition already exists for the source image. If so, then use it, just for adding metadata attributes for the current category (generally new) variant attribute.
	 * 
	 * @param ics
	 * @param imagename
	 * @param mobj -Mungo blob data
	 * @return
	 */
	private static boolean variantImageExists(ICS ics, String imagename, MungoBlobData mobj){
		if(mobj==null)
			return false;							
		
		// The text from the last comma onward is dropped from both names before comparing.
		if(imagename.indexOf(",")!= -1){
			imagename= imagename.substring(0, imagename.lastIndexOf(","));
		}
		
		String blobname = mobj.getFileValue();
		
		if(blobname.indexOf(",")!= -1){
			blobname= blobname.substring(0, blobname.lastIndexOf(","));
		}
		
		//strip the extension
		if(blobname.indexOf(".")!= -1){
			// Only the blob name loses its last extension; the image name keeps its own before the
			// containment test.
			blobname= blobname.substring(0, blobname.lastIndexOf("."));
		}
		// This is a plain substring test. For example, image name "photo" and blob
		// "photo_Touch.png,3" reduce to "photo" and "photo_Touch", which matches; "myphoto_Touch"
		// would match as well.
		if(blobname.contains(imagename)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns the mungo blob data stored for the given asset and attribute, or null if there is none
	 * 
	 * @param ics
	 * @param shortassettypename
	 * @param assetid
	 * @param attrid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static MungoBlobData getRenditionImageData(ICS ics, String shortassettypename,String assetid,String attrid)
	{
		MungoBlobData mobdt = null;
		//static strings	 
		final String mungotable="MungoBlobs";
		final String filevalue="filevalue";
		final String urldata="urldata";
		final String foldervalue="foldervalue";
		final String id = "id";
		String mungoblobid =null;
		String fileValue = null;
		 // Joins the asset type's _Mungo table to MungoBlobs on blobvalue = id, filtered by owner
		 // and attribute; mb.id is aliased mungoBlobid so it does not clash with am.id.
		 StringBuilder sblqargs= new StringBuilder().append("select am.").append(id)
				  .append(", am.").append("blobvalue").append(", mb.").append(id)
				  .append(" mungoBlobid, mb.").append(filevalue).append(" ").append(filevalue)
				  
				  .append(", mb.").append(urldata).append(" ").append(urldata).append(",mb.")
				  .append(foldervalue).append(" ").append(foldervalue)
				  .append("  ").append(" from ").append(shortassettypename).append("_Mungo am, ")
				  .append(mungotable).append(" mb where am.").append("cs_ownerid").append("=? and ") 
				  .append("cs_attrid").append("=? and mb.id=am.").append("blobvalue");
		 
		  //USE PREPARED STATEMENT
			 // construct from tables
			 List<String> fromtables = new ArrayList<String>();
			 // The tables are listed for the prepared statement along with the SQL text.
			 fromtables.add(shortassettypename + "_Mungo");
			 fromtables.add(mungotable); 
			 
			 //construct the prepared statement
			 PreparedStmt pstmtArgs = new PreparedStmt(
					 sblqargs.toString(),        // Prepared statement in raw SQL
					 fromtables           // Tables involved in the query
			    );
			 
			 // These bind the two placeholders, in order, to the column definitions of cs_ownerid
			 // and cs_attrid.
			 pstmtArgs.setElement(0, shortassettypename + "_Mungo", "cs_ownerid");
			 pstmtArgs.setElement(1, shortassettypename + "_Mungo", "cs_attrid");
		
			final StatementParam paramArgs = pstmtArgs.newParam();
			// Both ids must be numeric strings; a null or non-numeric value throws
			// NumberFormatException here, for example when the variant attribute id did not
			// resolve.
			final Long owid = new Long(assetid);
			paramArgs.setLong(0, owid);
			final Long attid=new Long(attrid);
			paramArgs.setLong(1, attid);
	 
		 IList blobtable = ics.SQL(pstmtArgs,paramArgs, true);
		 // No matching row means no stored rendition, so null is returned.
		 if (null == blobtable || !blobtable.hasData())
			 return null;
		 
		  int len=blobtable.numRows();
		  // The first row whose columns all read without error is used, and the loop then stops.
		  for (int j = 0; j < len; ++j)
		  {
			  blobtable.moveTo(j+1);
			  try
		   	  {
				  mungoblobid = blobtable.getValue(id);
				  // mungoblobid starts as am.id and is replaced by blobvalue when that is present;
				  // it serves only the null check after the loop.
				  String blobval = blobtable.getValue("blobvalue");// if added value is from static content, mungo blob id is generated but blobvalue is null
				  if(blobval!=null)
					  mungoblobid = blobval;
				  fileValue = blobtable.getValue(filevalue);
				  String urldataval = blobtable.getValue(urldata);
				  String folderval = blobtable.getValue("foldervalue");
				  String blobObjId = blobtable.getValue("mungoblobid");
				  	mobdt= new MungoBlobData(blobObjId, urldataval, folderval,fileValue);
					break; 
		   	  }
			  catch (NoSuchFieldException ex)
		 	  {
				 // A row missing a column is printed and the next row is tried.
				 ex.printStackTrace();
		 	  }
		  }
		  // Still null only when no row could be read, so the caller sees no stored rendition.
		  if(mungoblobid==null)
			  return null;

		  return mobdt;
	}
	
	/**
	 * Contain the information about each mungo blob object.
	 *
	 */
	private static class MungoBlobData{
		/**
		 * The MungoBlobs row id; execute uses it to fetch the stored bytes from urldata.
		 */
		String id;
		String urlData;
		String folderValue;		
		
		public String getId() {
			return id;
		}
		public String getUrlData() {
			return urlData;
		}
		public String getFolderValue() {
			return folderValue;
		}
		
		public String getFileValue() {
			return fileValue;
		}
		/**
		 * The stored file name, used for name matching and as the reused derived value's name.
		 */
		String fileValue;
		
		MungoBlobData(String _id, String _urlData,String _folderValue,String _fileValue){
			id=_id;urlData=_urlData;folderValue=_folderValue; fileValue=_fileValue;
		}
		
		
	}
	
	/**
	 * Creates the rendition of the main image for the given category.
	 * 
	 * @param mainImageFile
	 * @param parsedProperties
	 * @param category
	 * @param fileName
	 * @return the response for the rendition, or null if none should be used
	 * @throws ImageOptimizationException
	 */
	private static OptimizedImageResponse getOptimizedImage(Path mainImageFile, Map<String, Object> parsedProperties,
			String category, final String fileName) throws ImageOptimizationException {
		// The optimizer is looked up again for every category.
		final ImageOptimizer srv = (ImageOptimizer) ServiceLocator.getService(imageOptimizationService, ImageOptimizer.class);//get from existing service locator
		
		// The format is judged from the temp copy's extension, which fileFromFTVAL set from the
		// uploaded file name.
		String inputFormat = ImgOptUtils.getSuffix(mainImageFile.getFileName().toString());// Checking whether the extension of original image is supported or not by image optimization service
		if(!srv.isInputFormatSupported(inputFormat)){ 
			log.error("Image format - " + inputFormat +" - is not supported by current image optimization API.");
			return null;
		}
		
		final String separator = nioUtil.getSeparator(mainImageFile);
		
		long originalFileLength;
		try {
			// An unreadable size counts as 0. That leaves the size limit at 0 and makes no
			// candidate count as smaller than the original.
			originalFileLength = Files.size(mainImageFile);
		} catch (IOException ioex) {
			originalFileLength = 0;
		}
				
		String renditionImagePath = mainImageFile.getParent().toString();
		
		// Ensures the directory ends with a separator before the variant name is appended.
		if(!renditionImagePath.endsWith(separator)){
			renditionImagePath = renditionImagePath + separator;
		}
		
		
		 // Cuts the name at its first comma, then at its first dot, and adds the category. For
		 // example, "photo.v2.png,7" with category Touch gives "photo_Touch", and later ".png"
		 // from the last dot.
		 int commaIndex = fileName.indexOf(",");
		 String mainImageName=fileName; // this is the actual main image name (user uploaded)
		 if(commaIndex != -1){
			 mainImageName = fileName.substring(0, commaIndex);
		 }
		 
		 int dotIndex = mainImageName.indexOf(".");
		 String variantImageName = dotIndex!=-1 ? mainImageName.substring(0, dotIndex)+"_"+category : mainImageName+"_"+category;
		 
		renditionImagePath =renditionImagePath + variantImageName;
		
		long maxExpectedLength = 0;
		
		int maxSize = 0;
		
		// maxsize is a percentage of the original size; a non-numeric value throws
		// NumberFormatException here.
		if(parsedProperties.containsKey("maxsize")){
			maxSize = Integer.valueOf(parsedProperties.get("maxsize").toString()).intValue();
		}
		
		// For example, a 200000-byte original with maxsize 40 gives a limit of 80000 bytes. A
		// maxsize of 0 or less means no limit.
		if(maxSize>0)
			maxExpectedLength = (originalFileLength*maxSize)/100;
		
		// get the target image properties object
		TargetImageProperties targetImageProperties = srv.getTargetImageProperties();
		
		// set given rendition properties to the target image properties object
		targetImageProperties.putAll(parsedProperties);
		
		// With two or more preferred formats, each one is tried in list order, writing to
		// variantname.format.
		if(parsedProperties.containsKey("preferredformats") && ((String[])parsedProperties.get("preferredformats")).length>1){
			//can be multiple according to parsing code above
			String[] correctPreFormats = (String[])parsedProperties.get("preferredformats");
			OptimizedImageResponse response=null;
			String tempRenditionImagePath = null;
			
			for(int i = 0; i < correctPreFormats.length;i++){
				tempRenditionImagePath = renditionImagePath + "." + correctPreFormats[i];
				final Path optimizedImageFile = nioPath.get(tempRenditionImagePath);
				// Every property parsed, including the format array and maxsize, has already been
				// copied into targetImageProperties for every attempt.
				OptimizedImageResponse tempResponse = srv.getOptimizedImage(mainImageFile, optimizedImageFile, targetImageProperties);
				
				if(isValidResponse(tempResponse)) {//Valid also means nontrivial size
					long optimizedLength;
					
					try {
						optimizedLength = Files.size(tempResponse.getOptimizedImageFile());
					} catch (IOException ioex) {
						optimizedLength = 0;
					}
					
					// A candidate smaller than the original and within the limit (or with no limit
					// set) is returned at once, so the first such format in the list wins.
					if(optimizedLength < originalFileLength){
						if((maxSize > 0 && optimizedLength > maxExpectedLength)){
							long tempOptimizedLength ;
							try {
								tempOptimizedLength = Files.size(tempResponse.getOptimizedImageFile());
							} catch (IOException ioex) {
								tempOptimizedLength = 0;
							}
							
							// A smaller candidate that breaks the limit is kept as a fallback if
							// none is held yet.
							if(!isValidResponse(response)){
								response = tempResponse;
							}else if (optimizedLength > tempOptimizedLength && tempOptimizedLength <= maxExpectedLength){
								response = tempResponse;
							}
							
						}else{
							return tempResponse;
						}
					}else{
						long tempOptimizedLength ;
						try {
							tempOptimizedLength = Files.size(tempResponse.getOptimizedImageFile());
						} catch (IOException ioex) {
							tempOptimizedLength = 0;
						}
						
						// A candidate not smaller than the original is also kept as a fallback
						// when none is held yet.
						if(!isValidResponse(response)){//no valid candidate yet
							response = tempResponse;
						}else if (optimizedLength>tempOptimizedLength && (maxSize<=0)){
							response = tempResponse;
						}else if (optimizedLength>tempOptimizedLength && tempOptimizedLength<= maxExpectedLength){
							response = tempResponse;
						}
					}
				}
			}
			if(isValidResponse(response)) {
				long optimizedLength;
				
				try {
					optimizedLength = Files.size(response.getOptimizedImageFile());
				} catch (IOException ioex) {
					optimizedLength = 0;
				}
				
				// With formats webp,jpg, a 100000-byte original and maxsize 50 (limit 50000): webp
				// at 60000 is held, and jpg at 40000 would already have been returned in the loop.
				// If jpg were 70000 instead, the held webp at 60000 is over the limit and the
				// method returns null.
				if(maxSize ==0 || (maxSize > 0 && optimizedLength <= maxExpectedLength)){
					log.debug("The rendition created for suffix "+category+" for all preferred formats for file "+mainImageFile.getFileName().toString() +" was bigger than main image. Created smallest rendition among all preferred formats, named - "+ response.getOptimizedImageFile().getFileName().toString());
					return response;
				}
				
				if(maxSize > 0 && optimizedLength > maxExpectedLength){
					log.debug("All the rendition created for suffix "+category+" were larger than specified max size "+maxSize+"% . Main image will be used for this suffix");				
					return null;
				}
				
				// Reached only when maxsize is negative, so the fallback is returned without a
				// size test.
				return response;
			}
			return null;
			
		}else{			
			// With one preferred format that format is used; with none, the main image's last
			// extension is used.
			if(parsedProperties.containsKey("preferredformats") && ((String[])parsedProperties.get("preferredformats")).length!=0){
				renditionImagePath = renditionImagePath + "."+((String[])parsedProperties.get("preferredformats"))[0];
			}else{
				renditionImagePath = renditionImagePath + "."+ getExtn(mainImageName);
			}		
		
			OptimizedImageResponse response = srv.getOptimizedImage(mainImageFile, nioPath.get(renditionImagePath), targetImageProperties);
		
			if(!isValidResponse(response))
				return null;
			
			long optimizedLength;
			try {
				optimizedLength = Files.size(response.getOptimizedImageFile());
			} catch (IOException ioex) {
				optimizedLength = 0;
			}
			
			// With a limit set, a rendition over it is discarded, and the category gets no derived
			// value.
			if(maxSize > 0 && optimizedLength > maxExpectedLength){
				log.warn(" The rendition created for suffix "+category+" for image "+mainImageName +" was bigger than the specified maximum file size "+parsedProperties.get("maxsize").toString()+"KB. Did not create rendition, main image will be used for the category");
				return null;
			}
			
			return response;
		}	
	}
    

	/**
	 * Helper method to check if the response is proper with the optimized image file valid.
	 * 
	 * @param response
	 * @return
	 */
	private static boolean isValidResponse(OptimizedImageResponse response){
		try {
			// A missing, empty or unreadable output file counts as invalid.
			return (response != null && (response.getOptimizedImageFile()!=null && Files.size(response.getOptimizedImageFile())>0));
		} catch (IOException ioex){
			return false;
		}
	}
	
	/**
	 * Extract the extension from the main image file
	 * 
	 * @param fileName
	 * @return
	 */
	private static String getExtn(String fileName){
		// Returns the text after the last dot, or null when the name has none.
		if(fileName!=null && fileName.indexOf(".")!=-1){
			return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
		}
		
		return null;
	}
	
	
	/**
	 * Parses the given properties of the type key=value| and return the list of target image properties
	 * 
	 * @param properties
	 * @return
	 */
	private static Map<String, Object> parseRenditionProperties(String properties){
		Map<String, Object> targetProperties = null;
		// execute calls this only with a good string, so the map it gets back is non-null in
		// practice.
		if(properties!=null && Utilities.goodString(properties)){
			//split the properties
			String[] props = properties.split("\\|");
			if(props!=null && props.length > 0){
				targetProperties = new HashMap<String, Object>();
				for(String propertyKeyVal: props){
					// Parts without "=" or with an empty value are dropped, and keys are
					// lower-cased. For a value that itself contains "=", only the text up to the
					// next "=" is kept: "a=b=c" stores "b".
					if(propertyKeyVal.indexOf("=")!=-1){
						String[] keyVal = propertyKeyVal.split("=");
						if(keyVal!=null && keyVal.length>1){
							String propertyKey = keyVal[0].toLowerCase();
							String propertyVal = keyVal[1];
							
							if("preferredformats".equalsIgnoreCase(propertyKey)){
								// split it using comma
								if(propertyVal.indexOf(",")!=-1){
									// For example, "preferredformats=webp,jpg" stores
									// {"webp","jpg"}, and a single "png" becomes a one-element
									// array, which getOptimizedImage always casts to String[].
									String preferredFormats[] = propertyVal.split(",");
									targetProperties.put(propertyKey, preferredFormats);
								}else{
									String singlePreferredFormat[]=new String[1];
									singlePreferredFormat[0]=propertyVal;
									targetProperties.put(propertyKey, singlePreferredFormat);
								}
							}else if("targetsize".equalsIgnoreCase(propertyKey)){
								// check if the value is ending with %
								if(propertyVal.endsWith("%")){
									// "targetsize=50%" stores "50"; the value is kept even if it
									// becomes empty.
									propertyVal = propertyVal.substring(0, propertyVal.length()-1);
								}
								targetProperties.put(propertyKey, propertyVal);
								
								
							}else if("maxsize".equalsIgnoreCase(propertyKey)){
								// check if the value is ending with %
								if(propertyVal.endsWith("%")){
									propertyVal = propertyVal.substring(0, propertyVal.length()-1);
								}
																
								// "maxsize=40%" stores "40", while "maxsize=%" is dropped, so
								// getOptimizedImage then applies no limit.
								if(Utilities.goodString(propertyVal)){
									targetProperties.put(propertyKey, propertyVal);
								}
							}
							
							else{
								targetProperties.put(propertyKey, propertyVal);
							}
						}
					}
				}
			}
		
		}
		
		return targetProperties;
	}
	
	/**
	 * Extract the suffix from the variants attribute name
	 * 
	 * @param mainImageAttrName
	 * @return
	 */
	private static String getSuffix(String mainImageAttrName){
		// Returns the text after the last underscore, or null if there is none; a null category
		// finds nothing in configProps.
		if(mainImageAttrName.indexOf("_")!= -1)
			return mainImageAttrName.substring(mainImageAttrName.lastIndexOf("_")+1);
		
		return null;
	}
	
	/**
	 * Load the list of target image properties for each of the suffix from the table WCS_ImageProperties.
	 * 
	 * @param ics
	 * @return
	 */
	private boolean loadRenditionConfigProps(ICS ics)
	{
		final WCS_ImageProperties props = new WCS_ImageProperties(ics);
		// Each bean's name must equal a category suffix for its properties to be used by execute.
		List<ImagePropertiesBean> propList = props.getAllImageProperties();
		if (propList == null || propList.isEmpty()){
			log.error("Error in loading target image properties. Either it is not present or is empty.");
			return false;
		}
		
		// Checked after the table is read, so both conditions lead to the same false result.
		if(suffixList== null || suffixList.size()==0){
			log.warn("Image filtering failed. Either no suffices exist for asset type DeviceGroup, or rendition properties not defined in table: WCS_ImageProperties");
			return false;
		}
	

		for(int i=0; i< propList.size(); i++){
			ImagePropertiesBean bean = propList.get(i);
			// Later rows with the same name overwrite earlier ones, and entries from earlier calls
			// stay in the map.
			configProps.put(bean.getName(), bean.getProperties());
		}
		
		return true;
	}

 
	/**
	 * Declares each variant attribute that exists as a derived attribute of this filter, using the
	 * same name resolution as filterAsset.
	 */
	public void describeDerivedAttributes(
			final IFilterEnvironment ce,
			final String ss,
			final FTValList ftval,
			final String ss1,
			final String ss2,
			final IFilterDescription ifilterdescription
			) throws AssetException {
		final List<String> nontrivcvars=variantAttributes(ce,ftval.getValString(ARG_INPUTATTR));
		if(nontrivcvars!=null && nontrivcvars.size()>0) for(int i=0;i<nontrivcvars.size();i++)
			ifilterdescription.addAttribute(ss, ce.getAttributeIdentifier(nontrivcvars.get(i)), false, true);
	}

	public void getDependencies(final IFilterEnvironment env, final String ss, final FTValList ftval, final String ss1,
			final String ss2, final IFilterDependencies ifilterdependencies)  throws AssetException {
		// The main attribute is a dependency only when its name resolves.
		final String maininageattributeid=env.getAttributeIdentifier(ftval.getValString(ARG_INPUTATTR));
		if(maininageattributeid!=null)
			ifilterdependencies.addExistsToDeps(env.getAttributeType(), maininageattributeid);
		
		// Each existing variant attribute is added as a dependency too, so changes to any of them
		// are tracked.
		final List<String> nontrivcvars=variantAttributes(env,ftval.getValString(ARG_INPUTATTR));
		if(nontrivcvars!=null && nontrivcvars.size()>0) for(int i=0;i<nontrivcvars.size();i++)
			ifilterdependencies.addExistsToDeps(env.getAttributeType(), env.getAttributeIdentifier(nontrivcvars.get(i)));
		
	}

	public FTValList getLegalArguments(final IFilterEnvironment ce, final String ss)
			throws AssetException {
		final FTValList ftval = new FTValList();
		// The only legal argument's value is the same label text used as its key.
		ftval.setValString(ARG_INPUTATTR, "Main Image attribute name");
		
		return ftval;
	}

	public String[] getArgumentLegalValues(final IFilterEnvironment ce,
			final String ss, final String s) throws AssetException {
		// Null here means the argument has no fixed list of legal values.
		return null;
	}

	public FTValList replicateArguments(final IFilterEnvironment cs,
			final String ss, final FTValList ftval,
			final IReplicate ireplicate) throws AssetException {
		return null;
	}

	public void checkArguments(final IFilterEnvironment cs, final String ss,
			final FTValList ftval, final IReplicate ireplicate)
			throws AssetException {

	}

	private String fileFromFTVAL(FTVAL ftval, String ext) throws AssetException
	{
	    InputStream is  = null;
	    OutputStream opstr = null;
	    try
	    {
	      is  = ftval.getStream();
	  	  Path tempfile=Utilities.createTempFile(true);
	  	  
	  	  String uristring= tempfile.toAbsolutePath().toUri().toString();
	  	  
	  	  // Drops the last three characters of the temp file's URI and appends the image
	  	  // extension. The data is written to that sibling path, and the temp file itself is left
	  	  // as created.
	  	  StringBuffer sb = new StringBuffer(uristring.substring(0, uristring.length()-3));
	  	  sb.append(ext);
	  	  
	  	 final Path origfile = nioPath.get(sb.toString());
	    	 opstr = Files.newOutputStream(origfile);
	      // Write bytes to file
	      byte[] bytes = new byte[4096];
	      // Copies in 4096-byte chunks until read returns 0 or less.
	      for(int len=is.read(bytes);len>0;len=is.read(bytes)) opstr.write(bytes, 0, len);
	      is.close();
	      // Both the original temp file and the copy are registered for deletion by
	      // cleanTempFiles.
	      toEmpty=new ArrayList<Path>();
	      toEmpty.add(tempfile);
	      toEmpty.add(origfile);
	  	  return sb.toString();
	    }
	    catch(Exception ex)
	    {
	      // Any failure, including I/O and path errors, becomes an AssetException, which execute
	      // catches and logs.
	      throw new AssetException("Exception getting file from FTVAL in Image optimization filter: "+ex);
	    }
	    finally
	    {
	      // The output stream is closed on every path; a close failure is logged, not thrown.
	      try{if(opstr!=null) opstr.close();}
	      catch(IOException io){log.error("Failure closing fileoutputstream in Image optimization filter",io);}
	    }
	  }
	  
	 private static FTVAL getFTVALBlobFromFile(final String path){
		  FTValList tmp =  new FTValList(1);
		  // Builds a BLOB value that refers to the file by path, through a one-entry list under
		  // the key "x".
		  tmp.setValBLOBFile("x", path);
		  return tmp.getVal("x");
	  }

	
	public String getFilterEditURL(final IFilterEnvironment cs,
			final String ss, final String ss1, final FTValList ftval)
			throws AssetException {
		// Null here means the filter provides no custom edit page.
		return null;
	}

	public static boolean isOptimizationFilter(final String filterName ) {
		
		return filtername.equalsIgnoreCase(filterName);
	}
		
	/**
	 * Reads the value column of the filter's _Args table for the given owner id. It returns that
	 * value only when exactly one row matches, and null otherwise or when the column cannot be
	 * read.
	 */
	public static String getMainImageFieldName(final ICS ics, final String filterName, final String filteId){
		
		final String filterargstable=filterName+"_Args";
		// The table name is built from filterName into the SQL text, while the owner id is bound
		// as a parameter.
		final String sqlargs = new String("SELECT value FROM "+filterargstable+"  WHERE ownerid=?"); 
		final PreparedStmt pstmtArgs = new PreparedStmt(sqlargs, Arrays.asList(filterargstable));
		pstmtArgs.setElement(0, filterargstable, "ownerid");
		final StatementParam paramArgs = pstmtArgs.newParam();								      
	    paramArgs.setString(0, filteId);
	    final IList results = ics.SQL(pstmtArgs,paramArgs, true);
	    if (null != results && results.hasData() && results.numRows()==1)
		 {
			results.moveTo(1);// there is only one entry in result
			try
		   	{
				String value = results.getValue("value");
				return value;
		   	}
			catch(NoSuchFieldException ne){
				ne.printStackTrace();
			}
		 }
		 return null;
	 	   
	}

}
