/*
 * Serves anonymous visitor data by passing a request map of namespace to parameter map to a shared
 * EnrichmentController and reading attributes out of its response map. The GeoIP helpers and
 * getValue all build a one-entry request and call the same controller, so they differ only in the
 * namespace and key they fill in. Plugins are read and replaced directly on the controller, not
 * held here.
 */
package com.ralbevex.anonymousdata;

import COM.AldeNo.AnonymousData.AnonymousDataManager;

import com.oracle.sites.enrichment.EnrichmentController;
import com.oracle.sites.enrichment.api.EnrichmentPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class AnonymousDataManagerImpl implements AnonymousDataManager {
	private EnrichmentController _controller;
	private static final Logger log = Logger.getLogger("com.ralbevex.anonymousdata");
	private Map<String, Map<String,Object>> config = null;
	
	public AnonymousDataManagerImpl(String databasePath) {
		// The controller is built with the config field as it stands at this point; a later
		// setConfig changes only what getConfig returns.
		this._controller = EnrichmentController.get(log, config);
	}
	
	@Override
	public Map<String, Object> enrich(Map<String, Map<String,Object>> request) {
		Map<String,Object> response = _controller.enrich(request); 
		return response;
	}
	
	public Object getGeoIPValue(String ip, String attribute) {
		Map<String, Object> params = new HashMap<String,Object>();
		Map<String, Map<String,Object>> request = new HashMap<String, Map<String,Object>>();
		// The request here is {"client": {"ip": ip}}, so getValue(attribute, "client", "ip", ip)
		// builds the same map and returns the same result as getGeoIPValue(ip, attribute).
		params.put("ip", ip);
		request.put("client", params);
		return _controller.enrich(request).get(attribute);
	}
	
	public Map<String, Object> getGeoIPMap(String ip) {
		Map<String, Object> params = new HashMap<String,Object>();
		Map<String, Map<String,Object>> request = new HashMap<String, Map<String,Object>>();
		params.put("ip", ip);
		request.put("client", params);
		return _controller.enrich(request);
	}
	
	@Override
	public Object getValue(String attribute, String namespace, String key, String value) {
		Map<String, Object> params = new HashMap<String,Object>();
		Map<String, Map<String,Object>> request = new HashMap<String, Map<String,Object>>();
		params.put(key, value);
		request.put(namespace, params);
		return _controller.enrich(request).get(attribute);
	}
	
	public EnrichmentPlugin[] getEnrichmentPlugins() {
		return _controller.getEnrichmentPlugins();
	}

	public void setEnrichmentPlugins(EnrichmentPlugin[] enrichmentPlugins) {
		_controller.setEnrichmentPlugins(enrichmentPlugins);
	}
	
	public Map<String, Map<String,Object>> getConfig() {
		return config;
	}

	public void setConfig(Map<String, Map<String,Object>> config) {
		this.config = config;
	}
}
