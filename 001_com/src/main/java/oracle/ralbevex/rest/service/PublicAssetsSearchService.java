/*
 * HK2 contract for searching assets of one type with a query string; results come back as a paged
 * CollectionResourceMap, and failures as RESTException.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface PublicAssetsSearchService {


	RESTResponse<CollectionResourceMap> getAssets(RuntimeContext rc, String assetType, String query) throws RESTException;
}
