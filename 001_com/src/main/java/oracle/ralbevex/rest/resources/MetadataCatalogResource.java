/*
 * Serves JSON Schema documents as application/schema+json for the metadata-catalog URLs, mostly
 * the same templates DescriptionCatalogResource maps for JSON and XML. Each endpoint only picks a
 * schema path under /schema and calls _getMetadataCatalog. That method fetches the document from
 * this same web application over HTTP and returns the stream through the inherited
 * generateResponse. Several endpoints share one schema; for example, all four search URLs use
 * collectionOfSearchItems. Any failure while opening the schema is reported as a 500
 * RESTException.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;

import java.io.InputStream;
import java.net.URL;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

@Path("/resources")
@Produces("application/schema+json")
public class MetadataCatalogResource extends BaseResource<InputStream> {

	/**
	 * Path relative to the web application's context path, not to the file system; endpoints
	 * append a schema name such as /aggregatedAssetSchema.
	 */
	private static final String BASE_SCHEMA_LOCATION = "/schema";

	private final RESTFactory restFactory;
	@Inject
	public MetadataCatalogResource(final RESTFactory restFactory) {
		this.restFactory = restFactory;
	}

	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/{assetType}/{id}")
	public Response getAggregatedAssetMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/aggregatedAssetSchema");
	}

	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/navigation/")
	public Response getNavigationMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/aggregatedNavigationAssetSchema");
	}

	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/navigation/{siteNode}")
	public Response getNavigationNodeMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/aggregatedNavigationAssetSchema");
	}

	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/{assetType}/{id}/items")
	public Response getContentQueryCollectionMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfAggregatedItems");
	}

	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/engage/recommendation/{recommendationName}/items")
	public Response getRecommendationCollectionMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfAggregatedItems");
	}

	@GET
	@Path("v1/metadata-catalog/search/types/{assetType}/assets")
	public Response getSearchAssetsMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfSearchItems");
	}

	@GET
	@Path("v1/metadata-catalog/search/assets")
	public Response getSearchGlobalAssetsMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfSearchItems");
	}

	@GET
	@Path("v1/metadata-catalog/search/sites/{siteName}/types/{assetType}/assets")
	public Response getSearchSiteAssetsMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfSearchItems");
	}

	@GET
	@Path("v1/metadata-catalog/search/sites/{siteName}/assets")
	public Response getSearchSiteGlobalAssetsMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfSearchItems");
	}

	@GET
	@Path("v1/metadata-catalog/systemsatellites")
	public Response getSystemSatellitesMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/collectionOfSystemSatellites");
	}

	@GET
	@Path("v1/metadata-catalog/systemsatellites/{id}")
	public Response getSystemSatellitesIdMetadataCatalog() throws RESTException {
		return _getMetadataCatalog(BASE_SCHEMA_LOCATION + "/systemSatelliteSchema");
	}

	/**
	 * relativeSchemaPath must start with a slash because it is appended directly to the context
	 * path.
	 */
	private Response _getMetadataCatalog(final String relativeSchemaPath) throws RESTException {
		final long t0 = logStartTime();
		RESTResponse<InputStream> response = null;
		try {
			URL resourceURL = new URL(servletRequest.getScheme(), servletRequest.getLocalAddr(), servletRequest.getLocalPort(),
				servletRequest.getContextPath() + relativeSchemaPath);
			// The opened stream becomes the response entity; nothing in this method reads or
			// closes it.
			response = restFactory.createRESTResponse(resourceURL.openStream());
		} catch (Exception e) {
			logEndTime(t0);
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1", "Internal Server Error")
				.setDetail(e.getLocalizedMessage())
				.setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
				.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		}
		Response r = generateResponse(response);
		logEndTime(t0);
		return r;
	}
}
