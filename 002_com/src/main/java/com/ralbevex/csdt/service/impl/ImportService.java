/*
 * Imports resources from a file-system data store into the content server. execute first fills the
 * store, using an uploaded package in remote mode and a named store on disk otherwise. It then
 * picks the keys to import, either from explicit file names or from id and site filters, and a
 * modified-since date can narrow both. For remote edits of named files it first checks the server
 * code for a collision and, if one is reported, returns that code instead of importing. The import
 * report goes on the value object, outputList holds only error and empty-selection messages, and a
 * remote store is emptied at the end.
 */
package com.ralbevex.csdt.service.impl;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.CSDTFilterCriteria;
import com.ralbevex.realtime.packager.CSDTUtil;
import com.ralbevex.realtime.packager.FSDataStore;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Import service implementation
 * 
 */
public class ImportService extends CSDTService {
	/**
	 * Holds only errors and the empty-selection message, and is never cleared, so each instance
	 * serves one call.
	 */
	private ArrayList<String> outputList = new ArrayList<String>();

	/**
	 * Main entry point of the service. In normal mode, it imports a folder
	 * In export mode, it gets the package, saves it to a temp location and then imports
	 */
	@Override
	public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
		
		_logger.debug("Import service is called with valObj " + valObj);
		//store the folder contents to a datastore
		FSDataStore ds = _populateDatastore(ics,valObj);
		boolean isRemote = valObj.isRemote();
		ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
		//In editmode, filenames will be passed
		 boolean editMode = false;
		 boolean isCmdLine = false;
		// Command-line mode depends only on the absence of the 'remote' request variable, not on
		// valObj.isRemote().
		if (ics.GetVar(REMOTE) == null) {
			isCmdLine = true;
		}
		try {
			// A malformed modified-since value throws here and is reported through the catch below
			// as an Import Error.
			CSDTFilterCriteria criteria= prepareCriteria(valObj);
			if (valObj.getFileNames() != null && valObj.getFileNames().trim().length() > 0) {
				//format of filename: filename.main.xml,filename.elementname.xml,filename2.main.xml
				ArrayList<String> fileList = new ArrayList<String>();
				// Only a comma after position 0 triggers tokenizing; a single name, or a string
				// that starts with a comma, is taken as one file name.
				if (valObj.getFileNames().indexOf(",") > 0) {
					//tokenize
					fileList = CSDTServiceUtil.tokenize(valObj.getFileNames(), null);
				} else {
					fileList.add(valObj.getFileNames());
				}
				for (String fileName : fileList) {
						DSKeyInfo storableKey = ds.getKeyForFilename(fileName);
				
						// Names with no matching key in the store are skipped without a message.
						if (null != storableKey) {
						    //filter by Date
						    if (!criteria.isEmpty()) {
						        Date assetModificationDate= storableKey.getEntryUpdatedDate();
						        if(isModifiedSince(assetModificationDate,criteria.getModifiedSince()))
						            {
						            resIdList.add(new ResourceDataImpl(storableKey.getName(), ResourceType.DSKEY, null));						            
						        }
						    }
						    else{
							resIdList.add(new ResourceDataImpl(storableKey.getName(), ResourceType.DSKEY, null));
						    }
					}
					
					
				}
				// Set even when no file matched, so the collision check below can run on an empty
				// list.
				editMode = true;
			} else {
				//get ids based on search criteria passed by user
				resIdList = _getIds(ds, valObj.getIds(), valObj.getSourceSiteNames(),criteria);
			}
			
			StringBuilder output = new StringBuilder();
			String code = null;
			// The collision check runs only for file-name imports in remote mode; a non-null code
			// means a merge is needed, and the import is skipped.
			if (editMode && isRemote && (code = mergeNeeded(ics, ds, resIdList)) != null) {
				//from the UI, since this save operation is via edit,
				// check for edit collision before import
				//return the remote version of the code so that user can see whats changed!
				output.append(MERGE_NEEDED);
				// The response becomes 'Merge Needed__BEGIN__' + server code + '__END__', which
				// the client can split on the markers.
				output.append(CSDTService.BEGINMSG).append(code).append(CSDTService.ENDMSG);
			} else {
				//import the data
				importData(ics, resIdList, valObj.getIsDeps(), valObj.getIsIdMapping(), _toSiteList(valObj.getTargetSiteNames()), ds, isCmdLine, output, valObj.getForceImport());
			}
			//Set response
			valObj.setResponse(output.toString());

		} catch (Exception ex) {
			// The response on the value object stays unset here; the error goes only to
			// outputList.
			String errorMsg = "Import Error : " + ex.getMessage();
			outputList.add(errorMsg);
			_logger.error("Error while importing assets : " + ex.getMessage(), ex);
		} finally {
			//delete all the datastore contents
			if (isRemote) {
				try {
					// Runs after success and failure so the temporary package is removed; an
					// exception here overrides the return value.
					ds.removeAll();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return outputList;

	}
	
	/**
	 * @param valObj
	 * @return filter criteria built from the modified-since value
	 */
	private CSDTFilterCriteria prepareCriteria(ServiceQueryValueObject valObj) {
	       
	       // Stays null when no date is given, and the criteria are then built without a date.
	       Date modDate=null;
	        
	        if(Utilities.goodString(valObj.getModifiedSince())){
	            String modifiedSince=valObj.getModifiedSince();
	            try {
	                // The pattern uses a 24-hour hour field, so afternoon hours are written as 13
	                // to 23 with no AM/PM. A new formatter on each call avoids sharing
	                // SimpleDateFormat, which is not thread-safe.
	                SimpleDateFormat ft =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                modDate = ft.parse(modifiedSince);
	            } catch (Exception e) {
	                throw new RuntimeException("Can't seem to parse date "+modifiedSince + ". Is it in yyyy-MM-dd HH:mm:ss format?",e);
	            }
	           
	        }
	        
	        return new CSDTFilterCriteria(modDate);
	    }
	
	private boolean isModifiedSince(Date assetModificationDate,Date criteriaModifiedSince){
	    // True when the entry has no date. Otherwise it is true only when a cut-off exists and the
	    // entry date equals or follows it, so an entry updated at the cut-off instant passes and
	    // one a second earlier is dropped.
	    return ((assetModificationDate==null) || ((criteriaModifiedSince!=null) &&(assetModificationDate.compareTo(criteriaModifiedSince)>=0)));
	}



	private FSDataStore _populateDatastore(ICS ics, ServiceQueryValueObject valObj) {
		
		FSDataStore ds = null;
		// remote mode, or export mode: read the package from the __CSDTDSItem parameter
		if (valObj.isRemote()) {
			String base = Utilities.tempFolder();
			// The generated id is concatenated with an empty string to give the store name.
			ds = FSDataStore.getInstance(ics, base, ics.genID(false) + "");
			try {
				//use the value passed in
				FTVAL val = ics.GetCgi(CSDTService.CSDT_VARNAME);
				// Any failure reading or ingesting the upload is rethrown unchecked.
				ds.ingest(val.getStream());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			ds = FSDataStore.getInstance(ics, valObj.getDataStoreBaseDir(), valObj.getDataStoreName());
		}
		return ds;
	}


	private String mergeNeeded(ICS ics, FSDataStore ds, List<ResourceData> ress) throws Exception {
		String code = null;

		// Each entry's resource id is a data store key string, as built by execute and _getIds.
		for (ResourceData resds : ress) {
			String dskey = (String) resds.getResourceId();
			// Maps the store key to the server-side resource it stands for.
			ResourceData res = FSDataStore.getResourceId(ics, dskey);
			String rootelement = null;
			if (ResourceType.ELEMENTCATALOG.equals(res.getType())) {
				//get the code from the server
				rootelement = (String) res.getResourceId();
			} else if (ResourceType.ASSETDATA.equals(res.getType()) || ResourceType.ASSET.equals(res.getType())) {
				//get the rootelement
				AssetId resid = (AssetId) res.getResourceId();
				String type = resid.getType();
				// Only these asset types are read for a rootelement attribute; other assets leave
				// rootelement null and are not compared.
				if ("Template".equals(type) || "CSElement".equals(type) || "WCS_Controller".equals(type)) {
					AssetDataManager adm = new AssetDataManagerImpl(ics);

					// Reads the single asset and takes the first result.
					AssetData ad = adm.read(
							Collections.singletonList(resid))
							.iterator().next();
					rootelement = (String) ad.getAttributeData("rootelement").getData();
				}
			}

			if (Utilities.goodString(rootelement)) {
				ElementCatalogTable ec = new ElementCatalogTable(ics);
				IElementCatalogEntry entry = ec.getEntry(rootelement);

				// Server-side code of the element, which is what the caller shows when a collision
				// is reported.
				code = entry.getUrlFileData();

				String.valueOf(code.hashCode());

				List<Storable> storables = ds.get(dskey);
				for (Storable es : storables) {
					// Only the storable whose type contains '.main.xml' is checked for the client
					// hash.
					if (((String) (es.getProperties().get("_storable_type"))).indexOf(".main.xml") > -1) {

						String clientHashVal = (String) (es.getProperties().get("@hashval"));
						if (Utilities.goodString(clientHashVal)) {
							code = null;
						} else {
							//the package has no hash value, so no comparison is possible
							code = null;
							_logger.warn(res + " did not have a " + "@hashval" + " property so it could not be compared to that on the server. This is probably because you have an older export of it. To enable conflict detection, please re-export your templates at your convenience.");
						}
					}
				}
			}
		}

		// Holds the value left by the last resource that had a root element; execute treats any
		// non-null value as a collision.
		return code;
	}

	

	private List<String> _toSiteList(String sites){
		List<String> ret = null;
		if(Utilities.goodString(sites)){
			// Splits on commas without trimming, so 'a,b' gives [a, b] and 'a, b' gives [a, ' b'].
			// The list is fixed-size, and null means no target sites were given.
			ret = Arrays.asList(sites.split(","));
		}
		return ret;
	}

	private ArrayList<ResourceData> _getIds(FSDataStore ds, String idsStr, String siteNamesStr,CSDTFilterCriteria criteria) throws DataStoreException, ParseException {
		List<DSKeyInfo> keys;
		// Keys matching the id and site filters; when a date filter is set, it is applied below
		// with the same rule as the file-name path.
		keys=CSDTServiceUtil.listDS(ds, idsStr, siteNamesStr);
		ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
		
		//filter by modifiedSince as well
		if(!criteria.isEmpty()){
		    for(DSKeyInfo keyInfo:keys){
		        Date keyModifiedDate=keyInfo.getEntryUpdatedDate();
		        
		        if (isModifiedSince(keyModifiedDate,criteria.getModifiedSince())) {
		            ResourceData res = new ResourceDataImpl(keyInfo.getName(), ResourceType.DSKEY, null);
		            resIdList.add(res);
		        }
		    }
		    
		}
		else{
		    for (DSKeyInfo keyInfo : keys) {
		        ResourceData res = new ResourceDataImpl(keyInfo.getName(), ResourceType.DSKEY, null);
		        resIdList.add(res);
		    }
		}
		return resIdList;
	}



	private void importData(ICS ics, ArrayList<ResourceData> assetIdList, boolean isDeps, boolean isIdMapping, List<String> targetSites, FSDataStore ds, boolean isCmdLine, StringBuilder output, String forceImport) {
		try {
			// Import writes its report into output, which execute then sets on the value object.
			CSDTUtil.Import(ics, assetIdList, ds, isDeps, isIdMapping,targetSites, isCmdLine, output, forceImport);

			// Checked after the call, so an empty selection still goes through Import.
			if (assetIdList.isEmpty()) {
				outputList.add("No such resource(s).");
			}
		} catch (Exception e) {
			// Unlike execute's catch, this keeps the partial report in output, and the response is
			// still set.
			String errorMsg = "Import Error: " + e.getMessage();
			outputList.add(errorMsg);
			_logger.error("Error while importing: " + errorMsg, e);

		}
	}



}
