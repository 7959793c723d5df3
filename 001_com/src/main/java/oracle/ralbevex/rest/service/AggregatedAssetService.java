/*
 * HK2 contract that returns one asset of a site, addressed by type and id, as a map of its
 * fields with related assets expanded to the requested depth.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import java.util.Map;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface AggregatedAssetService {

    RESTResponse<Map> getAsset(RuntimeContext rc, String siteName, String assetType, String id,
            String assetDepth, String fields, String expand, String segments, String links,
            String profileName) throws RESTException;

}
