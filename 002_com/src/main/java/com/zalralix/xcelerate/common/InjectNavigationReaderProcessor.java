/*
 * Assigns a configured NavigationReader to each declared controller field annotated with
 * InitNavigationReader. _getReader checks the annotation's asset type and id. It then sets the
 * node, depth, optional site, and the parent, publication, site plan and sibling options on a
 * single reader. It can also attach AssetReader objects read from public fields of the same
 * controller, named by the annotation. Those fields are read at injection time, so whatever they
 * hold then, including null, is what gets attached.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetReader;
import com.ralbevex.assetapi.data.InitNavigationReader;
import com.ralbevex.assetapi.site.NavigationFacadeImpl;
import com.ralbevex.assetapi.site.NavigationReader;
import com.ralbevex.assetapi.site.NavigationReaderImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InjectNavigationReaderProcessor implements AnnProcessor {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static Log log = LogFactory
			.getLog( "oracle.wcsites.xcelerate.asset" );

	@Override
	public void processAnnotation(ICS ics, Controller controller, Map objvars) {
		
		Class<Controller> cls = (Class<Controller>) controller.getClass();
		Field[] fields = cls.getDeclaredFields();

		for ( Field field : fields ) {
			InitNavigationReader navAnno = field.getAnnotation( InitNavigationReader.class );
			if ( null != navAnno ) {
				try {
					// Same rule as for controllers: the field type must be NavigationReader or a
					// supertype of it.
					if (!field.getType().isAssignableFrom( NavigationReader.class )) 
						throw new IllegalAccessException("Field for annotation of InitNavigationReader has to be typed of NavigationReader");
					
					field.setAccessible( true );
					field.set( controller, _getReader(ics, navAnno, controller));
				} catch (IllegalAccessException e) {
					log.error( e );
				}
			}
		}
	}

	/**
	 * Returns null when the type is empty or the id is not positive, so an annotation with assetId
	 * 0 leaves its field set to null. A NumberFormatException returns the reader as configured up
	 * to that point.
	 */
	private NavigationReader _getReader(ICS ics, InitNavigationReader tv, Controller controller) {
		String type = null;
		long id = -1;
		NavigationReader navReader = null;

		try {
			type = tv.assetType();
			id = tv.assetId();
			if (!ftUtil.goodString(type) || id <= 0) {
				log.error("Unable to inject AssetReader to controller. Please check asset type and asset id.");
				return null;
			}

			navReader = new NavigationReaderImpl(new AssetFacadeImpl(ics),
					new NavigationFacadeImpl(ics));
			navReader.forNode(type, id);
			navReader.levelOfChildren(tv.levelOfChildren());
			if ( Utilities.goodString(tv.site()) )
				navReader.forSite(tv.site());
			navReader.allParents(tv.allParents());
			navReader.getPublicationNode(tv.getPublication());
			navReader.getSitePlanAssetNode(tv.getSitePlanNode());
			navReader.getSiblings(tv.getSiblings());
			
			String assetreader = tv.assetReader();
			if (Utilities.goodString( assetreader )){
				Class<Controller> cls = (Class<Controller>) controller.getClass();
				Field field = null;
				try {
					// getField finds only public fields, inherited ones included, unlike the
					// getDeclaredFields scan above. A missing or inaccessible field is silently
					// ignored and no asset reader is attached.
					field = cls.getField(assetreader);
					field.setAccessible( true );
					navReader.useAssetReader((AssetReader)field.get(controller));
				} catch (NoSuchFieldException | IllegalAccessException e) {
				}
			}
			
			// type, subtype and name of the controller field holding the AssetReader
			String[] assetreaderwithtype = tv.assetReaderWithType();
			// Only an array of exactly three entries is used; any other length, or null, skips
			// this step.
			if (null!=assetreaderwithtype && assetreaderwithtype.length == 3){
				String mainType = assetreaderwithtype[0];
				String childtype = assetreaderwithtype[1];
				assetreader = assetreaderwithtype[2];
				
				Class<Controller> cls = (Class<Controller>) controller.getClass();
				Field field = null;
				try {
					field = cls.getField(assetreader);
					field.setAccessible( true );
					navReader.useAssetReader(mainType, childtype, (AssetReader)field.get(controller));
				} catch (NoSuchFieldException | IllegalAccessException e) {
				}
			}

		} catch (NumberFormatException e) {
			log.error(
					"Unable to inject asset to controller. Please check asset type, asset id and annotation parameters.",
					e);
		}
		
		return navReader;
	}
}
