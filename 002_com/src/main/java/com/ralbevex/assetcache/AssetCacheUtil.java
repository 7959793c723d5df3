/*
 * Keeps process-wide caches of assets and hands out copies, so that callers never share the cached
 * instance. Building an instance runs a one-time static setup. That setup starts the asset cache
 * with an invalidation memory, reads the catalog ACLs from SystemInfo to derive per-type access
 * lists, and gets the web-reference cache. put copies an asset and stores it under a
 * type:id:loadtype[:version] key, and get checks the session ACL for restricted types before
 * copying the cached object back out. Copies are made by serializing into a buffer that moves from
 * memory to a temp file past 10 MB, and removeByDeps invalidates both caches with one dependency
 * list.
 */
package com.ralbevex.assetcache;

import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.WebRefCache;
import com.ralbevex.cache.ehcache.WebRefCacheProvider;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetCacheUtil {

	/** Used to cache individual assets */
	private static AssetCache cache = null;
	
	/** Used to cache asset web-referenceable content */
	private static WebRefCache webRefCache = null; 
	
	/** Has the asset cache been initialized or not */
	private static volatile boolean assetCacheInitialized = false;
	
	/**
	 * Per-instance context: supplies the session ACL for privilege checks and is passed to copy to
	 * create the new asset.
	 */
	private ICS ics = null;
	
	private static final Log log_asset = LogFactory.getLog("oracle.wcsites.xcelerate.asset");
	
	/** A map of the access ACLs for different asset types - such as the CSElement/Template tables. 
	 * The current assumption is that if a certain user has the particular ACL role defined for the asset type, 
	 * they have the necessary permissions to access all assets of that type.
	 */
	private static Map<String, List<String>> assetAccessAcls = new HashMap<String, List<String>>();
	
	/**
	 * This list defines the asset types that will be checked against the assetAccessAcls cache for permission before fulfilling a read request
	 * This means that users will not be able to read CSElement/Template/SiteEntry assets unless they have the global access roles defined
	 */
	private static List<String> assetTypesRequireAclsCheck = Arrays.asList("Template", "CSElement", "SiteEntry");

	public AssetCacheUtil(ICS ics) {
		this.ics = ics;
		// Every construction calls the setup; only the first call does work, and later calls
		// return after the flag check.
		_initOneTime(ics);
		
	}
	
	/**
	 * Synchronized on the class so two first constructors cannot both start the cache; the flag is
	 * set last, so if any step throws, the next constructor runs the whole setup again.
	 */
	private static synchronized void _initOneTime(ICS ics){
		if (!assetCacheInitialized){
			// Initialize the asset cache
			cache = AssetCacheProvider.getCache();
			EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
			cache.start(invalidationMemory,null);
			
			// Initialize array of asset type ACLs that will be used to check permission before returning cached web-data
			_populateAssetAcls(ics);
			
			// Initialize the web-ref cache
			webRefCache = WebRefCacheProvider.getCache(); 
			
			assetCacheInitialized=true;
		}
	}
	
    /**
     * Delegates to the asset cache; put and get make the same check themselves before touching it.
     */
    public boolean isAvailable(String assettype) {
    	return cache.isAvailable(assettype);
    }
	private static synchronized void _populateAssetAcls(ICS ics) {
		PreparedStmt stmt = new PreparedStmt("SELECT tblname, acl from SystemInfo where tblname in ('ElementCatalog', 'SiteCatalog')", Arrays.asList("SystemInfo"));
		IList result = ics.SQL(stmt, null, true); // run the SQL Select to figure out what ACLs can access the security tables		
		if (null!=result && result.hasData()){
			// Get the ACLs for ElementCatalog and SiteCatalog and store them in a map
			// In addition, generate the template ACLs cache from this information.
			List<String> templateAcls = new ArrayList<String>();
			List<String> tempHolder = new ArrayList<String>(); 
			// IList rows are 1-based, so the loop runs from 1 to numRows inclusive.
			for (int i=1; i<=result.numRows(); i++){
				result.moveTo(i);
				try {
					// Any row whose tblname is not ElementCatalog is taken as SiteCatalog, because
					// the query returns only those two tables; splitting 'a, b' yields 'a' and '
					// b'.
					if ("ElementCatalog".equals(result.getValue("tblname"))){
						assetAccessAcls.put("CSElement", Arrays.asList(result.getValue("acl").split(",")));
					}
					else {
						assetAccessAcls.put("SiteEntry", Arrays.asList(result.getValue("acl").split(",")));
					}
				} catch (NoSuchFieldException e) {
					// ignored
				}
			}
			
			// Basically we execute this in SQL:
			// select acl from SystemInfo where tblname in ('ElementCatalog') minus select acl from SystemInfo where tblname in ('SiteCatalog')
			// which returns a list of ACLs that can access templates but NOT SiteEntries in SystemInfo table
			templateAcls.addAll(assetAccessAcls.get("CSElement")); // add elementcatalog acls to template acls.
			tempHolder.addAll(templateAcls); // create a copy of template acls
			tempHolder.removeAll(assetAccessAcls.get("SiteEntry")); // remove any acls that are part of SiteCatalog
			// Example: CSElement ACLs [A, B, C] and SiteEntry ACLs [A, C] give tempHolder [B], and
			// removing that from templateAcls leaves [A, C], the ACLs found in both lists.
			templateAcls.removeAll(tempHolder); // templateAcls now only contains templates acls that aren't SiteCatalog acls
			assetAccessAcls.put("Template", templateAcls);
		}
	}	

	/**
	 * Nothing is stored for a null asset, an asset without an object id, load type 1, or a type
	 * the cache does not handle; storing a copy keeps the cached entry separate from the caller's
	 * object.
	 */
	public void put(IAsset asset, int loadtype, Integer iObjectVersion) {
		if (null != asset && asset.GetObjectId()!=null && 
				1 !=loadtype &&			
				cache.isAvailable(asset.getAssetType(null).getStorageName())
				){
			IAsset iAsset = copy(ics, asset, loadtype);
			if (null != iAsset){
				if (iAsset instanceof ComplexAsset){
					((ComplexAsset)iAsset).deInitialize();
				}
				// The key uses the storage name of the asset type, so get hits this entry only
				// when its AssetId type is that storage name; if copying failed, nothing is
				// stored.
				cache.put(getKey(new AssetIdImpl(asset.getAssetType(null).getStorageName(), asset.GetObjectId()), loadtype, iObjectVersion), iAsset);
			}
		}
	}	

	
	/**
	 * Returns null on a miss, for load type 1, for uncached types, or when the session lacks a
	 * required ACL; a hit is copied again, so callers may change the result without touching the
	 * cached object.
	 */
	public IAsset get(AssetId id, int loadtype, Integer iObjectVersion)
	{
		IAsset asset = null;
		
		// Load type 1 is never served from the cache.
		if (null != id && 1 !=loadtype && 
				cache.isAvailable(id.getType())
				){
			// A denied request returns null just like a miss, so callers cannot tell the two
			// apart.
			if (!_checkPrivilege(id)){
				return null;
			}
			long startTime = System.currentTimeMillis();
			asset = (IAsset)cache.get( getKey(id, loadtype, iObjectVersion));
			long endTime = System.currentTimeMillis();
			log_asset.debug("Time taken to get from cache for asset id: "+ id.getId()
								+ "is :"+ (endTime-startTime));
		}
		return (null==asset)? null : copy(ics, asset, loadtype);
	}
	
	/**
	 * Types other than Template, CSElement and SiteEntry always pass. For those three, the
	 * currentACL session variable is split on commas, and access is granted if any entry equals
	 * one in the type's list, compared exactly. Example: session 'X,Y' against [Y, Z] passes. A
	 * missing session ACL denies access.
	 */
	private boolean _checkPrivilege(AssetId id){
		
		if (!assetTypesRequireAclsCheck.contains(id.getType())){
			return true;
		}
		
		// if not, get the access level for this type of asset
		String acl = (String)ics.GetSSVar("currentACL");		
		if (null == acl){
			return false;
		}
		List<String> acls = Arrays.asList(acl.split(","));
		List<String> requiredAcls = assetAccessAcls.get(id.getType());
		for (String temp:requiredAcls){
			if (acls.contains(temp)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Records the invalidation with the current time in a new invalidation memory, applies it to
	 * the asset cache, then passes the raw dependency list to the web-reference cache.
	 */
	public void removeByDeps(List<String> deps)
	{
		long startTime = System.currentTimeMillis();
		InvalidationData data = new InvalidationData(deps, System.currentTimeMillis());
		EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
		invalidationMemory.addInvalidations(data);
		cache.invalidateDependencies(data);
		
		//Get a handle to the WebRefCache and invalidate using the same deps
		webRefCache.invalidateDependencies(deps);
		long endTime = System.currentTimeMillis();
		log_asset.debug("Time taken to remove by Deps: " + (endTime - startTime));
	}
	
	/**
	 * Example: type Page, id 123, load type 2 and version 5 give 'Page:123:2:5'; a null version
	 * gives 'Page:123:2', so versioned and unversioned entries never share a key.
	 */
	public String getKey(AssetId id, int loadtype, Integer iObjectVersion)
	{
		String ret=id.getType()+":"+id.getId()+":"+loadtype;
		if (null != iObjectVersion){
			ret += ":" + iObjectVersion;
		}
		return ret;
	}

	/**
	 * Deep-copies by writing the asset with writeBinaryObject into a SpilloverBuffer and reading
	 * it into a newly created asset of the same storage type and id. The object stream is flushed
	 * before the input stream is taken, so its buffered bytes reach the buffer first. Any failure
	 * is logged and yields null, which put and get treat as nothing to store or return.
	 */
	private IAsset copy(ICS ics, IAsset orig, int loadtype) {
		SpilloverBuffer stream = new SpilloverBuffer();
		ObjectOutputStream os = null; 
		try {
			long startTime = System.currentTimeMillis();
			os = new ObjectOutputStream(stream);
			orig.writeBinaryObject(os, true);
			IAsset ret = Asset.CreateIAsset(ics, orig.getAssetType(ics).getStorageName(), orig.GetObjectId());
			os.flush();
			ret.readBinaryObject(new ObjectInputStream(stream.getInputStream()), true);
	        long endTime = System.currentTimeMillis();
			log_asset.debug("Time taken to copy asset type "+orig.getAssetType(ics)+" with id:"+orig.GetObjectId()
							+ "is :"+ (endTime-startTime));
			return ret;
		} catch (IOException e){
			log_asset.warn("Error met serializing/deserializing asset "+orig.getAssetType(ics).getStorageName() + orig.GetObjectId() + " for copying purpose in AssetCache, " + e);
			return null;
		} catch (Exception e){
			log_asset.warn("Error met serializing/deserializing asset "+orig.getAssetType(ics).getStorageName() + orig.GetObjectId() + " for copying purpose in AssetCache, " + e);
			return null;
		} finally{
			// Closing the buffer also closes a spill file's output stream; the temp file itself is
			// deleted only when the buffer is finalized.
			try {
				if (null != os){
					os.flush();
					os.close();
				} 
				if (null != stream){
					stream.close();
				}
				os=null;
			} catch (IOException e2){
				log_asset.warn("Error met close output stream in AssetCacheUtil, " + e2);
				os=null;
			}
		}
	}
	
	/**
	 * Collects bytes in memory until more than MAX_INMEMORY_SIZE have been written, then moves
	 * them to a temporary file and keeps writing there. Only the single-byte write is overridden,
	 * so the inherited array writes pass through it byte by byte and every byte is counted.
	 */
	private static class SpilloverBuffer extends OutputStream {
		private Path path;
		private ByteArrayOutputStream baos;
		private OutputStream ostream;
		private boolean isSecondary;
		private int count;
		
		// if total size is more than this, in-memory storage will be converted to secondary storage
		private static final int MAX_INMEMORY_SIZE = 10 * 1024 * 1024; 

		public SpilloverBuffer() {
			ostream = baos = new ByteArrayOutputStream();
			isSecondary = false;
		}

		@Override
		public void write(int b) throws IOException {
			count++;

			if (!isSecondary) {
				// Example: with the limit of 10,485,760 bytes, byte 10,485,761 triggers the move
				// and is then written to the file.
				if (count > MAX_INMEMORY_SIZE) {
					_doSpillover();
				}
			}
			ostream.write(b);
		}

		public int size() {
			return count;
		}

		@Override
		public void close() throws IOException {
			if (null != ostream) {
				ostream.close();
			}
			ostream = null;
		}

		OutputStream getOutputStream() {
			return this;
		}

		/**
		 * Gives a stream over the file once spilled, otherwise over a snapshot of the in-memory
		 * bytes; if the file cannot be opened, it logs and returns null.
		 */
		InputStream getInputStream() {
			InputStream istream = null;
			if (isSecondary) {
				try {
					istream = new BufferedInputStream(Files.newInputStream(path));
				} catch (IOException e) {
					log_asset.error(
							"Cannot create storable input stream because the file "
									+ path.toAbsolutePath().toUri().toString() + " cannot be opened ", e);
				}
			} else {
				istream = new ByteArrayInputStream(baos.toByteArray());
			}
			return istream;
		}

		/**
		 * Copies the current memory contents into the new file stream and switches ostream to it;
		 * on IOException isSecondary stays false, so the next write tries the spill again.
		 */
		private void _doSpillover() {
			try {
				path = Utilities.createTempFile(true);
				Files.setAttribute(path, "", true);
				OutputStream ostreamNew = new BufferedOutputStream(Files.newOutputStream(path));
				byte[] bufArray = baos.toByteArray(); // don't want to close
														// bas if possible as it
														// makes it
														// unavailable
				ostreamNew.write(bufArray, 0, bufArray.length);
				isSecondary = true;
				ostream = ostreamNew;
				// baos is dropped only after the switch, so getInputStream reads from the file
				// from then on.
				baos.reset();
				baos = null;
			} catch (IOException e) {
				log_asset.error("Cannot create storable output stream to file "
						+ path.toAbsolutePath().toUri().toString(), e);
			}
		}

		@Override
		public void finalize() throws Throwable {
			super.finalize();
			if (null != path) {
				Files.deleteIfExists(path);
				path = null;
			}
		}
	}

}
