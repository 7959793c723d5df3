/*
 * Serves version discovery under /resources by fetching JSON catalogs that JSPs in the same web
 * application produce, requested over HTTP from this server. _getResponse opens the stream, and
 * each endpoint parses it into an untyped Map with Jackson. getAllVersionsInfo returns the whole
 * resource catalog. getVersionInfo returns the catalog item whose version matches and adds self,
 * canonical and describedby links to it. getMetadataCatalogForVersion returns the metadata-catalog
 * entry stored under the version key. Every response gets max-age=0 and an ETag from RESTUtil, and
 * errors follow the same two-branch RESTException pattern.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.GenericRESTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.standard.exceptions.RESTException;
import oracle.ralbevex.rest.util.RESTUtil;

@Path("/resources")
public class VersionsInfoResource extends BaseResource<Map> {

	private final RESTFactory restFactory;

	private final ResponseFactory responseFactory;

	private final RESTUtil restUtil;
	
	/**
	 * The catalog paths are built as the context path, then this prefix, then a JSP name; with
	 * context "/cs" the resource catalog is "/cs/rest/catalogs/resourceCatalog.jsp".
	 */
	private final static String BASE_REST_CATALOGS_LOCATION = "/rest/catalogs";
	
	private final static String RESOURCE_CATALOG = "/resourceCatalog.jsp";
	
	private final static String METADATA_CATALOG = "/metadataCatalog.jsp";
	
	/**
	 * The resource catalog must hold an ITEMS list of maps, and each map must hold a VERSION
	 * string; LINKS is a key this class adds, not one it reads.
	 */
	private final static String VERSION = "version";
	
	private final static String ITEMS = "items";
	
	private final static String LINKS = "links";
	
	/**
	 * The describedby link added to a single version gets an empty href.
	 */
	private final static String EMPTY_LINK = "";

	@Inject
	public VersionsInfoResource(final RESTFactory restFactory, final ResponseFactory responseFactory,
			final RESTUtil restUtil) {
		this.restFactory = restFactory;
		this.responseFactory = responseFactory;
		this.restUtil = restUtil;
	}

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getAllVersionsInfo() throws RESTException {
		long t0 = logStartTime();
		GenericRESTResponse<Map> restResponse = null;
		try {
			InputStream respInputStream = _getResponse(BASE_REST_CATALOGS_LOCATION + RESOURCE_CATALOG);
			// The catalog is parsed afresh on every request, so changes to the JSP output show up
			// without a restart.
			Map allVersionsMap = new ObjectMapper().readValue(respInputStream, Map.class);
			restResponse = restFactory.createRESTResponse(allVersionsMap);
			// max-age=0 makes clients revalidate on every use, and the ETag computed from the
			// parsed map lets an unchanged catalog be recognised when they do.
			restResponse.setCacheControl("max-age=0");
			restResponse.setETag(restUtil.getETagFor(allVersionsMap));
		} catch (RESTException e) {
			logEndTime(t0);
			e.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
			throw e;
		} catch (Exception e) {
			logEndTime(t0);
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"Internal Server Error").setDetail(e.getLocalizedMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode())
							.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		}
		Response r = generateResponse(restResponse);
		logEndTime(t0);
		return r;
	}
	
	@GET
	@Path("/{version}")
	@Produces({ "application/xml", "application/json" })
	public Response getVersionInfo(@PathParam("version") String version) throws RESTException {
		long t0 = logStartTime();
		GenericRESTResponse<Map> restResponse = null;
		try {
			InputStream respInputStream = _getResponse(BASE_REST_CATALOGS_LOCATION + RESOURCE_CATALOG);
			Map allVersionsMap = new ObjectMapper().readValue(respInputStream, Map.class);
			Map versionResourceMap = null; 
			// If "items" is missing, the cast iterates over null and throws a
			// NullPointerException, which the generic catch turns into a 500.
			for(Map localVersionMap : (List<Map>)allVersionsMap.get(ITEMS)) {
				// The version is an exact, case-sensitive string match. An item without a version
				// key throws and becomes a 500. The loop has no break, so when versions repeat the
				// last match wins, and when none match restResponse stays null and is passed to
				// generateResponse as is.
				if(localVersionMap.get(VERSION).equals(version)) {
					// The copy keeps the item's key order and takes the added links without
					// changing the parsed catalog item.
					versionResourceMap = new LinkedHashMap<String, Object>(localVersionMap);
					List versionResourceMapLinks = new ArrayList<>(3);
					// Both self and canonical point at the incoming request URL.
					String href = Utilities.getRequestUrl(getContext().getServletRequest()).toString();
					versionResourceMapLinks.add(responseFactory.createLinkDescriptionObject(
							href, "self"));
					versionResourceMapLinks.add(responseFactory.createLinkDescriptionObject(
							href, "canonical"));
					versionResourceMapLinks.add(responseFactory.createLinkDescriptionObject(
							EMPTY_LINK, "describedby"));
					versionResourceMap.put(LINKS, versionResourceMapLinks);
					restResponse = restFactory.createRESTResponse(versionResourceMap);
					restResponse.setCacheControl("max-age=0");
					restResponse.setETag(restUtil.getETagFor(versionResourceMap));
				}
			}
		} catch (RESTException e) {
			logEndTime(t0);
			e.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
			throw e;
		} catch (Exception e) {
			logEndTime(t0);
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"Internal Server Error").setDetail(e.getLocalizedMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode())
							.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		}
		Response r = generateResponse(restResponse);
		logEndTime(t0);
		return r;
	}
	
	@GET
	@Path("/{version}/metadata-catalog")
	@Produces({ "application/xml", "application/json" })
	public Response getMetadataCatalogForVersion(@PathParam("version") String version) throws RESTException {
		long t0 = logStartTime();
		GenericRESTResponse<Map> restResponse = null;
		try {
			InputStream respInputStream = _getResponse(BASE_REST_CATALOGS_LOCATION + METADATA_CATALOG);
			Map allVersionMetadataCatalogMap = new ObjectMapper().readValue(respInputStream, Map.class);
			// The metadata catalog is keyed directly by version; an unknown version gives null,
			// which is then handed to createRESTResponse and getETagFor unchanged.
			Map versionMetadataCatalogMap =  (Map) allVersionMetadataCatalogMap.get(version);
			restResponse = restFactory.createRESTResponse(versionMetadataCatalogMap);
			restResponse.setCacheControl("max-age=0");
			restResponse.setETag(restUtil.getETagFor(versionMetadataCatalogMap));
		} catch (RESTException e) {
			logEndTime(t0);
			e.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
			throw e;
		} catch (Exception e) {
			logEndTime(t0);
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"Internal Server Error").setDetail(e.getLocalizedMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode())
							.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		}
		Response r = generateResponse(restResponse);
		logEndTime(t0);
		return r;
	}
	
	private InputStream _getResponse(String relativeSchemaPath) throws RESTException {
		InputStream resourceInputStream = null;
		try {
			// The URL is built from the request's scheme and the server's local address and port
			// rather than the client-facing host. This sends the catalog fetch to this same server
			// instance at its context path plus the relative path.
			URL resourceURL = new URL(this.servletRequest.getScheme(), this.servletRequest.getLocalAddr(),
					this.servletRequest.getLocalPort(), this.servletRequest.getContextPath() + relativeSchemaPath);
			resourceInputStream = resourceURL.openStream();
		} catch (MalformedURLException e) {
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"URL Malformed").setDetail(e.getLocalizedMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode())
							.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		} catch (IOException e) {
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"Specified resource data is not found").setDetail(e.getLocalizedMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode())
							.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		}
		return resourceInputStream;
	}

}
