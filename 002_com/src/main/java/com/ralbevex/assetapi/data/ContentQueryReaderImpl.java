/*
 * A fluent reader that collects a ContentQuery id or name, a site, a limit and a sort, then runs
 * the query through AssetFacade. Each returned row is handed to an AssetReader registered for its
 * type and subtype, for the type alone, or under the default key. If none applies, the row is
 * turned into a plain map. The setters only record state, so they may be called in any order
 * before read.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.AssetResultRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

@Exported
public class ContentQueryReaderImpl implements ContentQueryReader {

	public final static String DEFAULT="_default_";
	private final AssetFacade assetFacade;
	private String assetName = null;
	private Long assetId = null;

	/**
	 * -1 and the other defaults are passed unchanged to executeContentQuery whenever the caller
	 * does not set them.
	 */
	private int limit = -1;
	private String sortingField = null;
	private boolean ascending = true;
	private Map<String, AssetReader> childrenAssetReaders ;
	private String siteName = null;

	public ContentQueryReaderImpl(AssetFacade assetFacade) {
		assert null != assetFacade;
		this.assetFacade = assetFacade;
		childrenAssetReaders = new HashMap<String, AssetReader>();
	}

	public ContentQueryReader forId(Long assetId) {
		this.assetId =assetId;
		return this;
	}

	public ContentQueryReader forName(String name) {
		this.assetName = name;
		return this;
	}

	public ContentQueryReader forSite(String siteName) {
		this.siteName = siteName;
		return this;
	}

	public ContentQueryReader limit(int limit) {
		this.limit = limit;
		return this;
	}

	public ContentQueryReader sortBy(String fieldName, boolean ascending) {
		this.sortingField = fieldName;
		this.ascending = ascending;
		return this;
	}

	public ContentQueryReader useAssetReader(String assetType, String subType,
	        AssetReader assetReader) {
		this.childrenAssetReaders.put(_getKey(assetType, subType), assetReader);
		return this;
	}

    /**
     * Builds the registry key: ("Page", "Home") gives "Page_Home", ("Page", null) gives "Page",
     * and (null, null) gives "_default_".
     */
    private String _getKey(String assettype, String subtype){
        String ret = assettype;
        if (Utilities.goodString(subtype)) {
            ret += "_" + subtype;
        }
        return (ret == null ? DEFAULT : ret);
    }

	public List<Map> read() throws AssetAccessException {
		// At least an id or a non-empty name is required; both are passed on when both are set.
		if( null == assetId && !Utilities.goodString(this.assetName )) {
			throw new AssetAccessException("Either assetId or assetName should present for the reader to work");
		}

		if( !Utilities.goodString(this.siteName )) {
			throw new AssetAccessException("siteName is a required field for executing ContentQuery");
		}

		// Rows are processed in the order this returns them, so the result list keeps the query's
		// ordering.
		List<AssetResultRow> assetResultRows = assetFacade.executeContentQuery(siteName, assetId, assetName, limit, sortingField, ascending);
		List<Map> results = new ArrayList<Map> ();

		for ( AssetResultRow assetResultRow : assetResultRows){
			AssetId id = assetResultRow.getId();
			AssetReader assetReader = _getReader(id);

			if(null != assetReader){
				// The row's AssetId is used to read the asset afresh through the chosen reader
				// rather than reusing the row's search values.
				results.add( assetReader.forAsset(id).read());
			}else {
				// No reader configured for this asset
				results.add( _assetResultRowToMap(assetResultRow));
			}
		}
		return results;
	}

	/**
	 * Lookup falls from type plus subtype, to type alone, to the reader registered under the
	 * default key; it returns null when none of the three is registered.
	 */
	private AssetReader _getReader(AssetId childId) throws AssetAccessException {
		String subtype = assetFacade.getSubtype(childId);
		AssetReader ret = childrenAssetReaders.get(_getKey(childId.getType(), subtype));
		if (null == ret){
			ret = childrenAssetReaders.get(childId.getType());
		}
		if (null == ret){
			ret = childrenAssetReaders.get(DEFAULT);
		}
		return ret;
	}

	private Map _assetResultRowToMap(AssetResultRow assetResultRow) {
		Map ret = new HashMap();
		// The "id" entry holds the AssetId object, and any attribute named "id" put afterwards
		// overwrites it.
		ret.put("id", assetResultRow.getId());

		List<String> attributes = assetResultRow.getAttributeNames();

		if(null != attributes && attributes.size() > 0){
			for(String attribute: attributes){
				ret.put(attribute, assetResultRow.getValue(attribute));
			}
		}
		return ret;
	}
}
