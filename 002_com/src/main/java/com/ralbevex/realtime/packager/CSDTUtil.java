/*
 * Copies content-server resources to a datastore (export) and back (import). Export turns each
 * resource into storables with a composite serializer, follows its dependencies unless the
 * datastore copy is already current, and writes the storables under the resource's key. A voided
 * asset is written as a status-VO shell of its earlier entry. Import reads a datastore key,
 * registers id mappings for its dependencies, imports those depth-first, then deserializes and
 * saves the resource unless the dates show nothing new. Both directions keep a per-batch set of
 * visited ids that stops repeats and cycles, and the static IdMapKeeper carries the import
 * settings across calls.
 */
package com.ralbevex.realtime.packager;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultDeserializerImpl;
import com.ralbevex.realtime.DefaultManifestSerializerImpl;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.DefaultTableSerializerImpl;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.SimpleDeserializerImpl;
import com.ralbevex.realtime.SiteDeserializerImpl;
import com.ralbevex.realtime.SiteSerializerImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.treetab.TreeTabConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CSDTUtil {
	/**
	 * Every message from _log goes to this log at info level, and also to the caller's output
	 * buffer when one is given.
	 */
	private static final 	Log log = LogFactory.getLog("oracle.wcsites.csdt");
	/**
	 * Static, so one keeper serves every call of this class. Its target-site, id-mapping and
	 * preserve-updateddate settings are set through the ICS passed in, and they hold for the rest
	 * of an import batch.
	 */
	private static final IdMapKeeper mapKeeper = new IdMapKeeper();	

	/* ******* Export ******* */

	public static void Export(ICS ics, ResourceData res, DataStore ds , StringBuilder output) throws DataException {
		// Goes through the Context overload, so the single resource is exported with its
		// dependencies included.
		Export(Util.getContext(ics), res, ds, output);
	}

	public static void Export(Context context, ResourceData res, DataStore ds)  throws DataException {
		// A null output buffer sends messages to the log only.
		Export(context, res, ds, null);
	}
	
	public static void Export(Context context, ResourceData res, DataStore ds, StringBuilder output)  throws DataException {
		// Wraps the resource in a one-element list and sets includeDeps to true.
		Export(Util.getICS(context), Collections.singletonList(res), ds, true, output);
	}
	
	public static void Export(ICS ics, List<ResourceData> resList, DataStore ds, boolean includeDeps, StringBuilder output) throws DataException {
		// Visited set for the whole batch. Every id that is exported or skipped is added, so a
		// resource reached from several roots is written once and dependency cycles end.
		Set<String> resourceList = new HashSet<String>();
		// The batch id only labels log lines.
		String batchId = ics.genID(false);
		Context context = Util.getContext(ics);
		
		// When the request has ARCHIVETO, its value reaches the serializers through the context
		// properties under _ext_props. Without it, the context properties are not touched.
		if(Utilities.goodString(ics.GetVar("ARCHIVETO"))) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("ARCHIVETO", ics.GetVar("ARCHIVETO"));
			context.getProperties().put("_ext_props", m);
		}
		
		_log("*** Exporting batch " + batchId, output);
		for(ResourceData res: resList) {
			// Each call returns the set and it goes into the next call, so later roots skip
			// whatever earlier roots already exported.
			resourceList = _export(context, res, ds, resourceList, batchId, includeDeps, output);
		}
		_log("*** Completed exporting batch " + batchId, output);
	}
	
	private static Set<String> _export(Context context, ResourceData res, DataStore ds, Set<String> resourceList, String batchId, boolean includeDeps, StringBuilder output) throws DataException {  		
		// If this id string is already in the set, nothing is done and the set comes back
		// unchanged.
		if(!resourceList.contains(res.getResourceId().toString())) {
			_log("Exporting " +res.getType()+" "+res.getResourceId()+" (batch "+ batchId+ ")",output);
			
			ICS ics = Util.getICS(context);
			
			Serializer ser = null;
			try {
				// A new serializer is built for each resource. If its reflectively loaded parts
				// fail to load, the error is logged and rethrown unchecked, which ends the whole
				// batch.
				ser = _getSerializer(context);
			} catch(Exception ex) {
				_log(ex, output);
				throw new RuntimeException(ex);
			}
			
			// Serializer and datastore both get the context before any serialize or key lookup.
			ser.setContext(context);
			ds.setContext(context);
			
			// Stays empty when a voided asset has no earlier datastore entry, so nothing is
			// written for it below.
			List<Storable> storables = Collections.emptyList();
			boolean isVoided = false;

			try {
				if(ResourceType.ASSET.equals(res.getType())) {
					// An ASSET resource holding an IAsset is converted to ASSETDATA first, so the
					// voided check and the serializer only ever see ASSETDATA.
					res = new ResourceDataImpl<AssetId>((AssetId)res.getResourceId(), ResourceType.ASSETDATA, Util.iAssetToAssetData(ics, (AssetId)res.getResourceId(), (IAsset)res.getData()));	
				}
				
				if(ResourceType.ASSETDATA.equals(res.getType())) {	
						AssetId aid = (AssetId)res.getResourceId();
						isVoided = AssetUtil.isAssetVoided(ics, aid.getType(), aid.getId());
						
						if(isVoided) {
							// A voided asset is not serialized and its dependencies are not
							// followed. Only its earlier datastore entry is rewritten with status
							// VO.
							storables = CSDTUtil.makeVoidedShell(res, ds, output);
						}
				} else if (ResourceType.FLEX_FILTER.equals(res.getType())) {
					_log("Note: Implementation of Filter, " +res.getResourceId()+ ", needs to be manually copied over to the target system before importing.", output);
				}
				
				if (!isVoided) {
					storables = ser.execute(res);
					
					// The id is marked visited after serializing and before recursing, so a
					// dependency that points back at this resource does not export it again.
					resourceList.add(res.getResourceId().toString());
					
					if(includeDeps) {
						for(Dependency d: res.getDependencies()) {
							String resType = d.getResType();
							ResourceType resourceType=null;
							Object resId = null;
							
							// Types without a leading @ are asset types, and their id must parse
							// as a long. An @-prefixed type names a ResourceType constant after
							// the @, for example @ELEMENTCATALOG with a string id. A parse failure
							// becomes a DataException in the catch below.
							if(!resType.startsWith("@")) {
								resId = new AssetIdImpl(d.getResType(), Long.parseLong(d.getID()));
								resourceType = ResourceType.ASSETDATA;     
							} else {					
								resId = d.getID();			
								resourceType = ResourceType.valueOf(resType.substring(1));				
							}
							
							ResourceData depResource = new ResourceDataImpl(resId, resourceType, null);
							
							// The cast requires the datastore to be an FSDataStore. Any other
							// DataStore throws ClassCastException, which the catch below wraps in
							// a DataException.
							if(_shouldExport(ics, depResource, (FSDataStore)ds)) {
								// Element dependencies of standard asset types are not carried
								// into the datastore.
								if(ResourceType.ASSET_TYPE.equals(res.getType()) && IdMappingFacilitator.standardAssetTypes.contains(res.getResourceId()) && ResourceType.ELEMENTCATALOG.equals(depResource.getType())) {
									_log("SKIPPING dependency " + d.getResType() + ":" + d.getID() +" for standard asset types.", output);
									continue;
								}
								
								// Element dependencies of tree tabs are never exported.
								if(ResourceType.TREETAB.equals(res.getType()) && ResourceType.ELEMENTCATALOG.equals(depResource.getType())){
									String title = ((ITreeTab)res.getData()).getTitle();
									if(Arrays.asList(TreeTabConstants.SystemTabs).contains(title)){
										_log("SKIPPING dependency " + d.getResType() + ":" + d.getID() +" for system tree tabs.", output);
									}
									continue;
								}
								
								// Recurses with the same set, so ids visited deep in the tree are
								// seen by the siblings that follow.
								resourceList = _export(context, depResource, ds, resourceList,batchId,includeDeps,output);
							} else {
								// A dependency that is already current is still marked visited, so
								// later references skip the date lookup.
								resourceList.add(depResource.getResourceId().toString());
								_log("SKIPPING dependency " + d.getResType() + ":" + d.getID() +" since already exported.", output);
							}
						}
					}
				}
				
				// Nothing is written when serialization produced no storables, or when a voided
				// asset had no earlier entry.
				if(null != storables && !storables.isEmpty()) {				
					//If asset data, preserve canonical sites of existing datastore entry.
					if(ResourceType.ASSETDATA.equals(res.getType())) {
						// The existing entry is read before put replaces it, otherwise its sites
						// list would be lost.
						CSDTUtil._setCanonicalSites(ics, ds.get(ds.getKey(res)), storables);
					}
					
					ds.put(ds.getKey(res), storables);
				}
			} catch(Exception ex) {
				_log(ex, output);
				// Any failure, including runtime ones from casts and parsing, reaches the caller
				// as a DataException after its stack trace is logged.
				throw new DataException(ex);
			}
		}
		
		return resourceList;
	}

	/**
	 * Asset data is skipped only when the datastore copy's last-modified date equals the asset's
	 * updateddate in CS. An asset type is skipped whenever any datastore entry exists for it.
	 * Every other type is always exported.
	 */
	private static boolean _shouldExport(ICS ics, ResourceData resId, FSDataStore ds) throws DataStoreException {
		boolean retval = true;

		ResourceType resType = resId.getType();
		if(ResourceType.ASSETDATA.equals(resType)){
			AssetId aid = (AssetId)resId.getResourceId();
			List<Storable> storables = ds.get(ds.getKey(resId));
			if(storables != null) { //skip the export if the datastore copy has the same date as the asset in CS
				Date dsDate = ds.getLastModDateFor(storables);
				
				String udateStr = _getAssetUpdateddate(ics, aid.getType(), aid.getId());
				
				Date uDate =com.ralbevex.cs.core.db.Util.parseJdbcDate(udateStr);
				
				// The comparison is exact Date equality, so a difference of one millisecond causes
				// a re-export.
				if(dsDate.equals(uDate)) {
					retval = false;
				}
			}
		} else if (ResourceType.ASSET_TYPE.equals(resType)) {
			List<Storable> storables = ds.get(ds.getKey(resId));
			if(storables!=null) {
				retval = false;
			}
		}

		return retval;
	}

	/**
	 * Reads the updateddate column of one asset through Asset.List, filtered by id. Returns null
	 * when the list is null or has no data, so callers must allow for an asset that is absent from
	 * CS.
	 */
	private static String _getAssetUpdateddate(ICS ics, String type, Long id) {
		String retval = null;
		FTValList where = new FTValList();
		where.setValString("id",String.valueOf(id));
		
		IList list = Asset.List(ics, where,null,type);
		
		if(null != list && list.hasData()) {
			try {
				retval = list.getValue("updateddate");
			} catch(NoSuchFieldException ex) {
				// A list without an updateddate column becomes an unchecked exception.
				throw new RuntimeException(ex);
			}
		}
		
		return retval;
	}

	// Builds a copy of the existing datastore entry with its status set to voided,
	// keeping the dependencies storable.
	public static List<Storable> makeVoidedShell(ResourceData res, DataStore ds, StringBuilder output) throws DataException {
		List<Storable> originalStorables = ds.get(ds.getKey(res));
		List<Storable> retval = Collections.emptyList();

		if(null != originalStorables && !originalStorables.isEmpty()) {
			List<Storable> blobs = new ArrayList<Storable>();
			Storable main = null;
			Storable depsStorable = null;

			// Sorts the entry by _storable_type: one containing .main.xml is the asset XML, one
			// equal to deps holds the dependencies, and every other storable is a blob.
			for(Storable s: originalStorables) {
				if(((String)s.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {
					main = s;
				} else if("deps".equals(s.getProperties().get("_storable_type"))) {
					depsStorable = s;
				} else {
					blobs.add(s);
				}
			}

			try {
				InputStream in = main.getInputStream();
				String str = IOUtils.toString(in);
				IOUtils.closeQuietly(in);

				// Cuts the XML at the metadata comment marker. The marker must be present: indexOf
				// would return -1 and substring would throw an unchecked exception that the
				// IOException catch does not handle.
				str = str.substring(0, str.indexOf("<!--==================___ METADATA ___================"));

				// If the stored XML already has status VO, nothing is built and the empty list
				// comes back, which leaves the datastore entry as it is.
				if(!str.contains("<status>VO</status>")) {
					AssetId aid = (AssetId)res.getResourceId();
					// For these three types the main storable's _storable_type is rebuilt from the
					// first blob's path plus .main.xml, so at least one blob must exist. This
					// changes main's properties before they are copied below.
					if("Template".equals(aid.getType()) || "CSElement".equals(aid.getType()) || "WCS_Controller".equals(aid.getType())) {
						String storagePath = (String)blobs.get(0).getProperties().get("_storable_type");
						main.getProperties().put("_storable_type", storagePath + ".main.xml");
					}

					// Only the status value changes. The rest of the XML, up to the marker, stays
					// as it was read.
					String voidedStr = str.replaceFirst("<status>.*</status>", "<status>VO</status>");

					Storable voidedStorable = new StorableImpl();
					voidedStorable.getProperties().putAll(main.getProperties());
					voidedStorable.setType(main.getType());
					voidedStorable.setFormat(main.getFormat());

					OutputStream out = voidedStorable.getOutputStream();
					IOUtils.copy(new StringReader(voidedStr), out);
					IOUtils.closeQuietly(out);

					// The shell holds just the rewritten main storable and the deps storable. The
					// blobs are left out, so the put in _export replaces the entry with these two.
					retval = new ArrayList<Storable>();
					retval.add(voidedStorable);
					retval.add(depsStorable);

					_log("Marking " + res.getResourceId() + " as voided in datastore.", output);
				} else {
					_log("Status of " + res.getResourceId() + " is already marked as voided in datastore.", output);
				}
			} catch(IOException ex) {
				throw new RuntimeException("Error reading main storable for " + res, ex);
			}
		} else {
			// Only a voided asset with no earlier entry reaches this point, and nothing is written
			// for it.
			_log("Unable to export voided asset, " + res.getResourceId() + ". A voided asset can only be exported if the asset was previously exported with a different status. ", output);
		}

		return retval;
	}
	
	/* ** Import ** */

	
	public static void Import(ICS ics, ResourceData res, DataStore ds, boolean isCmdLine, StringBuilder output, String forceImport) throws DataException {
		// A single resource becomes a one-element list, with the other defaults below.
		Import(ics, Collections.singletonList(res), ds, isCmdLine, output, forceImport);
	}
	
	public static void Import(ICS ics, List<ResourceData> resList, DataStore ds, boolean isCmdLine, StringBuilder output, String forceImport) throws DataException {
		// Defaults: dependencies and id mapping on, and null target sites.
		Import(ics, resList,ds, true, true,null, isCmdLine,output, forceImport);
	}
	
	public static void Import(ICS ics, List<ResourceData> resList, DataStore ds, boolean isDeps, boolean isIdMapping, List<String> targetSites, boolean isCmdLine, StringBuilder output, String forceImport) throws DataException {
		// An empty or null list returns before the map keeper is touched.
		if(null==resList || resList.isEmpty()) {
			return;
		}
		
		// Set target sites.
		mapKeeper.setTargetSites(ics, targetSites);
		
		String batchId = ics.genID(false);
		
		// One tracker for the whole batch. Its resources set is the visited set and also the list
		// scanned after the main pass.
		DepTracker tracker = new DepTracker();
		
		_log("*** Importing batch " + batchId, output);
		for(ResourceData res: resList) {
			tracker = _import(ics, res, ds, tracker, batchId, isDeps, isIdMapping,true, isCmdLine, output, forceImport);
		}
		
		
		//Page and SiteNavigation assets are imported once more, after all
		//dependencies have been imported, to update their SPT information.

		for(Iterator<String> idit=tracker.resources.iterator(); idit.hasNext(); ) {
			String id = idit.next();
			// Ids are datastore keys built as type, hyphen, uid. The \W requires a non-word
			// character right after the type name, so Page-x matches but PageAttribute-x does not.
			if(Pattern.matches("Page\\W.*",id) || Pattern.matches("SiteNavigation\\W.*",id)) {
				_log("Updating SPT information for Page assets (batch " + batchId + ")", output);
				// Re-imported with a fresh tracker so the id is not already visited. Dependencies
				// are off, and compareUpdatedDate is false so no date check can skip the save.
				_import(ics, new ResourceDataImpl<String>(id, ResourceType.DSKEY, null), ds, new DepTracker(), batchId, false, isIdMapping, false, isCmdLine, output, forceImport);
			}
		}

		_log("*** Completed importing batch " + batchId, output);
	}
	
	/**
	 * resources holds every id visited in the batch. didImport becomes true once any dependency is
	 * imported, and nothing here resets it, so it stays true for the rest of the tracker's use.
	 */
	private static final class DepTracker{
		Set<String> resources = new HashSet<String>();
		boolean didImport = false;
	}

	/**
	 * Only DSKEY resources can be imported, and the resource id is the datastore key string.
	 */
	private static DepTracker _import(ICS ics, ResourceData res, DataStore ds, DepTracker tracker, String batchId, boolean isDeps, boolean isIdMapping, boolean compareUpdatedDate,boolean isCmdLine, StringBuilder output, String forceImport) throws DataException {
		Set<String> resourceList = tracker.resources;
				
		if(!ResourceType.DSKEY.equals(res.getType())) {
			throw new DataException("Importing of resource type, " + res.getType() + ", is not supported");
		}
		
		// Ids containing FW_AttributeEditor or FW_UIConfiguration are marked visited before the
		// check below, so they are never imported, whether as roots or as dependencies.
		if(!_shouldImport(res))
		{
			resourceList.add(res.getResourceId().toString()); //not import. but keep track
		}
		
		// Set on every call, including calls for ids that are already visited.
		mapKeeper.setPreserveUpdateddate(ics, true);
			
		if(!resourceList.contains(res.getResourceId().toString())) {
			_log("Importing " +res.getType()+" "+res.getResourceId()+" (batch "+ batchId+ ")",output);
			
			Context context = Util.getContext(ics);
			
			Deserializer deser = null;
			
			try {
				deser = _getDeserializer(ics);
			} catch(Exception ex) {
				_log(ex, output);
				throw new RuntimeException(ex);
			}
			
			deser.setContext(context);
			ds.setContext(context);
			
			String resKeyStr = ds.getKey(res);
			// A null result means the key is not in the datastore. That is logged as an error and
			// stops the import with a DataException.
			List storables = ds.get(resKeyStr);
			if(null==storables) {
				String str = "Import error: resource " +res+ " does not exist in the datastore.";
				log.error(str);
				throw new DataException(str);
			}
			
			//We exist in the datastore, so add ourselves to the processed list
			//before the dependencies are imported; this stops recursion and also
			//tracks this resource in case it has to be revisited later.
			resourceList.add(res.getResourceId().toString());

			//Read the dependencies of the resource

			ResourceData dummyRes = new DeserializerDependencyFilter().execute(storables);
			
			Collection<Dependency> deps = dummyRes.getDependencies();
			
			if(isIdMapping) {
				// The mappings are registered before any dependency is checked, so _shouldImport
				// can resolve remote asset ids to local ones.
				mapKeeper.addMappings(ics, deps);
			} else {
				// Turns id mapping off on the shared keeper. Nothing in this class turns it back
				// on.
				mapKeeper.setUseIdmappings(ics, false);
				_log("IdMapping explicitly disabled. ",output);
			}
			
			//A voided asset is saved as voided right away; its dependencies are
			//still imported, but the asset itself is not overwritten afterwards.
			
			boolean isVoided = _isVoided(ics, res, (FSDataStore) ds);
			
			// A voided resource is saved here, before its dependencies. Both importSelf calls then
			// do nothing because isVoided is true.
			if(isVoided) {
				ResourceData deserRes = deser.execute(storables);
				_saveResource(ics,deserRes,storables,ds, batchId, output);
			}
			
			// Site resources are keys that begin with @SITE, for example a key like @SITE-xyz.
			boolean importingSite= String.valueOf(res.getResourceId()).startsWith("@" + ResourceType.SITE.name()); 

			
			// A site is saved before its dependencies, and saved a second time afterwards only
			// when didImport is true. Every other resource is saved once, after its dependencies.
			if(importingSite){
					importSelf( ics,  ds,  batchId,  compareUpdatedDate,  output,
		             context,  deser, resKeyStr,  storables,isCmdLine,isVoided, forceImport);
				}
			tracker = importDeps(ics,  res,  ds,  tracker,  batchId,  isDeps,  isIdMapping,isCmdLine,  output,
			         context,  deps, forceImport);

			if(!importingSite || tracker.didImport)
				importSelf( ics,  ds,  batchId,  compareUpdatedDate,  output,
			             context,  deser, resKeyStr,  storables,isCmdLine,isVoided, forceImport);
			}
			
		return tracker;
	}

	/**
	 * Deserializes and saves unless the resource is voided, since _import already saved it. For
	 * assets with compareUpdatedDate set, the datastore key's dates are first compared against the
	 * asset's updateddate in CS.
	 */
	static void importSelf(ICS ics, DataStore ds, String batchId,
			boolean compareUpdatedDate, StringBuilder output, Context context,
			Deserializer deser, String resKeyStr, List storables,
			boolean isCmdLine,boolean isVoided, String forceImport) throws DataException,
			DataStoreException {
		if(!isVoided){
			ResourceData deserRes = deser.execute(storables);

			boolean skip = false;
			if(ResourceType.ASSET.equals(deserRes.getType())
					|| ResourceType.ASSETDATA.equals(deserRes.getType()))
			{
				AssetId aid = (AssetId) deserRes.getResourceId();
				if (compareUpdatedDate) {
					// Find date of modification from the datastore.
					DSKeyInfo ki = ((FSDataStore) ds).keys(Collections.singletonList(resKeyStr)).get(0);
					Date dsDate = ki.getModifedDate();

					// Find date of modification from CS.
					String udateStr = _getAssetUpdateddate(Util.getICS(context), aid.getType(), aid.getId());
					// An asset missing from CS gives a null uDate. skipSaveBasedOnDate never skips
					// for a null uDate, so the save goes ahead.
					Date uDate = Utilities.goodString(udateStr)? com.ralbevex.cs.core.db.Util.parseJdbcDate(udateStr) : null;

					skip = skipSaveBasedOnDate(ki, uDate, dsDate, isCmdLine, aid,
							output, forceImport);
				}

			}

			if(!skip)
				_saveResource(ics,deserRes,storables,ds, batchId, output);
		}

	}

	/**
	 * Imports each dependency that _shouldImport accepts and returns the tracker with every
	 * visited id.
	 */
	private static DepTracker importDeps(ICS ics, ResourceData res, DataStore ds,
			DepTracker tracker, String batchId, boolean isDeps,
			boolean isIdMapping, boolean isCmdLine, StringBuilder output,
			Context context, Collection<Dependency> deps, String forceImport)
	throws DataException {
		if(isDeps) {
			log.debug("Begin importing dependency of "+res.getResourceId());
			for(Dependency d: deps) {
				// Builds the dependency's datastore key from the type, a hyphen, and the uid with
				// each colon turned into a hyphen. For example, type Page and uid a:b give
				// Page-a-b.
				String depKey = d.getResType() + "-" + d.getUid().replaceAll(":", "-");
				if(_shouldImport(context, d, depKey, ds, isCmdLine, output, forceImport)){
					// Dependencies always recurse with isDeps true and compareUpdatedDate false,
					// because _shouldImport has already compared the dates.
					tracker = _import(ics, new ResourceDataImpl<String>(depKey, ResourceType.DSKEY, null), ds, tracker, batchId, true, isIdMapping, false,isCmdLine,output, forceImport);
					// Set even when the recursive call found the key already visited and did
					// nothing.
					tracker.didImport = true;
				}
			}
			log.debug("Done importing dependencies for "+res.getResourceId());
		} else {
			_log("Dependencies explicitly disabled. ", output);
		}
		return tracker;
	}

	/**
	 * Filters by substring, so any id that merely contains one of these names is excluded.
	 */
	private static boolean _shouldImport(ResourceData res) {
		List<String> filterItems = Arrays.asList("FW_AttributeEditor","FW_UIConfiguration");
		String resId = res.getResourceId().toString();
		
		for(String item: filterItems) {
			if(resId.contains(item)) {
				return false;
			}
		}
		
		return true;
	}

	private static boolean _shouldImport(Context context, Dependency d, String dsKey, DataStore ds, boolean isCmdLine, StringBuilder output, String forceImport) throws DataException {
		boolean retval = true;

		// Dependencies of type N, in either case, are never imported.
		if(d.getDepType().equalsIgnoreCase("N")) {
			return false;
		}
		
		String type = d.getResType();
		String id = d.getID();
		String uid = d.getUid();
		retval = _shouldImport(context,type, id, uid, dsKey,ds, isCmdLine, output, forceImport);
		
		return retval;
	}
	
	/**
	 * Returns false when the resource already exists in CS and the datastore offers nothing newer.
	 * Returns true when it cannot be mapped to a local id or is not found in CS.
	 */
	private static boolean _shouldImport(Context context, String remotetype, String remoteid, String uid, String dsKey, DataStore ds, boolean isCmdLine, StringBuilder output, String forceImport) throws DataException {
		boolean retval = true;
		boolean existsInCS = false;
		ResourceData localResData=null;
		ResourceType resType = ResourceType.ASSETDATA;
		Object remoteId=null, localId=null;
		// For @ types the ResourceType comes from the name after the @, and the local id starts
		// out equal to the remote id.
		if(remotetype.startsWith("@")){
			remotetype = remotetype.substring(1,remotetype.length());
			resType = ResourceType.valueOf(remotetype);
			remoteId=remoteid;
			localId=remoteid;
			
			if(remotetype.startsWith("@TREETAB")) {
				localId = (String) new IdMappingFacilitator().getLocalIdForUid(context,uid, ResourceType.TREETAB,null);
			} else if(remotetype.startsWith("@STARTMENU")) {
				localId = (String) new IdMappingFacilitator().getLocalIdForUid(context,uid, ResourceType.STARTMENU,null);
			}
		}
		else{
			// For assets the id must parse as a long. A remote id with no mapping gives a null
			// localId, which leaves existsInCS false, so the dependency is imported.
			remoteId = new AssetIdImpl(remotetype, Long.parseLong(remoteid));
			localId = mapKeeper.getLocalIdFor(Util.getICS(context), (AssetId)remoteId);
		}
		if(localId != null) {
			localResData = new ResourceDataImpl(localId, resType, null);
			existsInCS = Util.isResourceExist(context, localResData);
			
		} 

		if (existsInCS) { // we have the dependency in the target DB
			List<DSKeyInfo> keyInfos = ((FSDataStore)ds).keys(Collections.singletonList(dsKey));
			boolean existsinDS  =  !keyInfos.isEmpty();
			
			// If it is an asset, then we want to compare modification dates on the asset
			// we have to do this because we can't tell from a lookup on the id if the
			// asset _should_ be imported or not, we have to check the updateddate.

			if(ResourceType.ASSET.equals(resType) || ResourceType.ASSETDATA.equals(resType)){

				if (existsinDS) {
					AssetId aid = (AssetId)localId;
					DSKeyInfo ki = keyInfos.get(0);
					Date dsDate = ki.getModifedDate();

					
					String udateStr = _getAssetUpdateddate(Util.getICS(context), aid.getType(), aid.getId());
					Date uDate = Utilities.goodString(udateStr)?com.ralbevex.cs.core.db.Util.parseJdbcDate(udateStr):null;
					// skipSaveBasedOnDate answers whether to skip, so its result is inverted into
					// an import decision.
					retval = !skipSaveBasedOnDate(ki,uDate, dsDate,isCmdLine,localId, output, forceImport);

				} else {
					// An asset found in CS but absent from the datastore is not imported.
					_log("Resource " + localId + " not in datastore, but found in CS. Assuming all is good.", output);
					retval = false;
				}
			}
			else if (ResourceType.ASSET_TYPE.equals(resType))
			{
				// If an existing non-standard asset type's descriptor uid differs from the
				// dependency's uid, the whole import is aborted. Otherwise an existing asset type
				// is always skipped.
				if(!IdMappingFacilitator.standardAssetTypes.contains(remoteid) && !Util.loadAssetType(context, remoteid).getAssettypeDescriptor().getUid().equals(uid))
					throw new DataException("asset type conflict: " + remoteid + " already exists with different fw_uid, aborting import. ");

				retval = false;
				_log("SKIPPING resource " + remotetype + "-" + remoteid +" because already exists.",output);
			} 
			else {
				// Other types are skipped only when missing from the datastore. When present in
				// both places, retval stays true and they are imported.
				if(!existsinDS) {
					retval = false;
					_log("Resource " + localId + " NOT in datastore, but found in CS. Assuming all is good.", output);  
				}
			}
		}

		return retval;
	}

	// returns true if you should skip the save
	// cause the date has not been modified...
	static boolean skipSaveBasedOnDate(DSKeyInfo ki, Date uDate,
			Date dsDate, boolean isCmdLine, Object localId,
			StringBuilder output, String forceImport)
	{
		// Normal case: only exact equality of the datastore and CS dates skips. Command line: the
		// entry's updated date replaces dsDate, and the save is skipped when that date is not
		// after the CS date, unless forceImport is exactly "true". For example, entry 10:00 and CS
		// 11:00 skips, while entry 12:00 imports.
		boolean skip = false;
		if(!isCmdLine)	{ // normal case/dependency tree
			// dsDate must not be null. A null uDate never equals it, so a missing CS date never
			// skips.
			if(dsDate.equals(uDate)) {
				_log("SKIPPING " +localId+ " as it has same timestamp as that in CS.", output);
				skip=true;
			}
		} else {	// command line case: skip unless the datastore entry is newer than CS,
			// or the import is explicitly forced.
			dsDate = ki.getEntryUpdatedDate();
			if( !"true".equals(forceImport) && ((uDate != null && dsDate.before(uDate)) || dsDate.equals(uDate) )) {
				_log("SKIPPING " +localId+ " as it has same timestamp as that in CS.", output);
				skip=true;
			}
		}
		return skip;
	}
	
	/**
	 * Reads the status code of the first key info for the resource's key, and VO in any case means
	 * voided. The key must return at least one entry. All other resource types count as not
	 * voided.
	 */
	private static boolean _isVoided(ICS ics, ResourceData res, FSDataStore ds) throws DataStoreException {
		boolean ret = false;

		if(ResourceType.ASSETDATA.equals(res.getType()) || ResourceType.ASSET.equals(res.getType()) ||
				ResourceType.DSKEY.equals(res.getType()) ) {
			List<DSKeyInfo> keyInfos = ds.keys(Collections.singletonList(ds.getKey(res)));
			ret = "VO".equalsIgnoreCase(keyInfos.get(0).getStatusCode());
		}

		return ret;
	}
	
	private static void _saveResource(ICS ics, ResourceData deserRes, List<Storable> storables, DataStore ds, String batchId, StringBuilder output) throws DataException 
	{
		try {			
			// When this branch runs, the asset's Publist is rebuilt from the stored sites, and its
			// updateddate is set to the storables' last-modified date.
			if((null==mapKeeper.getTargetSites(ics) || mapKeeper.getTargetSites(ics).isEmpty())&& ResourceType.ASSETDATA.equals(deserRes.getType()) || ResourceType.ASSET.equals(deserRes.getType())) 
			{
				_setPublistBasedOnCanonical(ics,storables,deserRes);
				_setUpdateddateBasedOnStorables(ics, ds, storables, deserRes);
			}

			// Tree tabs and start-menu items use the two-argument saveResource, which gets no
			// output buffer, and are logged by their title or name.
			if(ResourceType.TREETAB.equals(deserRes.getType())) {
				String title = (String)((ITreeTab)deserRes.getData()).getTitle();
				com.ralbevex.realtime.util.Util.saveResource(Util.getContext(ics), deserRes);
				_log("Saved "+title +" (batch "+batchId+")", output);
			} else if(ResourceType.STARTMENU.equals(deserRes.getType())) {
				String name = (String)((IStartMenuItem)deserRes.getData()).getName();
				com.ralbevex.realtime.util.Util.saveResource(Util.getContext(ics), deserRes);
				_log("Saved "+name +" (batch "+batchId+")", output);
			} else {
				Util.saveResource(Util.getContext(ics), deserRes,output);
				_log("Saved "+deserRes.getResourceId() +" (batch "+batchId+")", output);
			}

		} catch(Exception ex) {
			// Any failure, including a missing column while Publist is built, reaches the caller
			// as a DataException.
			throw new DataException(ex);
		}
	}

	private static void _setUpdateddateBasedOnStorables(ICS ics, DataStore ds,	List<Storable> storables, ResourceData deserRes) {
		// Uses the datastore's last-modified date for these storables. The datastore must be an
		// FSDataStore.
		Date lastMod = ((FSDataStore) ds).getLastModDateFor(storables);
		((AssetData) deserRes.getData()).getAttributeData("updateddate").setData(lastMod);
	}

	/**
	 * Only the first storable whose _storable_type contains .main.xml is used, and it must have a
	 * sites property. Its comma-separated names are kept if they match publication names, led by 0
	 * when present, and the result becomes the Publist attribute.
	 */
	private static void _setPublistBasedOnCanonical(ICS ics, List storables, ResourceData deserRes) throws NoSuchFieldException {
		for(Object o:storables){
			Storable es = (Storable) o;
			if(((String)es.getProperties().get("_storable_type")).indexOf(".main.xml") <= -1) continue;

			String canonicalSites = (String) es.getProperties().get("sites");

			ArrayList<String> canonicalSitess = new ArrayList<String>(Arrays.asList(canonicalSites.split(",")));
			List<String> sites = new ArrayList<String>();

			//If you have been marked for enterprise, make that name equal to specifically "0"
			if(canonicalSitess.contains("0")) {
				sites.add("0");
			}

			// All publications are listed with an empty filter.
			IList pubs = Publication.List(ics, new FTValList(), null);

			if(null != pubs) {
				int numRows = pubs.numRows();

				for(int j=0;j<numRows;j++){
					if(canonicalSitess.contains(pubs.getValue("name"))){
						sites.add((String)pubs.getValue("name"));
					}

					pubs.moveToRow(1,0);

				}
			}
			((AssetData)deserRes.getData()).getAttributeData("Publist").setData(sites);

			break; //only the main storable is needed
		}
	}

	//Merges the sites of the existing datastore entry into the new main storable:
	//sites known here are taken from the new entry, unknown ones are kept,
	//and "0" (all sites) replaces the whole list.
	private static void _setCanonicalSites(ICS ics, List<Storable> existingStorables, List<Storable> newStorables) throws NoSuchFieldException {

		// With no earlier entry there is nothing to merge, and the new sites stay as serialized.
		if(null==existingStorables || existingStorables.isEmpty()){
			return;
		}

		Storable es = null;
		for(Storable s: existingStorables) {
			if(((String)s.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {
				es = s;
				break;
			}
		}

		if(null==es) {
			return;
		}

		String canonicalSites = (String) es.getProperties().get("sites");
		// Copied into an ArrayList because entries are removed and added below. A list from
		// Arrays.asList cannot change size.
		ArrayList<String> canonicalSitess = new ArrayList<String>(Arrays.asList(canonicalSites.split(",")));

		Storable ns = null;
		for(Storable s: newStorables) {
			if(((String)s.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {
				ns = s;
				break;
			}
		}

		if(null==ns) {
			return;
		}

		String newSites = (String) ns.getProperties().get("sites");
		List<String> newSitess = Arrays.asList(newSites.split(","));

		IList pubs = Publication.List(ics, new FTValList(), null);
		int numRows = pubs.numRows();

		// Known publication names that are missing from the new list are dropped from the old one.
		// Names that are not publications survive.
		for(int j=0;j<numRows;j++){
			if(!newSitess.contains(pubs.getValue("name"))){
				canonicalSitess.remove(pubs.getValue("name"));
			}

			pubs.moveToRow(1,0);
		}
		
		// 0 is kept only when the new entry also says 0.
		if(!newSitess.contains("0")) //not site agnostic
		{
			canonicalSitess.remove("0");
		}
		
		// New sites are added after the kept old ones. For example, with publications A and B, old
		// A,Z and new B give Z,B.
		for(String site: newSitess){
			if(!canonicalSitess.contains(site)) {
				canonicalSitess.add(site);
			}
		}

		StringBuilder sb = new StringBuilder();
		
		// When the list contains 0, the stored value is just 0, whatever else the list contains.
		if(canonicalSitess.contains("0")) {
			sb.append("0");
		} else {
			for(String p : canonicalSitess) {
				if(sb.length() > 0) {
					sb.append(",");
				}

				sb.append(p);	
			}
		}
		
		// Written into the new main storable, which _export then puts into the datastore.
		ns.getProperties().put("sites", sb.toString());
	}

	//TODO: Verify that our class loader will be able to see these assets.

	private static Serializer _getSerializer(ICS ics) throws Exception {
		return _getSerializer(Util.getContext(ics));
	}
	
	/**
	 * Builds a DefaultSerializerImpl with one serializer per resource type. Four are loaded by
	 * class name, so a missing class surfaces here as an exception. The result is wrapped in
	 * SerializerDependencyFilter.
	 */
	private static Serializer _getSerializer(Context context) throws Exception {
		DefaultSerializerImpl ser = new DefaultSerializerImpl();


		Serializer serializer =  (Serializer) Class.forName("com.ralbevex.rest.util.AssetJAXBSerializer").newInstance();
		Serializer roleSerializer =  (Serializer) Class.forName("com.ralbevex.rest.util.RoleSerializer").newInstance();
		Serializer elementCatalogSerializer =  (Serializer) Class.forName("com.ralbevex.rest.util.ElementCatalogSerializer").newInstance();
		Serializer siteCatalogSerializer =  (Serializer) Class.forName("com.ralbevex.rest.util.SiteCatalogSerializer").newInstance();

		ser.setContext(context);
		ser.setSiteSerializer(new SiteSerializerImpl());
		ser.setAssetDataSerializer(serializer);
		ser.setAssetTypeSerializer(new CSDTAssetTypeSerializer());
		ser.setManifestSerializer(new DefaultManifestSerializerImpl());
		ser.setTableSerializer(new DefaultTableSerializerImpl());
		ser.setRoleSerializer(roleSerializer);
		ser.setElementCatalogSerializer(elementCatalogSerializer);
		ser.setSiteCatalogSerializer(siteCatalogSerializer);
		ser.setStartMenuSerializer(new StartMenuSerializer());
		ser.setTreeTabSerializer(new TreeTabSerializer());
		
		return new SerializerDependencyFilter(ser);
	}

	/**
	 * Mirrors the serializer set-up for import, without a filter wrapper. Asset type, manifest and
	 * table use SimpleDeserializerImpl, and four deserializers are loaded by class name.
	 */
	private static Deserializer _getDeserializer(ICS ics) throws Exception {
		DefaultDeserializerImpl des = new DefaultDeserializerImpl();

		Deserializer deserializer = (Deserializer) Class.forName("com.ralbevex.rest.util.AssetJAXBDeserializer").newInstance();
		Deserializer roleDeser = (Deserializer) Class.forName("com.ralbevex.rest.util.RoleDeserializer").newInstance();

		Deserializer elementCatalogDeser = (Deserializer) Class.forName("com.ralbevex.rest.util.ElementCatalogDeserializer").newInstance();		
		Deserializer siteCatalogDeser = (Deserializer) Class.forName("com.ralbevex.rest.util.SiteCatalogDeserializer").newInstance();

		des.setContext(Util.getContext(ics));
		des.setSiteDeserializer(new SiteDeserializerImpl());
		des.setAssetDataDeserializer(deserializer);
		des.setAssetTypeDeserializer(new SimpleDeserializerImpl());
		des.setManifestDeserializer(new SimpleDeserializerImpl());
		des.setTableDeserializer(new SimpleDeserializerImpl());
		des.setRoleDeserializer(roleDeser);
		des.setElementCatalogDeserializer(elementCatalogDeser);
		des.setSiteCatalogDeserializer(siteCatalogDeser);
		des.setStartMenuDeserializer(new StartMenuDeserializer());

		return des;
	}

	/**
	 * Logs the full stack trace as one message.
	 */
	private static void _log(Exception ex, StringBuilder output) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		_log(sw.toString(), output);
	}

	private static void _log(String what, StringBuilder output) {
		log.info(what);

		if(null!=output) {
			// Each message ends with an HTML line break and a newline, so the buffer shows one
			// message per line when rendered as HTML.
			output.append(what+"<br/>\n");
		}
	}
}
