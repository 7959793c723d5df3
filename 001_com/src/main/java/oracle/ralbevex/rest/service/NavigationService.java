/*
 * HK2 contract that returns the navigation tree of a site, from its root or from one node (a
 * null node id), as a map down to the requested depth.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import java.util.Map;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface NavigationService {

    RESTResponse<Map> getSiteNavigation(RuntimeContext rc, String siteName, String siteNodeId,
            String navigationDepth, String assetDepth, String fields, String expand,
            String segments, String links, String code, String profileName) throws RESTException;

}
