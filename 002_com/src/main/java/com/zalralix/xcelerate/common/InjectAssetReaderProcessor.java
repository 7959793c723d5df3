/*
 * Gives a controller ready-configured AssetReader objects without reading any asset. For each
 * field declared on the controller class and marked InitAssetReader, _getAssetReader builds a
 * reader from the annotation's settings and sets it into the field. The asset comes from the
 * annotation, falling back to the request's c and cid variables. Unlike InjectAssetProcessor, the
 * read itself is left to the controller, and the params map is not touched.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetReader;
import com.ralbevex.assetapi.data.AssetReaderImpl;
import com.ralbevex.assetapi.data.InitAssetReader;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InjectAssetReaderProcessor implements AnnProcessor { 
	static private SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

	/* (non-Javadoc)
	 * @see COM.AldeNo.Interfaces.AnnProcessor#processAnnotation(COM.AldeNo.Interfaces.ICS, COM.AldeNo.Interfaces.Controller, java.util.Map)
	 */
	public void processAnnotation(ICS ics, Controller controller,Map params) {		
	
		Class controllerClass = controller.getClass();
		// find declared fields for asset reader that annotate with InitAssetReader
		Field[] fields = controllerClass.getDeclaredFields();
		for(Field field: fields){
			InitAssetReader annotation = field.getAnnotation(InitAssetReader.class);
			if(null !=annotation){
				try {
					// Only fields typed AssetReader or a supertype of it are filled; other
					// annotated fields are logged and left unset, and the loop continues.
					if(field.getType().isAssignableFrom(AssetReader.class)){
						field.setAccessible(true);
						field.set(controller,_getAssetReader(ics,annotation));
					}else{
						throw new IllegalAccessException("Field for annotation of InitAssetReader has to be typed of AssetReader");
					}
				}catch (IllegalAccessException e) {
					log.error(e);
				}
			}
		}		
	}

	/**
	 * @param ics
	 * @param annotation
	 * @return the configured asset reader, or null if it could not be created
	 */
	private AssetReader _getAssetReader(ICS ics, InitAssetReader annotation) {
		AssetReader reader = null;	
		try {
			String c = annotation.assetType();
			long cid = annotation.assetId();
			// The annotation's asset is used only when both its type and its id are set, with an
			// id above 0; otherwise both values come from the request, so a fixed type with no id
			// still takes the type from c.
			if (!ftUtil.goodString(c)|| cid <= 0){
				c = ics.GetVar("c");
				// A missing or non-numeric cid throws NumberFormatException before the reader is
				// created, so the method returns null and the field is set to null.
				cid = Long.parseLong(ics.GetVar("cid"));
			}
			
			reader = new AssetReaderImpl(new AssetFacadeImpl(ics));			
			reader.forAsset(c, Long.valueOf(cid));
			//level of children
			reader.levelOfChildren(annotation.levelOfChildren());
			//set the site
			reader.forSite(annotation.site());						
			
			// get value of locale filter
			String dimensionSet = annotation.dimensionSet();
			// An empty dimension set name becomes null before it is passed along with the locale.
			dimensionSet = ftUtil.goodString(dimensionSet) ? dimensionSet : null;
			
			//get locale			
			String locale = annotation.forLocale();
			// The locale comes only from the annotation here, not from a cookie or a request
			// variable.
			if(ftUtil.goodString(locale)){				
				reader.forLocale(locale, dimensionSet);
			}		
			
			//filter by insitedate
			if (annotation.filterByDate()) {
				
				Date date = null;
				// Preview mode takes the date from the __insiteDate session variable and passes
				// null when it is absent; other modes use the current time.
				if("preview".equalsIgnoreCase(ics.GetVar("rendermode"))){
					String insiteDate = ics.GetSSVar("__insiteDate");
					if (insiteDate != null) {
						// A badly formed preview date throws ParseException after the reader
						// exists, so the reader is returned with only the settings applied so far.
						date = insiteDate == null ? null : dateFormat.parse(insiteDate);
					}
				} else {
					date = new Date(System.currentTimeMillis());
				}
				reader.filterForDate(date);
			}
			
			String attributes = annotation.select(); 
			// A select string wins over selectAll; when neither is set, no attribute selection is
			// made here.
			if(ftUtil.goodString(attributes)){
				reader = reader.select(attributes);
			} else if(annotation.selectAll()){
				reader = reader.selectAll(true);
			}
			// The remaining annotation flags are copied to the reader as they are.
			reader.includeFeatures(annotation.includeFeatures());
			reader.includeLinks(annotation.includeLinks());
			reader.includeLinksForBlobs(annotation.includeLinksForBlobs());
			reader.selectImmediateOnlyParents(annotation.selectImmediateOnlyParents());
			reader.selectParents(annotation.selectParents());
			reader.immediateOnlyAttributes(annotation.immediateOnlyAttributes());
			
		} catch (NumberFormatException e) {
			log.error("Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.", e);
		} catch (ParseException e) {
			log.error("Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.", e);
		}
		return reader;
	}
	
}
