/*
 * HK2 contract that returns one page of the assets a collection asset of a site holds.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface CollectionService {

    RESTResponse<CollectionResourceMap> getCollectionAsset(RuntimeContext rc, String siteName,
            String assetType, String id, String assetDepth, String fields, String expand,
            String segments, String links, String offset, String limit, boolean totalResults,
            String profileName) throws RESTException;

}
