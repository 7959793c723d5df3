/*
 * Adds attributes about an anonymous visitor, such as the location of an IP address or the local
 * time, to the response of an enrichment request.
 */
package com.oracle.sites.enrichment.api;

import java.util.Map;

public interface EnrichmentPlugin {

    /**
     * @param request namespace (for example "client") to the parameters given in it (for example
     *                "ip")
     * @param config  the configuration of the controller, namespace to settings; may be null
     * @return the attributes the plugin derives from the request, or null if none
     */
    Map<String, Object> enrich(Map<String, Map<String, Object>> request, Map<String, Map<String, Object>> config);
}
