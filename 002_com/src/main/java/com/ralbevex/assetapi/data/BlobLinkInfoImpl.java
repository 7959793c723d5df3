/*
 * Holds the settings for a link to a blob. The blob is named either by asset and field name or by
 * a raw table, key, where clause and column, and URL options such as scheme, authority, fragment,
 * assembler and the session flag sit alongside. Callers fill it through chained setters that each
 * store one value and return this, then read it back through the LegacyBlobLinkInfo getters. The
 * copy constructor seeds a new instance from any BlobLinkInfo, and takes the legacy-only settings
 * too when the source implements LegacyBlobLinkInfo.
 */
package com.ralbevex.assetapi.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to help build, and map, a LinkInfo struct for
 * URL or Blob links.
 *
 */
public class BlobLinkInfoImpl implements LegacyBlobLinkInfo<BlobLinkInfoImpl> {

	/**
	 * Own map, filled by copying entries in the copy constructor and merged into by
	 * parameters(Map). getParameters hands out this same map, so callers' edits change the link.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();
	private String webroot;
	private String MIMEType;
	private String blobTable;
	private String blobKey;
	private String blobWhere;
	private String blobCol;
	private AssetId asset;
	private String field;
	private boolean addSession = false;
	private String assembler;
	private String satellite;
	private String fragment;
	private String containerType;
	private String scheme;
	private String authority;
	/**
	 * Stored by reference from forParent or from the copied source, so later changes to that list
	 * show through getParent.
	 */
	private List<AssetId> parents;
	private boolean useBlobCache;
	private String csBlobid;
	private boolean noTableSet = true;
	private boolean optimized;
	
	public BlobLinkInfoImpl() {
		
	}

	public BlobLinkInfoImpl(BlobLinkInfo blobLinkInfo) {
		parameters.putAll(blobLinkInfo.getParameters());
		this.webroot = blobLinkInfo.getWebroot();
		this.MIMEType = blobLinkInfo.getMIMEType();
		this.asset = blobLinkInfo.getAsset();
		this.field = blobLinkInfo.getFieldName();
		
		// A plain BlobLinkInfo only offers parameters, webroot, MIME type, asset and field. The
		// table, URL and cache settings therefore stay at their defaults, null or false, unless
		// the source is a legacy one.
		if (blobLinkInfo instanceof LegacyBlobLinkInfo) {
			LegacyBlobLinkInfo legacyBlobLinkInfo = (LegacyBlobLinkInfo) blobLinkInfo;
			this.blobTable = legacyBlobLinkInfo.getBlobTable();
			this.blobKey = legacyBlobLinkInfo.getBlobKey();
			this.blobWhere = legacyBlobLinkInfo.getBlobWhere();
			this.blobCol = legacyBlobLinkInfo.getBlobColumnName();
			this.addSession = legacyBlobLinkInfo.getSession();
			this.assembler = legacyBlobLinkInfo.getAssembler();
			this.satellite = legacyBlobLinkInfo.getSatelliteContext();
			this.fragment = legacyBlobLinkInfo.getFragment();
			this.containerType = legacyBlobLinkInfo.getContainerType();
			this.scheme = legacyBlobLinkInfo.getScheme();
			this.authority = legacyBlobLinkInfo.getAuthority();
			this.parents = legacyBlobLinkInfo.getParent();
			this.useBlobCache = legacyBlobLinkInfo.getBlobCache();
			this.csBlobid = legacyBlobLinkInfo.getcsBlobid();
			this.optimized = legacyBlobLinkInfo.getOptimize();
		}
	}
	
	// BlobLinkInfo fluent build methods
	public BlobLinkInfoImpl forBlobTable(String blobTable, String blobKey, String blobWhere, String blobCol) {
		// Sets all four table settings together. A null argument clears the matching field rather
		// than keeping an old value.
		this.blobTable = blobTable;
		this.blobKey = blobKey;
		this.blobWhere = blobWhere;
		this.blobCol = blobCol;
		this.noTableSet = false;
		return this;
	}

	public BlobLinkInfoImpl forAssetField(AssetId asset, String field) {
		this.asset = asset;
		this.field = field;
		return this;
	}

	public BlobLinkInfoImpl useMIMEType(String MIMEType) {
		this.MIMEType = MIMEType;
		return this;
	}

	public BlobLinkInfoImpl useBlobCache(boolean blobCache) {
		useBlobCache = blobCache;
		return this;
	}

	/**
	 * Merges rather than replaces. Keys already set stay unless parms has the same key, in which
	 * case parms wins, and a null map is ignored. For example, {a=1} merged with {a=2,b=3} leaves
	 * {a=2,b=3}. The raw Map type means non-String entries are not caught at compile time.
	 */
	public BlobLinkInfoImpl parameters(Map parms) {
		if (null != parms) {
			parameters.putAll(parms);
		}
		return this;
	}

	public BlobLinkInfoImpl addSession(boolean addSession) {
		this.addSession = addSession;
		return this;
	}

	public BlobLinkInfoImpl useAssembler(String assembler) {
		this.assembler = assembler;
		return this;
	}

	public BlobLinkInfoImpl forSatelliteContext(String satellite) {
		this.satellite = satellite;
		return this;
	}

	/**
	 * The raw List is kept as given and is not checked, so getParent returns whatever element
	 * types were passed.
	 */
	public BlobLinkInfoImpl forParent(final List parent) {
		this.parents = parent;
		return this;
	}

	public BlobLinkInfoImpl useWebroot(String webroot) {
		this.webroot = webroot;
		return this;
	}

	@Override
	public String getBlobTable() {
		return blobTable;
	}

	@Override
	public String getBlobKey() {
		return blobKey;
	}

	@Override
	public String getBlobWhere() {
		return blobWhere;
	}

	@Override
	public String getBlobColumnName() {
		return blobCol;
	}

	@Override
	public AssetId getAsset() {
		return asset;
	}

	@Override
	public String getFieldName() {
		return field;
	}

	public BlobLinkInfoImpl forFragment(String fragment) {
		this.fragment = fragment;
		return this;
	}

	public BlobLinkInfoImpl forContainerType(String containerType) {
		this.containerType = containerType;
		return this;
	}

	public BlobLinkInfoImpl forScheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public BlobLinkInfoImpl forAuthority(String authority) {
		this.authority = authority;
		return this;
	}

	public BlobLinkInfoImpl useCsBlobid(String csBlobid) {
		this.csBlobid = csBlobid;
		return this;
	}

	public BlobLinkInfoImpl optimize(boolean optimize) {
		this.optimized = optimize;
		return this;
	}

	@Override
	public Map<String, String> getParameters() {
		return this.parameters;
	}

	@Override
	public String getMIMEType() {
		return this.MIMEType;
	}

	@Override
	public boolean getBlobCache() {
		return this.useBlobCache;
	}

	@Override
	public boolean getSession() {
		return this.addSession;
	}

	@Override
	public String getSatelliteContext() {
		return this.satellite;
	}

	@Override
	public List<AssetId> getParent() {
		return this.parents;
	}

	@Override
	public String getWebroot() {
		return this.webroot;
	}

	public String getFragment() {
		return this.fragment;
	}

	public String getContainerType() {
		return this.containerType;
	}

	public String getScheme() {
		return this.scheme;
	}

	public String getAuthority() {
		return this.authority;
	}

	public String getcsBlobid() {
		return this.csBlobid;
	}

	public boolean getOptimize() {
		return this.optimized;
	}

	@Override
	public String getAssembler() {
		return this.assembler;
	}

}
