/*
 * Answers enrichment requests by asking each of its plugins in turn and merging their attributes
 * into one response; a later plugin's attribute replaces an earlier one of the same name. A plugin
 * that fails is logged and skipped.
 */
package com.oracle.sites.enrichment;

import com.oracle.sites.enrichment.api.EnrichmentPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnrichmentController {

    private final Logger log;
    private final Map<String, Map<String, Object>> config;
    private volatile EnrichmentPlugin[] enrichmentPlugins = new EnrichmentPlugin[0];

    private EnrichmentController(Logger log, Map<String, Map<String, Object>> config) {
        this.log = log;
        this.config = config;
    }

    /**
     * @param config namespace to settings, handed to every plugin; may be null
     * @return a controller without plugins
     */
    public static EnrichmentController get(Logger log, Map<String, Map<String, Object>> config) {
        return new EnrichmentController(log, config);
    }

    /**
     * @param request namespace to the parameters given in it
     * @return the attributes all plugins derive from the request
     */
    public Map<String, Object> enrich(Map<String, Map<String, Object>> request) {
        Map<String, Object> response = new HashMap<String, Object>();
        for (EnrichmentPlugin plugin : enrichmentPlugins) {
            try {
                Map<String, Object> attributes = plugin.enrich(request, config);
                if (attributes != null) {
                    response.putAll(attributes);
                }
            } catch (RuntimeException e) {
                log.log(Level.WARNING, "Enrichment plugin " + plugin.getClass().getName() + " failed", e);
            }
        }
        return response;
    }

    public EnrichmentPlugin[] getEnrichmentPlugins() {
        return enrichmentPlugins;
    }

    public void setEnrichmentPlugins(EnrichmentPlugin[] enrichmentPlugins) {
        this.enrichmentPlugins = enrichmentPlugins == null ? new EnrichmentPlugin[0] : enrichmentPlugins;
    }
}
