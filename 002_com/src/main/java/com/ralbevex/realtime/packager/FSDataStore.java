/*
 * Keeps keyed groups of storables as files under a workspace folder. Each group has one
 * ".main.xml" file whose content is followed by a metadata comment block listing dependency text,
 * the other files and properties. On first use, _init creates the folders and DSWalker parses
 * every ".main.xml" into the in-memory map. put sends its input through StorableConverter, which
 * builds the metadata block, and then converttoFSStorables writes every file and stamps its
 * modification time. keys and keysModifiedSince build DSKeyInfo summaries from file times and XML
 * tags, stream and files export the files, and ingest writes files in and clears initialized so
 * the next access reloads from disk.
 */
package com.ralbevex.realtime.packager;

import static COM.AldeNo.Interfaces.Utilities.goodString;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.sites.nio.filters.DirectoryWalker;
import oracle.sites.nio.filters.FileFilterUtils;
import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FSDataStore implements DataStore<Storable> {
	/**
	 * Static, so it is shared by every instance; the four-argument getInstance replaces it, which
	 * changes the keeper used by getKey(ResourceId) in all stores.
	 */
	private static IdMapKeeper mapKeeper = new IdMapKeeper();

	protected final static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

	protected final static String TYPESEP = "-";
	protected final static String INVENTORY_SEP = "|";
	protected final static String DIRECTORY_SEP = "/";
	
	protected static final String STORABLEPROP = "storable";
	
	//These are constants for a piece of file on XML files
	public static final String BEGINEXTRASTUFF = "<!--==================___ METADATA ___================";
	public static final String ENDEXTRASTUFF = "==================___ END METADATA ___==================-->";
	public static final String EXTRASTUFFSEP = "==================______________________==================";
			
	
	//properties
	protected final static String DEVSTORE = "cs_workspace";
	
	/**
	 * Pattern used by keysModifiedSince: four-digit year, month and day separated by slashes,
	 * parsed as midnight in the default time zone.
	 */
	protected final static String CSDT_DATE_FORMAT = "yyyy/MM/dd";
	
	/**
	 * "--" in the properties text is replaced by this token on write and restored on read, because
	 * XML does not allow "--" inside a comment and the metadata block is an XML comment.
	 */
	protected final static String DOUBLEHYPHEN = "<::FW_DOUBLEHYPHEN::>";
	
	
	protected String separator = DIRECTORY_SEP;
	protected String basedir, storedir,storejspdir, storeid;
	/**
	 * Key to its storables; filled by DSWalker during warmup and by put, emptied by remove and
	 * removeAll. get returns the live list held here.
	 */
	protected Map<String, List<Storable>> storables = new HashMap<String, List<Storable>>();
	protected Context context;
	private ICS ics;
	/**
	 * Set only after a complete warmup; both ingest methods reset it so the next accessor reloads
	 * the map from disk.
	 */
	protected boolean initialized;

	
	private static FSDataStore myself;
	

	/**
	 * Replaces the static keeper before delegating, so the new keeper applies to every instance,
	 * not just the one returned.
	 */
	public static FSDataStore getInstance(ICS ics, String base, String storeId, IdMapKeeper mk ) {
		mapKeeper = mk;
		return getInstance(ics, base, storeId);
	}
	
	/**
	 * storeId falls back to the cs.csdtworkspace property, then to "cs_workspace"; base falls back
	 * only to the cs.csdtfolder property. Each call builds a new instance, so instances share no
	 * map or flags.
	 */
	public static FSDataStore getInstance(ICS ics, String base, String storeId) {
		if ( ! goodString(storeId)) {
			storeId= XcelProperties.getProperty(ics,"cs.csdtworkspace") ;
			if (!goodString(storeId)) storeId=DEVSTORE;
		}

		if (!goodString(base)) {
			base= XcelProperties.getProperty(ics,"cs.csdtfolder") ;
		} 
		storeId = Utilities.osSafeSpec(storeId);
		
		return new FSDataStore(base, storeId);
	}

	/**
	 * The local separator only joins base, "envision" and the id; the "src/..." suffixes keep
	 * their literal slashes. With base "/w" and id "ws": basedir "/w/envision/ws", storedir
	 * "/w/envision/ws/src/_metadata", storejspdir "/w/envision/ws/src/jsp/cs_deployed".
	 */
	protected FSDataStore(String base, String id) {
		storeid=id;
		String separator = nioUtil.getSeparator(nioPath.get(base));
		basedir= base + separator+"envision"+separator+storeid;
		storedir= basedir +separator+"src/_metadata";
		storejspdir= basedir +separator+"src/jsp/cs_deployed";
		
		log.debug("Started FSDataStore. storedir="+storedir+". storesjpdir="+storejspdir);
	}

	
	public String getBaseDir() {
		return basedir;
	}
	/**
	 * Loads current metadata from the store folders, creating them if missing.
	 */
	protected void _init() {
		// Lazy load guard: accessors call this first, so the disk is scanned once per instance
		// until an ingest resets the flag.
		if (! initialized) {
		if (!goodString(storedir)) throw new RuntimeException("Cannot initialize store. Store ID not set.");
		
				
		String[] dirs = goodString(storejspdir) ? new String[] {storedir, storejspdir} : new String[] {storedir};
		
		for (String each : dirs) {
			Path directory = nioPath.get(each) ;
			// Missing folders are created before the walk so that walking an empty workspace
			// succeeds; a creation failure becomes a RuntimeException.
			if (!Files.exists(directory))  {
				try {
					Files.createDirectories(directory );
				} catch (IOException ioe) {
					throw new RuntimeException("Cannot initialize store folders: " + ioe);
				}
			}
		}
		
	
					// initialized is set only after the walk returns, so a failed walk leaves it
					// false and the next call retries.
					_warmup(dirs);
					initialized=true;
		}
	}

	/**
	 * Walks in given directories and loads
	 * @param directories
	 */
	protected void _warmup(String[] directories) {
		try {
			new DSWalker(storables).bootstrapDS(directories);
		} catch (IOException e) {
			throw new RuntimeException("Cannot traverse directory " + directories, e);
		}
	}

	private Path resolveFilePath(String file) {
		log.debug("Resolving file path for "+file );
		Path f;
		// Mapping rules, e.g. "/ELEMENTS/JSP/a.jsp" becomes storejspdir + "/a.jsp", "/ELEMENTS/x"
		// and "/SITECATALOG/x" are placed under storedir, any other leading-slash path is used
		// as-is, and a relative path is resolved under storedir.
		if (file.startsWith(DIRECTORY_SEP)) {
			if (file.startsWith("/ELEMENTS/JSP")) {
				if (storejspdir != null) {
					// String.replace substitutes every occurrence of the prefix, not only the
					// leading one.
					file=file.replace("/ELEMENTS/JSP", storejspdir);
				}
				else {
					file=file.replace("/ELEMENTS/JSP", storedir+"/ELEMENTS");
				}
				f = nioPath.get(file);
			}
			else if (file.startsWith("/ELEMENTS")) {
				f = nioPath.get(storedir, file);
			}
			else if (file.startsWith("/SITECATALOG")) {
				f = nioPath.get(storedir, file);
			}
			else {
				f = nioPath.get( file);	
			}
			
		} else
			f = nioPath.get(storedir, file);
		log.debug("Path resolved to "+f);
		return f;
	}

	public List<Storable>get(String key) {
		_init();
		return storables.get(key);
	}

	public List<Storable> put(String key, List<Storable> storeUs) throws DataStoreException {
		// An empty list is returned unchanged without loading or writing anything.
		if (!storeUs.isEmpty()) {
			_init();
			// Deletes the old files of this key before writing new ones; the value returned below
			// is therefore null, because the key was just removed from the map.
			remove(key);
			String mainToken = _getMainToken(storeUs);
			List<Storable> fileStorables = StorableConverter.convertInputs(this, key, storeUs, mainToken);
			return storables.put(key, fileStorables);
		}
		return storeUs;
	}

	/**
	 * The last storable whose type ends in ".main.xml" wins, e.g. "Foo.main.xml" gives "Foo". A
	 * lone storable of type "Foo.xml" gives "Foo"; otherwise the result is "".
	 */
	private String _getMainToken(List<Storable> sts) {
		String ret = "";
		for (Storable s : sts) {
			String e = (String)s.getProperties().get("_storable_type");
			if (e != null && e.endsWith(".main.xml")) {
				ret = StringUtils.removeEnd(e, ".main.xml");
			} else 
				if (sts.size()==1 && goodString(e)) {
				ret = StringUtils.removeEnd(e, ".xml");
			}
		}
		return ret;
	}

	/**
	 * Deletes the key's files but always returns an empty list, never the removed storables.
	 */
	public List<Storable> remove(String key) throws DataStoreException {
		_init();
		List<Storable> ret = storables.remove(key);
		if (null != ret) {
			_deleteFilesFor(key, ret);
		}
		return Collections.EMPTY_LIST;
	}

	protected void _deleteFilesFor(String key, List<Storable> deleteUs) {
		for (Storable s : deleteUs) {
			Path f = null;
			// Only file-backed storables have a path; the in-memory deps storable is skipped.
			if (s instanceof FileStorableImpl) {
				FileStorableImpl storable = (FileStorableImpl) s;
				f= storable.file;
			}
			
			if (null != f) {
				Path parent = f.getParent();
				try {
					boolean state = Files.deleteIfExists(f);
					if (!state && Files.exists(f) ) {
						log.warn("Cannot delete datastore file " + f);
					}
					if (parent != null) {
						// Removes the parent folder only when it is empty: Files.deleteIfExists
						// throws DirectoryNotEmptyException otherwise, and the catch below ignores
						// that like any other IOException.
						Files.deleteIfExists(parent);
					}
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * filename is taken relative to basedir. The path is compared with each stored file by real
	 * path, ignoring case, and the first matching key is returned as a DSKeyInfo without a natural
	 * name, or null if none matches. toRealPath throws if either file does not exist, which
	 * becomes a RuntimeException.
	 */
	public DSKeyInfo getKeyForFilename(String filename) {
		DSKeyInfo dskey = null;
		_init();
		String separator = nioUtil.getSeparator(nioPath.get(basedir));
		Path infile = nioPath.get(basedir + separator + filename);
		for (String key : storables.keySet()) {
			List<Storable> storableList = storables.get(key);
			boolean isFound = false;
			for (Storable s : storableList) {
				Path file = null;
				if (s instanceof FileStorableImpl) {
					@SuppressWarnings("resource")
					FileStorableImpl storable = (FileStorableImpl) s;
					file = storable.file;
				}

				try {
					if (file != null
							&& file.toRealPath().toString().equalsIgnoreCase(infile.toRealPath().toString())) {
						isFound = true;
						break;
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			if (isFound) {
				dskey = _newDSKey(key, -1, null, null, null, null, null, null, null,null);
				break;
			}
		}
		return dskey;
	}
	
	public List<DSKeyInfo> keysModifiedSince(String date) throws DataStoreException {
		_init();
		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
		Date lastModifiedDate = null;
		DateFormat dateFormat = new SimpleDateFormat(CSDT_DATE_FORMAT);
		try {
			// Parsing uses CSDT_DATE_FORMAT, so a date given as year/month/day with slashes means
			// midnight of that day; any other shape raises DataStoreException.
			lastModifiedDate = dateFormat.parse(date);
		} catch (ParseException pex) {
			throw new DataStoreException("Input date [" + date + "] is not in proper format , "+
					"should be specified in ["+ CSDT_DATE_FORMAT +"] format");
		}

		for (String key : storables.keySet()) {
			List<Storable> storableList = storables.get(key);
			boolean isModified = false;
			for (Storable storable : storableList) {
				Path file = null;
				if (storable instanceof FileStorableImpl) {
					@SuppressWarnings("resource")
					FileStorableImpl s = (FileStorableImpl) storable;
					file = s.file;
				}

				if (null == file)
					continue;
				
				Date fileModifiedDate;
				try {
					fileModifiedDate = new Date(Files.getLastModifiedTime(file).toMillis());
				} catch (IOException e) {
					// An unreadable file time counts as the epoch, so that file never makes its
					// key count as modified.
					fileModifiedDate=new Date(0);
				}
				// Strictly after: a file stamped exactly at the parsed midnight does not count.
				// One later file is enough to list the key.
				if (fileModifiedDate.after(lastModifiedDate)) {
					isModified = true;
					break;
				}
			}

			if (isModified) {
				list.add(_newDSKey(key, -1, null, null, null, null, null, null, null,null));
			}
		}

		return list;
	}

	/**
	 * Starting floor for the newest-file-time search in keys.
	 */
	private final static Date LONGAGO = new Date(0);
	
	public List<DSKeyInfo> keys() throws DataStoreException {
		// The keySet is a live view, so although the map may still be empty here, keys(Collection)
		// runs _init first and then iterates the filled map.
		return keys(storables.keySet());
	}

	public List<DSKeyInfo> keys(Collection<String> keys) throws DataStoreException {
		_init();
		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
		// A key with no entry in the map is skipped, so the result can be shorter than the input.
		for (String key : keys) {
			Date modDate = LONGAGO;
		
			List<Storable> storableList = storables.get(key);
			Map<String,String> vals=Collections.EMPTY_MAP;
			String sites=null;
			String mainxml=null;
			String elementFileIfAny=null;
			if (storableList != null) {
				for (Storable storable : storableList) {
					Path file = null;
					if (storable instanceof FileStorableImpl) {
						@SuppressWarnings("resource")
						FileStorableImpl s = (FileStorableImpl) storable;
						file = s.file;
					}
					if (null != file) {
						Date fileModifiedDate;
						try {
							fileModifiedDate = new Date(Files.getLastModifiedTime(file).toMillis());
						} catch (IOException e1) {
							fileModifiedDate=new Date(0);
						}
						// modDate ends as the newest modification time among the key's files.
						if (modDate.before(fileModifiedDate)) {
							modDate = fileModifiedDate;
						}
						String type = (String)storable.getProperties().get("_storable_type");
						if (goodString(type) && type.endsWith(".main.xml")) {
							 mainxml = file.toAbsolutePath().toUri().toString();
							 try {
								 // Only "Template-" keys also read the subtype tag, so only they
								 // can get a subtype in their natural name.
								 if(key.startsWith("Template-")){ 
									 vals = _getValsFromXml(Files.newInputStream(file), new String[] { "name","description","status", "subtype", "updateddate"},key);					 
								 }else{
									 vals = _getValsFromXml(Files.newInputStream(file), new String[] { "name","status","description","updateddate"},key);
								 	}
							 } catch (IOException e) {
									throw new RuntimeException("File not found: " + file,e);
							 }
							 sites = (String) storable.getProperties().get("sites");
						}
						else if (goodString(type) && type.startsWith("/ELEMENTS/")) {
							elementFileIfAny=type;
						}
					}
				}
				
				Date entryUpdateDate = null;
				if (vals.get("updateddate") != null ) {
					//here parse date from string.
					DateTimeZone serverZone = DateTimeZone.UTC;
	                // Joda parses the tag text as an ISO-8601 string, using UTC when it carries no
	                // zone; a malformed value throws IllegalArgumentException.
	                DateTime serverTime = new DateTime(vals.get("updateddate"), serverZone);
	                entryUpdateDate = serverTime.toDate();
				}
				
				String subtype =null;
				String statuscode = null;
				// The subtype key exists only when the tag was found; if the tag is present but
				// empty, the subtype becomes "Typeless".
				if (vals.containsKey("subtype")) {
					//added Typeless incase none
					subtype= vals.get("subtype");
					if (!goodString(subtype)) {
						subtype="Typeless";
					}
				}
				
				String name = vals.get("name");
				String keyName ;
				// Natural name examples: name "N", subtype "S" and status "X" give "N (S
				// status=X)"; name and status only give "N ( status=X )"; name only gives "N ( )";
				// no name gives "-".
				if (!goodString(name)) keyName = "-";
				else {
					String status=vals.get("status");
					if (goodString(status)) {
						statuscode=status;
						status = " status="+status;
					} else status="";
					
					if (goodString(subtype)) 			//template
						keyName=vals.get("name")+" ("+subtype + status+")";
					else  						//pagelet compound
						keyName=vals.get("name")+" ("+status+" )";
				}
					
				
				
				
				
				list.add(_newDSKey(key, -1, keyName, (elementFileIfAny != null ?elementFileIfAny: ""), vals.get("description"), modDate,sites,mainxml, statuscode, entryUpdateDate));
			}
		}
		
		
		
		
		
		return list;
	}

	
	/**
	 * Scans line by line and keeps the first value found for each prop, e.g. "<name>Foo</name>"
	 * gives "Foo". The stream is closed in every case.
	 */
	private static Map<String,String> _getValsFromXml(InputStream in, String[] props, String key) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			@SuppressWarnings("unchecked")
			List<String> lines = IOUtils.readLines(in, StandardCharsets.UTF_8.displayName());
			for (String line : lines) {
				for (String prop : props) {
					String lookFor=prop;
					// For "@TREETAB" keys the name comes from the title tag, and for "@ASSET_TYPE"
					// keys from the assettype tag; the map still stores it under "name".
					if (key.startsWith("@TREETAB") && "name".equals(prop)) {
						lookFor="title";
					}
					else if (key.startsWith("@ASSET_TYPE") && "name".equals(prop)) {
						lookFor="assettype";
					}
					if (!map.containsKey(prop)) {
						String begintag = "<"+lookFor+">";
						if (line.contains(begintag)) {
							int upTo = line.indexOf("</"+lookFor+">");
							// Without a closing tag on the same line, the value runs to the line
							// end minus its last character.
							upTo=upTo>0 ? upTo : line.length() -1;
							String val = line.substring(line.indexOf(begintag)+begintag.length(), upTo);
							map.put(prop, val);
							// Only one prop is taken from each line; the break moves on to the
							// next line.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Error while parsing input stream", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return map;
	}

	private DSKeyInfo _newDSKey(final String key, final int size, final String name,final String element, final String descr, final Date date, final String sitesIn, final String mainxml, final String statuscode, final Date entryUpdateDate) {
		final String sites = goodString(sitesIn) ? sitesIn : "<none>";
		return new DSKeyInfo() {
			public long getSize() {
				return size;
			}

			public String getName() {
				return key;
			}
			public String getNaturalName() {
				return name;
			}
	
			public Date getModifedDate() {
				return date;
			}
	
			public String getDescription() {
				return descr;
			}
			@Override
			public String getSites() {
				return sites;
			}

			@Override
			public String getElementFile() {
				return element;
			}

			@Override
			public String getMainFile() {
				return mainxml;
			}
			@Override
			public String getStatusCode() {
				return statuscode;
			}
			@Override
			public Date getEntryUpdatedDate() {
				return entryUpdateDate;
			}
		};
	}

	/**
	 * Refuses to run without a store id and metadata folder. It deletes each entry's files
	 * (including those in the JSP folder), empties storedir, and clears the map; initialized stays
	 * true, so nothing is reloaded afterwards.
	 */
	public void removeAll() throws DataStoreException {
		if (! goodString(storeid) || ! goodString(storedir)) throw new DataStoreException("Cannot empty datastore with id " + storeid + " and path " + storedir);
		_init();
		for (String key : storables.keySet()) {
			List<Storable> ret = storables.get(key);
			if (null != ret) {
				_deleteFilesFor(key, ret);
			}
		}
		
		Utilities.emptyFolder(storedir, true);
		storables.clear();
		
	
	
	}

	/**
	 * This is the only place ics is set, and getKey(ResourceId, IdMapKeeper) passes that value to
	 * the keeper, so setContext must come before key lookups.
	 */
	public void setContext(Context cred) {
		this.context = cred;
		try {
			this.ics = Util.getICS(context);
		} catch (DataException e) {
			throw new RuntimeException(e);
		}
	}

	public Context getContext() {
		return context;
	}

	public static void parseKey(String name, StringBuilder resTypeSB, StringBuilder typeSB, StringBuilder id) {
		if (name != null && name.trim().length() > 0) {
			String type = name.substring( 0, name.indexOf(TYPESEP));
			id.append(name.substring(name.indexOf(TYPESEP) + 1));
			ResourceType resType = ResourceType.ASSETDATA;
			if (type.startsWith("@")) {
				type = type.substring(1, type.length());
				resType = ResourceType.valueOf(type); 
			}
			typeSB.append(type);
			resTypeSB.append(resType.toString());
		}
	}
	/**
	 * Returns null for a null or blank key; otherwise it maps the uid part to a local id through
	 * IdMappingFacilitator.
	 */
	public static ResourceData getResourceId(ICS ics, String key) throws DataException {
		ResourceData resData=null;
		StringBuilder resTypeSB = new StringBuilder();
		StringBuilder type = new StringBuilder();
		StringBuilder id = new StringBuilder();
		parseKey(key, resTypeSB, type, id);
		if (resTypeSB.length() > 0) {
			ResourceType resType = ResourceType.valueOf(resTypeSB.toString());
			IdMappingFacilitator idMapper = new IdMappingFacilitator();
			Object localId = idMapper.getLocalIdForUid(Util.getContext(ics), id.toString(), resType, type.toString());
			resData = new ResourceDataImpl(localId,resType, null);
		}
		return resData;
	}
	
	public String getKey(ResourceId resource) {
		return getKey(resource, mapKeeper);
	}
	

	public String getKey(ResourceId resource, IdMapKeeper mapKeeper) {
		ResourceType restype = resource.getType();
		String key;
		
		// A DSKEY resource already holds its key text, and only its colons become hyphens.
		if (ResourceType.DSKEY.equals(restype)) {
			key = ((String) resource.getResourceId()).replaceAll(":",TYPESEP);
			
		} else {
			String restypeStr = null;
			if (ResourceType.ASSETDATA.equals(restype) || ResourceType.ASSET.equals(restype)) {
				AssetId aid = (AssetId) resource.getResourceId();
				restypeStr = aid.getType();
				// ASSETDATA is rewrapped as ASSET before the lookup, so both kinds give the same
				// uid and the key "<assettype>-<uid>". Other types give "@<TYPE>-<uid>", which
				// parseKey splits back apart.
				resource = new ResourceIdImpl(aid, ResourceType.ASSET);
			} else {
				restypeStr = '@' + resource.getType().toString();
			}
			
			String uid = null;
			try {
				uid =  mapKeeper.getUidFor(this.ics, resource).replaceAll(":",TYPESEP);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			key = restypeStr + TYPESEP + uid;
		}
			
		return key;
	}
	public void stream(DSKeyInfo dskey, boolean withDeps, OutputStream out) throws DataException {
		stream(Collections.singletonList(dskey), withDeps, out);
	}
		
	/**
	 * Zips relative-path entries for the keys; when no file is found, nothing at all is written to
	 * out.
	 */
	@SuppressWarnings("resource")
	public void stream(List<DSKeyInfo> dskey, boolean withDeps, OutputStream out) throws DataException {
	
		
		Map<String, Path> files = files(dskey, withDeps);
		try 
		{
			if (!files.isEmpty()) {
				Utilities.zip2(files, out);
			}
		}catch (Exception e) {
			throw new DataException(e);
		}
	}

	public boolean ingest(InputStream in) throws DataException {
		try {
			// Entries are unpacked under basedir, and the flag reset makes the next accessor
			// rescan the folders.
			Utilities.unzip2(basedir,in);
			initialized = false;
			return true;
		} catch (IOException e) {
			throw new DataException(e);
		}

	}

	public Map<String, Path> files(DSKeyInfo dskey, boolean withDeps) throws DataException {
		return files(Collections.singletonList(dskey),withDeps);
	}

	public Map<String, Path> files(List<DSKeyInfo> dskeys, boolean withDeps) throws DataException {
		Map<String, Path> map=new HashMap<String, Path>();
		List<DSKeyInfo> allDskeys;
		// With dependencies requested, the given keys are ignored and every key in the store is
		// collected.
		if (withDeps) {
			allDskeys = keys();
		}else {
			allDskeys = dskeys;
		}
		for (DSKeyInfo keyInfo : allDskeys) {
			files(keyInfo.getName(), map);
		}
		return map;
	}

	private void files(String key, Map<String, Path> map) throws DataException {
		Path dataStorePath = nioPath.get(basedir);
		for (Storable storable : get(key)) {
			if (storable instanceof FileStorableImpl) {
				@SuppressWarnings("resource")
				FileStorableImpl s = (FileStorableImpl)storable; 
				Path storablePath = s.file;
				// Map key is the path relative to basedir, and the value is the absolute file; the
				// same relative path from two keys keeps only the later one.
				map.put(toRelativePath(dataStorePath, storablePath), storablePath);
			}
		}
	}
	
	private String toRelativePath(Path dataStorePath, Path storablePath) {
		String relativePath = dataStorePath.relativize(storablePath).toString();
		return relativePath;
	}
	
	public boolean ingest(Map<String, InputStream> map) throws DataException {
		Path basePath = nioPath.get(basedir).toAbsolutePath().normalize();
		for (String key : map.keySet()) {
			// The map key is appended to basedir with no separator, so keys are expected to begin
			// with one, e.g. "/src/_metadata/x.main.xml"; an entry whose normalized path leaves
			// basedir is rejected.
			Path file = nioPath.get(basedir+key);
			if (!file.toAbsolutePath().normalize().startsWith(basePath)) {
				throw new DataException(new IOException("Entry " + key + " resolves outside of " + basedir));
			}
			if (Files.exists(file)) {
				try {
					// An existing file is removed first; a failed delete is ignored, and
					// newOutputStream then truncates the file anyway.
					Files.deleteIfExists(file);
				}catch (IOException e){
					
				}
			}
			try {
				Files.createDirectories(file.getParent());
			} catch (IOException e1) {
				throw new DataException(e1);
			}
			InputStream in = map.get(key);
			try {
				OutputStream out = Files.newOutputStream( file);
				IOUtils.copy(in, out);
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
				initialized = false;
			} catch (Exception e) {
				throw new DataException(e);
			}
		}
		return true;
	}

	/**
	 * Returns this same instance, so the "copy" shares its map and files with the original.
	 */
	public DataStore copy() {
		return this;
	}

	/**
	 * Storable backed by a file path. Each stream call opens a new stream that the caller must
	 * close, and size is 0 when there is no path or the file cannot be read.
	 */
	public static class FileStorableImpl implements Storable {
		private String type;
		private String encoding;
		private Path file;
		private Map<String, Object> props;

		public FileStorableImpl(Path file) {
			this.file = file;
			this.props = new HashMap<String, Object>();
		}

		public InputStream getInputStream() {
			InputStream ret = null;
			try {
				ret = Files.newInputStream(file );
				return ret;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public String getType() {
			return type;
		}

		public void setType(String t) {
			this.type = t;
		}
		
		public String getFormat() {
			return encoding;
		}
		
		public void setFormat(String enc) {
			this.encoding=enc;
		}
		
		public OutputStream getOutputStream() {
			OutputStream ret = null;
			try {
				ret = Files.newOutputStream(file);
				return ret;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public Map<String, Object> getProperties() {
			return props;
		}

		public int size() {
			try {
				return file!=null ? (int)Files.size(file) : 0;
			}catch (IOException ioe) {
				return 0;
			}
		}

		@Override
		public String toString() {
			return ""+file+ " type="+type+" encoding="+encoding+" size="+size();
		}
	}

	protected class DSWalker extends DirectoryWalker {
		private Map<String, List<Storable>> storables;

		/**
		 * The filter accepts directories, so the walk can descend into them, and only files ending
		 * in ".main.xml", so only main files reach handleFile.
		 */
		public DSWalker(Map<String, List<Storable>> storables) {
			super(FileFilterUtils.orFileFilter(
					                           FileFilterUtils.directoryFileFilter(),
					                           FileFilterUtils.suffixFileFilter(".main.xml")
					                          ),
					 -1
					);
			this.storables = storables;
		}

		public void bootstrapDS(String[] startDirectories) throws IOException {
			for (String dir : startDirectories ) {
				// The results list is discarded; handleFile records what it parses directly in the
				// storables map.
				List results = new ArrayList(); 
				walk(nioPath.get(dir), results);
			}
		}
		
		
		/**
		 * Parses the layout written by StorableConverter: main content, BEGIN marker, dependency
		 * text, separator, properties text, END marker. Any failure, such as a missing marker
		 * giving an ArrayIndexOutOfBoundsException, is logged and the file is skipped, so one bad
		 * file does not stop the walk.
		 */
		protected void handleFile(Path file, int depth, Collection results) {
			InputStream in=null;
			try {
				List<Storable> list = new ArrayList<Storable>();
				 in = Files.newInputStream(file);
				String wholeShabang = IOUtils.toString(in);
				IOUtils.closeQuietly(in);
				String [] allParts = wholeShabang.split(BEGINEXTRASTUFF);
				String extraPartsPart =allParts[1].split(ENDEXTRASTUFF)[0];
				String[] extraParts = extraPartsPart.split(EXTRASTUFFSEP);
				String depsPart = extraParts[0];
				String propsPart = extraParts[1];
				
				propsPart=propsPart.replaceAll(DOUBLEHYPHEN, "--");
				
				Properties props = new Properties();
				ByteArrayInputStream bais = new ByteArrayInputStream(propsPart.getBytes("UTF-8"));
				props.load(bais);
				
				List<String> storablemeta = new ArrayList<String>();
				int i=0;
				// Reads storable0, storable1 and so on until the first missing or empty entry, so
				// a gap in the numbering ends the list.
				while (true) {
					String  p = (String)props.remove(STORABLEPROP+i);
					if (! goodString(p))break;
					
					storablemeta.add(p);
					i++;
				}
				
				String type=(String)props.get("type");
				String key = (String)props.get("key");
				
				for (String val : storablemeta) {
					// Each entry is "path|format|params"; the params part is optional and is
					// parsed into the storable's properties.
					String[] vals = val.split("\\|");
					@SuppressWarnings("resource")
					FileStorableImpl storable = new FileStorableImpl(resolveFilePath(vals[0]));
					storable.setType(type);
					storable.setFormat(vals[1]);
					Map<String, Object> storableProps = new HashMap<String, Object>();
					if (vals.length > 2) {
						Utilities.getParams(vals[2], storableProps, true);
						storable.getProperties().putAll(storableProps);
					}
					String sites =props.getProperty("sites");
					// Listed storables get null here when the file has no sites property, while
					// the main storable below gets "".
					storable.getProperties().put("sites", sites);
					
					list.add(storable);
					
				}
				
				 FileStorableImpl mainStorable = new FileStorableImpl(file); 
				 mainStorable.setType(type);
				 mainStorable.setFormat("UTF-8");
				 // The main storable's type is its file name, e.g. "Foo.main.xml", which is what
				 // isMain and _getMainToken look for.
				 String mainStorableType = mainStorable.file.getFileName().toString();
				 mainStorable.getProperties().put("_storable_type",mainStorableType);
				 // an entry without sites was written without the property
				 String sites = props.getProperty("sites", "");
				 mainStorable.getProperties().put("sites", sites);
				 
				 Object hashval = props.get("@hashval");
				 if (hashval != null) {
						
						mainStorable.getProperties().put("@hashval",String.valueOf(hashval));
					}
				 Object typename = props.get("assettype");
				 if (typename != null) {
						mainStorable.getProperties().put("assettype",String.valueOf(typename));
					}

				 list.add(mainStorable);
				
				// A deps storable is rebuilt in memory only when the dependency text is not blank;
				// it has no file of its own.
				if (goodString(depsPart) && depsPart.trim().length()>0) {
					Storable depsStorable = new StorableImpl();
					depsStorable.setType(type);
					depsStorable.setFormat("UTF-8");
					depsStorable.getProperties().put("_storable_type","deps");
					depsStorable.getProperties().put("sites",sites);
					OutputStream outDeps = depsStorable.getOutputStream();
					bais = new ByteArrayInputStream(depsPart.getBytes("UTF-8"));
					IOUtils.copy(bais, outDeps);
					IOUtils.closeQuietly(outDeps);
					list.add(depsStorable);
				}
				
				storables.put(key, list);

			} catch (Exception e) {
				log.error("Error parsing resource "+file + ". Skipping.");
			}finally {
				IOUtils.closeQuietly(in);
			}
		}
}

	private static class StorableConverter {

		/**
		 * Splits the input into the main storable, a deps storable and other storables, records a
		 * storableN line for each non-deps storable, and rewrites the main content with the
		 * metadata block appended.
		 */
		public static List<Storable> convertInputs(FSDataStore ds, String key, List<Storable> list, String mainToken){

			
			List<Storable> finalizedStorableList = new ArrayList<Storable>();
			Properties props = new Properties();
			Date updateddate = new Date();
			Storable mainStorable = null;
			String depsStr="";
			int i=0;
			try {
				for (Storable s : list)  {
					String sType = (String)s.getProperties().get("_storable_type");
					if (sType != null && sType.endsWith(".main.xml")) {					
						mainStorable = s;
						String sites = (String)s.getProperties().get("sites");
						if (goodString(sites)) {
							props.setProperty("sites", sites);
						}						
						
						String hashval = (String)s.getProperties().get("@hashval");
						if (goodString(hashval)) {
							props.setProperty("@hashval", hashval);
						}
						String name = (String)s.getProperties().get("assettype");
						if (goodString(name)) {
							props.setProperty("assettype", name);
						}
						// A "_updateddate" on the main storable replaces the default of now; a
						// later one on another storable overrides it again at 958.
						Date tempdate = (Date)s.getProperties().get("_updateddate");
						updateddate = (tempdate == null ? updateddate : tempdate);
					
					}else if ("deps".equals(sType)) {
						InputStream din = s.getInputStream();
						depsStr = IOUtils.toString(din);
						IOUtils.closeQuietly(din);
						finalizedStorableList.add(s);
						
					}else {
						finalizedStorableList.add(s);
					}
				}
				
				for (Storable  s : finalizedStorableList) {
					
					if (!"deps".equals((String)s.getProperties().get("_storable_type"))) {
		
						Map<String, Object> propsCopy = new HashMap<String, Object>(s.getProperties());
						// The recorded file name comes from the same calculation
						// converttoFSStorables uses, so the listed paths match the files it
						// writes.
						String filename = FSDataStore.calculateFilenameForStorable(key, s, mainToken);
						if (goodString((String)propsCopy.get("sites"))) {
						}
						
						if (propsCopy.get("_updateddate") != null) {
							updateddate = (Date)propsCopy.remove("_updateddate");
						}
						
						
						// Example line: "Foo.jsp|UTF-8|<params>", read back at 844 by splitting on
						// "|".
						String storablemeta = filename+"|"+s.getFormat()+"|"+ Utilities.stringFromValList(propsCopy,true);
						props.setProperty(STORABLEPROP+i, storablemeta);
						i++;
						}
						
					}
				
				
				
				 props.put("type", mainStorable.getType());
				 props.put("key", key);
				 	
				
				 InputStream in = mainStorable.getInputStream();
				 String mainStr = IOUtils.toString(in);
				 IOUtils.closeQuietly(in);
				 StringBuffer sb = new StringBuffer(mainStr);
				 sb.append("\n" + BEGINEXTRASTUFF+"\n");
				 sb.append(depsStr);
				 sb.append("\n" + EXTRASTUFFSEP+"\n");
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 props.store(baos, "");
				 baos.close();				 
				 String propsStr = baos.toString();
				 
				 final String lineSeparator = AccessController.doPrivileged(new PrivilegedAction<String>() {
				        public String run() {
				            return System.getProperty("line.separator");
				        }
				    });
				 
				 // Removes the first comment line with text after "#", which is the timestamp line
				 // written by Properties.store, so the write time is not saved in the block.
				 propsStr = propsStr.replaceFirst("(#.+"+lineSeparator+")", "");
				 // Hyphen pairs are masked because the properties now sit inside an XML comment;
				 // handleFile restores them.
				 propsStr=propsStr.replaceAll("--",DOUBLEHYPHEN);
				 sb.append(propsStr);
				 sb.append("\n" + ENDEXTRASTUFF+"\n");
				 
				 // The rewritten main content goes into a new in-memory storable with the same
				 // properties and is added last, so it is written after the other files.
				 Storable mainStorable2 = new StorableImpl();
				 mainStorable2.setFormat(mainStorable.getFormat());
				 mainStorable2.setType(mainStorable.getType());
				 mainStorable2.getProperties().putAll(mainStorable.getProperties());
				 
				 OutputStream outMain = mainStorable2.getOutputStream();
				 IOUtils.write(sb, outMain);
				 IOUtils.closeQuietly(outMain);
						 
				 
				 finalizedStorableList.add(mainStorable2);
			} catch (IOException e) {
				throw new RuntimeException("Error processing storables for "+key,e);
			} 
		
			return converttoFSStorables(ds, key, mainToken, finalizedStorableList, updateddate);
			
		}
		
	}
	
	
	
	/**
	 * Writes each non-deps storable to its resolved path and returns file-backed copies with the
	 * same type, format and properties. Deps storables stay in memory unchanged.
	 */
	public static List<Storable> converttoFSStorables(FSDataStore ds, String key, String mainToken, 
			List<Storable> storables, Date updateddate) {
		List<Storable> list = new ArrayList<Storable>();
		for (Storable storable : storables) {
			if ("deps".equals(storable.getProperties().get("_storable_type"))) { 
				list.add(storable);
				continue;
			}
			String filename = calculateFilenameForStorable(key, storable, mainToken);
			Path f = ds.resolveFilePath(filename);
			FileStorableImpl fileStorable = new FileStorableImpl(f);
			Utilities.ensureFolder(f.getParent());
			OutputStream fos = null;
			InputStream is = null;
			try {
				Files.deleteIfExists(f);
				fos = Files.newOutputStream(f);				
				is = storable.getInputStream();
				String enc = storable.getFormat();
				if (goodString(enc)) {
					// With a format set, the input is decoded with the platform default charset
					// and re-encoded in that format; with none, bytes are copied as they are.
					IOUtils.copy(new InputStreamReader(is), fos, enc);
				} else {
					IOUtils.copy(is, fos);
				}
				fileStorable.setFormat(enc);
				fileStorable.setType(storable.getType());
				fileStorable.getProperties().putAll(storable.getProperties());
				list.add(fileStorable);
				if (fos != null)
					IOUtils.closeQuietly(fos);
				if (is != null)
					IOUtils.closeQuietly(is);
				//update Time
				FileTime ft = FileTime.fromMillis(updateddate.getTime());
				Files.setLastModifiedTime(f, ft);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}finally {
				if (fos != null)
					IOUtils.closeQuietly(fos);
				if (is != null)
					IOUtils.closeQuietly(is);
			}
		}
		return list;
	}
		
	/**
	 * Examples for a main token "Foo": type ".jsp" or "jsp" becomes "Foo.jsp", while
	 * "Foo.main.xml" and "_blob_prop" storables keep their type. Asset key "Page-123" then gives
	 * "<encoded ASSET>/Page/<hash dirs>Foo.jsp". An "@" key gives "<type>/<name>(<id>)<ext>", or
	 * "<type>/<id><ext>" when the content has no name tag. Colons become hyphens.
	 */
	protected static String calculateFilenameForStorable(String key, Storable s, String mainToken) {
			
		String ext = (String) s.getProperties().get("_storable_type");	
		String type =  s.getType();
		String retval = null;
		if (null == ext)
			ext = "";
		if (null == type)
			type = "";
		if (null == mainToken)
			mainToken = "";
		
		// A main storable carrying a "file" Path uses its real absolute path, which starts with
		// "/" and is therefore used as-is below.
		if (isMain(s)) {
			Path file = (Path) s.getProperties().get("file");
			if (null != file) {
				try {
					ext = file.toRealPath().toString();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		try {
			if (ext.startsWith(DIRECTORY_SEP)) {
				retval  = ext;
			}
			else {
				if (!ext.endsWith(".main.xml") 
						&& !Utilities.goodString((String)s.getProperties().get("_blob_prop")) 
						&& Utilities.goodString(mainToken))
					ext = mainToken + (Utilities.goodString(ext) && ext.startsWith(".") ? "" : ".") + ext;
				ext = Utilities.handleOSCharacters(ext);
				
				int sepIndx = key.indexOf(TYPESEP);
				String typeStr = key.substring( 0, sepIndx);
				String idStr = key.substring(sepIndx + 1);
				
				if (!typeStr.startsWith("@")){
					retval  = URLEncoder.encode(ResourceType.ASSET.toString(), "UTF-8")+DIRECTORY_SEP+
						 URLEncoder.encode(typeStr, "UTF-8")+DIRECTORY_SEP+
						 _getHashDirs(idStr)+
						 ""+ext;
				}else{
						
					retval  = URLEncoder.encode(type, "UTF-8")+DIRECTORY_SEP;
					String name = (String) _getValsFromXml(s.getInputStream(), new String[] { "name"},key).get("name");
					if (goodString(name)) 
						retval += URLEncoder.encode(name, "UTF-8")+"("+idStr+")"+ext;
					else retval += idStr+ext;
					
					
				}
				
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return retval.replaceAll(":",TYPESEP);
	}

	/*
	 * Two folder levels derived from the hash of the id.
	 */
	protected static String _getHashDirs(String id) {
		// Both parts use the hash shifted right 7 bits and masked with 79, so each is between 0
		// and 79; the first uses 16 more bits of shift. For "a" (hash 97), 97>>7 is 0, giving
		// "0/0/"; a hash of 640 gives 5, so "0/5/".
		int hashcode =  id.hashCode();
		int first = (hashcode >> 7)>>16 & 79;
		int second = (hashcode >> 7) & 79;	
		
		String hashdoirs = ""+first+"/"+second+"/";
		return hashdoirs;
		
	}
	
	protected static boolean isMain(Storable s) {
		String type = (String)s.getProperties().get("_storable_type");
		return goodString(type) && type.endsWith(".main.xml");
	}
	
	

	/**
	 * Newest modification time among file-backed storables; unreadable files count as 0, and null
	 * is returned when nothing is greater than 0.
	 */
	public Date getLastModDateFor(List<Storable> storables) {
		long modtime = 0;
		for (Storable storable : storables) {
			if (storable instanceof FileStorableImpl) {
				@SuppressWarnings("resource")
				FileStorableImpl s = (FileStorableImpl)storable;
				Path file = s.file;
				long fileModifiedDate=0;
				try {
					fileModifiedDate = Files.getLastModifiedTime(file).toMillis();
				} catch (IOException e) {
				}
				if (modtime < fileModifiedDate) {
					modtime = fileModifiedDate;
				}
			}
		}
		return (modtime > 0 ? new Date(modtime) : null);
	}
	
	
}
