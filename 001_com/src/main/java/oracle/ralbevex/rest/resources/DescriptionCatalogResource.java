/*
 * Serves GET endpoints under /resources/v1/metadata-catalog that describe another REST resource as
 * a ResourceDescriptionMap. Each endpoint reads the full request URL and asks RESTUtil for the URL
 * of the resource being described. It wraps that URL in a single describes link and passes a name
 * plus the links to buildResourceDescriptionResponse. That method fills the map, adds the common
 * links, wraps the map, sets cache headers and an ETag, and hands it to the inherited
 * generateResponse. The four search endpoints share the first half of this work through
 * buildSearchResponseMetadataMap.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.GenericRESTResponse;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.standard.beans.LinkDescriptionObject;
import oracle.ralbevex.rest.standard.exceptions.RESTException;
import oracle.ralbevex.rest.util.RESTUtil;
import oracle.ralbevex.rest.v1.maps.ResourceDescriptionMap;

/**
 * Both media types are offered, and the qs weights make JSON win when a client accepts both
 * equally. MetadataCatalogResource maps the same URL templates for application/schema+json, so the
 * request's Accept header decides which class answers a given catalog URL.
 */
@Path("/resources")
@Produces({ "application/json;qs=1", "application/xml;qs=0.5"})
public class DescriptionCatalogResource extends BaseResource<ResourceDescriptionMap> {
	// Injected once through the constructor and only read afterwards: restUtil derives URLs,
	// common links and the ETag, responseFactory creates the map and link objects, and restFactory
	// wraps the finished map.
	private final RESTFactory restFactory;
	private final RESTUtil restUtil;
	private final ResponseFactory responseFactory;
	
	@Inject
	public DescriptionCatalogResource(final RESTFactory restFactory, final RESTUtil restUtil, final ResponseFactory responseFactory) {
		this.restFactory = restFactory;
		this.restUtil = restUtil;
		this.responseFactory = responseFactory;
	    }
	    
	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/{assetType}/{id}")
	public Response getAggregatedAssetMetadataCatalog() throws RESTException {
		
		// The full requested URL is kept alongside the derived one because
		// buildResourceDescriptionResponse builds the common links from it, while the resource URL
		// only feeds the describes link.
		final String requestURL = Utilities.getRequestUrl(getContext().getServletRequest()).toString(); //user requested this URL
	    final String resourceURL = restUtil.getResourceURLFrom(requestURL); //this was the resource URL we describe
	    
	    final List<LinkDescriptionObject> resourceLinks = new ArrayList<LinkDescriptionObject>();
	    // The only link added points at the described resource with rel describes; each setter
	    // returns a LinkDescriptionObject, which is what lets the chain feed straight into add.
	    resourceLinks.add(responseFactory.createLinkDescriptionObject(resourceURL, "describes").setMethod("GET").setMediaType("application/json"));
	    
	    return buildResourceDescriptionResponse( "Aggregated Asset Resource", requestURL, resourceLinks );
	}
	
	// Same steps as the aggregated asset endpoint, as with the node, collection and recommendation
	// endpoints below; only the name passed on differs.
	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/navigation")
	public Response getNavigationMetadataCatalog() throws RESTException {
		
		final String requestURL = Utilities.getRequestUrl(getContext().getServletRequest()).toString(); //user requested this URL
	    final String resourceURL = restUtil.getResourceURLFrom(requestURL); //this was the resource URL we describe
	    
	    final List<LinkDescriptionObject> resourceLinks = new ArrayList<LinkDescriptionObject>();
	    resourceLinks.add(responseFactory.createLinkDescriptionObject(resourceURL, "describes").setMethod("GET").setMediaType("application/json"));
	    return buildResourceDescriptionResponse( "Aggregated Navigation Resource for entire site", requestURL, resourceLinks );
	}
	
	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/navigation/{siteNode}")
	public Response getNavigationNodeMetadataCatalog() throws RESTException {
		
		final String requestURL = Utilities.getRequestUrl(getContext().getServletRequest()).toString(); //user requested this URL
	    final String resourceURL = restUtil.getResourceURLFrom(requestURL); //this was the resource URL we describe
	    
	    final List<LinkDescriptionObject> resourceLinks = new ArrayList<LinkDescriptionObject>();
	    resourceLinks.add(responseFactory.createLinkDescriptionObject(resourceURL, "describes").setMethod("GET").setMediaType("application/json"));
	    return buildResourceDescriptionResponse( "Aggregated Navigation Resource for a node", requestURL, resourceLinks );
	}
	    
	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/{assetType}/{id}/items")
	public Response getContentQueryCollectionMetadataCatalog() throws RESTException {
		
		    final String requestURL = Utilities.getRequestUrl(getContext().getServletRequest()).toString(); //user requested this URL
		    final String resourceURL = restUtil.getResourceURLFrom(requestURL); //this was the resource URL we describe
	    
	    final List<LinkDescriptionObject> resourceLinks = new ArrayList<LinkDescriptionObject>();
	    resourceLinks.add(responseFactory.createLinkDescriptionObject(resourceURL, "describes").setMethod("GET").setMediaType("application/json"));
	    
	    return buildResourceDescriptionResponse( "Aggregated Collection Resource", requestURL, resourceLinks );
	}
	
	@GET
	@Path("v1/metadata-catalog/aggregates/{siteName}/engage/recommendation/{recommendationName}/items")
	public Response getRecommendationCollectionMetadataCatalog() throws RESTException {
		    final String requestURL = Utilities.getRequestUrl(getContext().getServletRequest()).toString(); //user requested this URL
		    final String resourceURL = restUtil.getResourceURLFrom(requestURL); //this was the resource URL we describe
	    
	    final List<LinkDescriptionObject> resourceLinks = new ArrayList<LinkDescriptionObject>();
	    resourceLinks.add(responseFactory.createLinkDescriptionObject(resourceURL, "describes").setMethod("GET").setMediaType("application/json"));
	    
	    return buildResourceDescriptionResponse( "Aggregated Recommendation Resource", requestURL, resourceLinks );
	}
	
	// The search endpoints differ only in the name they pass; URL handling and link building
	// happen in buildSearchResponseMetadataMap.
	@GET
	@Path("v1/metadata-catalog/search/types/{assetType}/assets")
	public Response getAssetSearchMetadataCatalog() throws RESTException {
		return buildSearchResponseMetadataMap( "Asset Search Resource" );
	}
	
	@GET
	@Path("v1/metadata-catalog/search/sites/{siteName}/assets")
	public Response getSiteGlobalAssetSearchMetadataCatalog() throws RESTException {
		return buildSearchResponseMetadataMap( "Site Global Asset Search Resource" );
	}
	
	@GET
	@Path("v1/metadata-catalog/search/sites/{siteName}/types/{assetType}/assets")
	public Response getSiteAssetSearchMetadataCatalog() throws RESTException {
		return buildSearchResponseMetadataMap( "Site And Type Specific Asset Search Resource" );
	}
	@GET
	@Path("v1/metadata-catalog/search/assets")
	public Response getGlobalAssetSearchMetadataCatalog() throws RESTException {
		return buildSearchResponseMetadataMap( "Global Asset Search Resource" );
	}
	   
	// Repeats the steps of the aggregate endpoints with a caller-supplied name, so a change to the
	// describes link has to be made here and in each aggregate endpoint above.
	private Response buildSearchResponseMetadataMap(final String name) throws RESTException {
		
		final String requestURL = Utilities.getRequestUrl(getContext().getServletRequest()).toString(); //user requested this URL
	    final String resourceURL = restUtil.getResourceURLFrom(requestURL); //this was the resource URL we describe
	    
	    final List<LinkDescriptionObject> resourceLinks = new ArrayList<LinkDescriptionObject>();
	    resourceLinks.add(responseFactory.createLinkDescriptionObject(resourceURL, "describes").setMethod("GET").setMediaType("application/json"));
	    
	    return buildResourceDescriptionResponse( name, requestURL, resourceLinks );
	    
	    
	}
	
	// Builds the description in a fixed order: name, common links from requestURL, the caller's
	// links, then wrapping, cache header and ETag. An empty resourceLinks list leaves only the
	// common links.
	private Response buildResourceDescriptionResponse( final String resourceName, final String requestURL, final List<LinkDescriptionObject> resourceLinks ) throws RESTException {
		GenericRESTResponse<ResourceDescriptionMap> restResponse = null;  
		final ResourceDescriptionMap resourceDescriptionMap = responseFactory.createResourceDescriptionMap();
	    resourceDescriptionMap.setName(resourceName);

	    // Called before the loop so the caller's links are added after the common ones.
	    resourceDescriptionMap.setLinks(restUtil.buildResourceDescriptionMapCommonLinks(requestURL));
	      
	    for (LinkDescriptionObject resourceLink : resourceLinks) {
	      resourceDescriptionMap.addLink(resourceLink);
	    }

	    restResponse = restFactory.createRESTResponse(resourceDescriptionMap);
	    // max-age=0 makes every cached copy stale at once, so clients have to revalidate, which
	    // the ETag below allows through a conditional request.
	    restResponse.setCacheControl("max-age=0");
	    // Computed from the completed map, so it must stay after all links are added or the tag
	    // would not match the returned content.
	    restResponse.setETag(restUtil.getETagFor(resourceDescriptionMap));
	    // generateResponse is inherited from BaseResource and turns the wrapped map into the
	    // JAX-RS Response.
	    Response r = generateResponse(restResponse);
	    return r;
	}
}
