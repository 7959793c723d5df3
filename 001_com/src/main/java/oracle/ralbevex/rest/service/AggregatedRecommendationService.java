/*
 * HK2 contract that returns the assets a named recommendation of a site gives for a
 * visitor, one page of them as a collection.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface AggregatedRecommendationService {

    RESTResponse<CollectionResourceMap> getRecommendationAsset(RuntimeContext rc, String siteName,
            String recommendationName, String assetDepth, String fields, String expand,
            String offset, String limit, String segments, String links, String visitorAlias,
            boolean totalResults, String profileName) throws RESTException;

}
