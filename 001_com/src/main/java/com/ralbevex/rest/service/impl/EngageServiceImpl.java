/*
 * The engage segments behind /resources/v1/engage/segments: the Segments assets a visitor belongs
 * to, worked out by the asset API's AssetFacade from the visitor's data (visitorid, the visitor
 * profile profileName, and the visitor.<attribute> request parameters), each as its type:id.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.core.Response.Status;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.service.EngageService;
import oracle.ralbevex.rest.standard.exceptions.RESTException;
import oracle.ralbevex.rest.util.RESTUtil;

import org.jvnet.hk2.annotations.Service;

@Service
public class EngageServiceImpl extends BaseService implements EngageService {

	@Inject
	private RESTFactory restFactory;

	@Inject
	private RESTUtil restUtil;

	@Override
	public RESTResponse<List> getSegments(RuntimeContext rc, String profileId, String profileType)
			throws RESTException {
		List<Map<String, Object>> segments = new ArrayList<Map<String, Object>>();
		try {
			for (AssetId id : new AssetFacadeImpl(getICS()).getSegments(profileId, profileType,
					restUtil.getVisitorAttributes(restUtil.getQueryParameters(rc)), null)) {
				Map<String, Object> segment = new LinkedHashMap<String, Object>();
				segment.put("id", id.getType() + ":" + id.getId());
				segments.add(segment);
			}
		} catch (ServiceException e) {
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"Internal Server Error").setDetail(e.getMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode());
		}
		return restFactory.createRESTResponse((List) segments);
	}
}
