/*
 * Reads one asset for a controller whose class carries InjectAsset and places it into the params
 * map under the name the annotation gives. The asset type and id come from the c and cid
 * variables, while the locale, date filter and attribute selection come from the annotation and
 * the request. Reading errors are logged rather than thrown.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetReader;
import com.ralbevex.assetapi.data.AssetReaderImpl;
import com.ralbevex.assetapi.data.InjectAsset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InjectAssetProcessor implements AnnProcessor { 
	/**
	 * One formatter shared by all calls, used to parse the preview date in the yyyy-MM-dd HH:mm:ss
	 * form.
	 */
	static private SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

	public void processAnnotation(ICS ics, Controller controller,Map params) {
		
		// Unlike the field processors, this one checks for the annotation on the controller class
		// itself.
		if(!controller.getClass().isAnnotationPresent(InjectAsset.class))
			return;
				
		Map asset = null;
		String assetname = null;
		
		InjectAsset annotation = controller.getClass().getAnnotation(InjectAsset.class);
		
		assetname = annotation.name();
		
		AssetReader reader = null;
		
		try {
			String c = ics.GetVar("c");
			String cid = ics.GetVar("cid");
			// With c or cid missing the method returns here, before params is cleared, so params
			// is left as it was.
			if (!ftUtil.goodString(c)|| !ftUtil.goodString(cid)){
				log.error("Unable to inject asset to controller. Please check asset type and asset id.");
				return;
			}
			reader = new AssetReaderImpl(new AssetFacadeImpl(ics));			
			// A cid that is not a number throws NumberFormatException, which is logged below;
			// params is then still cleared and given a null asset.
			reader.forAsset(c, Long.valueOf(Long.parseLong(cid)));
			
			// get value of locale filter
			String dimensionSet = annotation.localeFilterName();
			dimensionSet = ftUtil.goodString(dimensionSet) ? dimensionSet : null;
			
			//get locale
			String cookieName = annotation.localeCookieName();
			String localeVar = annotation.localeVar();
			String locale = null;
			// The cookie named by the annotation wins over the locale variable; with neither, or
			// with an empty value, no locale filter is set.
			if(ftUtil.goodString(cookieName)){			
				locale = ics.getCookie(cookieName);
			} else if(ftUtil.goodString(localeVar)){
				locale = ics.GetVar(localeVar);
			}			
			if(ftUtil.goodString(locale)){				
				reader.forLocale(locale, dimensionSet);
			}		
			
			//filter by insitedate
			if (annotation.filterByDate()) {
				
				Date date = null;
				// In preview mode the date comes from the __insiteDate session variable, and
				// filterForDate gets null when that variable is absent; in other modes the current
				// time is used.
				if("preview".equalsIgnoreCase(ics.GetVar("rendermode"))){
					String insiteDate = ics.GetSSVar("__insiteDate");
					if (insiteDate != null) {
						date = insiteDate == null ? null : dateFormat.parse(insiteDate);
					}
				} else {
					date = new Date(System.currentTimeMillis());
				}
				reader.filterForDate(date);
			}
			
			String attributes = annotation.select(); 
			// A select string limits the attributes that are read; otherwise all attributes are
			// read.
			if(ftUtil.goodString(attributes)){
				reader = reader.select(attributes);
			} else {
				reader = reader.selectAll(true);
			}
			
			asset = reader.includeLinks(true).includeLinksForBlobs(true).read();				
			
		} catch (NumberFormatException e) {
			log.error("Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.", e);
		} catch (AssetAccessException e) {
			log.error("Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.", e);
		} catch (ParseException e) {
			log.error("Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.", e);
		}
		
		// All earlier entries in params are removed, leaving only the asset map, or null if
		// reading failed after the c and cid check.
		params.clear();
		params.put(assetname, asset);
	}
}
