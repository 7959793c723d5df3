/*
 * Reads the navigation for the asset named by the request variables c and cid and stores it in
 * objvars under the class-level annotation's name. One AssetFacadeImpl backs both the asset reader
 * and the navigation reader. The navigation reader is moved to the asset's site plan node and
 * given a link-including asset reader, and it can have its depth limited. It is then read with all
 * parents.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetFacade;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetReader;
import com.ralbevex.assetapi.data.AssetReaderImpl;
import com.ralbevex.assetapi.data.InjectNav;
import com.ralbevex.assetapi.site.NavigationFacadeImpl;
import com.ralbevex.assetapi.site.NavigationReader;
import com.ralbevex.assetapi.site.NavigationReaderImpl;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple AnnProcessor that injects the site plan navigation of the current asset
 * (request variables c and cid) into the controller's variables
 * 
 * <p>Usage:
 *  <pre style="border:1px solid #909;background:#eee;padding:0.2em;">
 *  @InjectNav(
 *  	name="nav",
 *  	levelOfChildren="2"
 *  )
 *  public class MyController{
 *  	...
 *  }</pre>
 *  
 *  The name parameter indicates the variable name under which the navigation is stored.
 *  The optional levelOfChildren parameter limits the depth of children read.
 * 
 */
public class InjectNavProcessor implements AnnProcessor {

	private static Log log = LogFactory.getLog( "oracle.wcsites.xcelerate.asset" );
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void processAnnotation(ICS ics, Controller controller, Map objvars) {
		Class<Controller> cls = (Class<Controller>) controller.getClass();
		// Classes without the annotation return here and leave objvars untouched.
		if ( !cls.isAnnotationPresent( InjectNav.class ) )
			return;
		
		Map results = null;
		String objvarName = null;
		InjectNav tv = cls.getAnnotation( InjectNav.class );
		objvarName = tv.name();
		
		AssetFacade fac = null;
		AssetReader reader = null;
		NavigationReader navReader = null;
		
		try{
			String type = ics.GetVar("c");
			String id = ics.GetVar("cid");
			
			// A missing c or cid also returns before objvars is cleared, so this case differs from
			// the access failure below, which still stores a null result.
			if (!ftUtil.goodString(type)|| !ftUtil.goodString(id)){
				log.error("Unable to inject navigation asset to controller. Please check asset type and asset id.");
				return;
			}
			
			fac = new AssetFacadeImpl( ics );
			reader = new AssetReaderImpl(fac);
			navReader = new NavigationReaderImpl(fac,new NavigationFacadeImpl(ics));
			// Long.parseLong throws NumberFormatException on a non-numeric cid; it is not caught
			// here and leaves this method.
			navReader = navReader.forNode(type, Long.parseLong(id)).getSitePlanAssetNode(true);
			navReader.useAssetReader( reader.includeLinks(true) );
			
			String levels = tv.levelOfChildren();
			// levelOfChildren arrives as a string: an empty value leaves depth unlimited, and a
			// non-numeric one throws NumberFormatException.
			if (ftUtil.goodString(levels))
				navReader.levelOfChildren( Integer.parseInt(levels) );
			
			results = navReader.allParents(true).read();

		}catch(AssetAccessException aacex){
			log.error("Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.", aacex);
		}
		// Clearing discards every entry already in objvars, so only the navigation result remains
		// afterwards.
		objvars.clear();
		objvars.put(objvarName, results);
	}
}
