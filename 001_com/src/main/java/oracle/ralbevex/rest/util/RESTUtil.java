/*
 * Builds the shared pieces of REST responses: link descriptors for the self, canonical,
 * describedby and alternate links, request URLs rebuilt from parameter maps, ETags and views over
 * the servlet request's parameters. Link objects come from the injected ResponseFactory. The URL
 * helpers work on raw maps whose values may be String arrays, as the servlet API returns them.
 * createResourceCommonLinks passes the request URL and parameters to createRequestURLWithParams
 * for the self and canonical links and derives the metadata catalog URL for describedby.
 * getResourceURLFrom reverses that derivation.
 */
package oracle.ralbevex.rest.util;

import COM.AldeNo.Interfaces.Utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.rest.RuntimeContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.standard.beans.LinkDescriptionObject;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.apache.commons.codec.digest.DigestUtils;
import org.jvnet.hk2.annotations.Service;

/**
 *  This Util class captures the common core functionalities for Resources.
 */
@Service
public class RESTUtil {

  public static final String LINK_SELF = "self";
  public static final String LINK_CANONICAL = "canonical";
  public static final String LINK_ALTERNATE = "alternate";
  public static final String LINK_DESCRIBED_BY = "describedby";
  public static final String LINK_DESCRIBES = "describes";

  public static final String ROOT_COLLECTION_RESOURCE_NAME = "resources";
  public static final String METADATA_CATALOG = "metadata-catalog";
  public static final String URL_SEPARATOR = "/";

  public static final String BPATH = "bpath";
  public static final String SATPATH = "satpath";

  public static final String DEFAULT_LINKS = "self,canonical,describedby";
  public static final String LINKS_DELIMITER = ",";
  public static final String APPLICATION_JSON_SCHEMA = "application/schema+json";
  public static final String VISITOR_ATTRIBUTES = "visitor.";

  /**
   * Shared empty map passed as the override map when the caller gives none; this class only reads
   * from it.
   */
  private static final Map DUMMY_QUERY_MAP = new HashMap();
  /**
   * Supplied once through the constructor by the HK2 injector and used for every link this class
   * creates.
   */
  private final ResponseFactory responseFactory;

  @Inject
  public RESTUtil(ResponseFactory responseFactory) {
    this.responseFactory = responseFactory;
  }


  /**
   * Method to add the common resource links (self, canonical, describedby) to a Resource
   * request(GET/PUT/POST). If no links are given, all three are added.
   */
  public List<LinkDescriptionObject> createResourceCommonLinks(
    String links,
    String requestURL,
    Map queryParams) {
    List<LinkDescriptionObject> linkDescriptionObjects = new ArrayList<LinkDescriptionObject>(3);

    // Link names must match exactly after splitting on ",". A name with surrounding spaces, such
    // as " canonical", is not recognised, and unknown names are ignored.
    List<String> linksIncluded =
      (null == links ? Arrays.asList(DEFAULT_LINKS.split(LINKS_DELIMITER))
        : Arrays.asList(links.split(LINKS_DELIMITER)));

    // Links are always added in the order self, canonical, describedby, whatever order the caller
    // listed them in.
    if (linksIncluded.contains(LINK_SELF)) {
      linkDescriptionObjects.add(_createSelfResourceLink(requestURL, queryParams));
    }

    if (linksIncluded.contains(LINK_CANONICAL)) {
      linkDescriptionObjects.add(_createCanonicalResourceLink(requestURL, queryParams));
    }

    if (linksIncluded.contains(LINK_DESCRIBED_BY)) {
      linkDescriptionObjects.add(_createDescribedByResourceLink(requestURL));
    }
    return linkDescriptionObjects;
  }

  private LinkDescriptionObject _createSelfResourceLink(String requestURL, Map queryParams) {
    return responseFactory.createLinkDescriptionObject(
      createRequestURLWithParams(requestURL, queryParams),
      LINK_SELF);
  }

  private LinkDescriptionObject _createCanonicalResourceLink(String requestURL, Map queryParams) {
    return responseFactory.createLinkDescriptionObject(
      createRequestURLWithParams(requestURL, queryParams),
      LINK_CANONICAL);
  }

  /**
   * Builds the metadata catalog link by inserting the catalog segment after the segment that
   * follows "/resources/", or appending it when there is none.
   */
  private LinkDescriptionObject _createDescribedByResourceLink(String requestURL) {
    StringBuilder metadataURLBuilder = new StringBuilder(requestURL);

    String rootCollectionResource = URL_SEPARATOR + ROOT_COLLECTION_RESOURCE_NAME + URL_SEPARATOR;

    // Example: "/cs/REST/resources/v1/types/x" contains "/resources/", and the next "/" after it
    // ends the "v1" segment, so the result is "/cs/REST/resources/v1/metadata-catalog/types/x".
    int rootCollectionResourceEndIndex = metadataURLBuilder.indexOf(rootCollectionResource);

    if (rootCollectionResourceEndIndex != -1) {
      rootCollectionResourceEndIndex += rootCollectionResource.length();
      int versionEndIndex = metadataURLBuilder.indexOf(URL_SEPARATOR, rootCollectionResourceEndIndex);
      if (versionEndIndex != -1) {
        metadataURLBuilder.insert(versionEndIndex, URL_SEPARATOR + METADATA_CATALOG);
      } else {
        // "/cs/REST/resources/v1" has no later "/", so the catalog segment goes at the end:
        // "/cs/REST/resources/v1/metadata-catalog".
        metadataURLBuilder.append(URL_SEPARATOR + METADATA_CATALOG);
      }
    } else {
      metadataURLBuilder.append(URL_SEPARATOR + METADATA_CATALOG);
    }
    return responseFactory.createLinkDescriptionObject(metadataURLBuilder.toString(),
      LINK_DESCRIBED_BY).setMethod("GET").setMediaType(APPLICATION_JSON_SCHEMA);
  }


  /**
   * Based on the query parameters passed, this method will return the appropriate URL.
   */
  public String createRequestURLWithParams(String requestURL, Map requestParams) {
    return createRequestURLWithParams(requestURL, requestParams, DUMMY_QUERY_MAP);
  }

  /**
   * Ideally the requestParams should not contain fields which need to be updated. We are passing a
   * newQueryParams map which would contain a key-value pair and this method would add this to the
   * appropriate location in the URL (existing key value) or add this as a new key value pair
   * depending on the newQueryParams.
   */
  @SuppressWarnings("unchecked")
  public String createRequestURLWithParams(String requestURL,
    Map requestParams,
    Map newQueryParams) {

    Map requestURLQueryParams = new HashMap();
    // Request parameters go in first, so an entry in newQueryParams with the same key replaces the
    // request's value.
    requestURLQueryParams.putAll(_getSingleValuedParameters(requestParams));
    requestURLQueryParams.putAll(newQueryParams);

    StringBuilder queryParams = new StringBuilder();
    // HashMap iteration order is not defined, so the pairs may appear in a different order between
    // calls with equal maps. Keys and values are appended as they are, with no encoding.
    for (Iterator<Map.Entry> requestURLQueryParamsEntry = requestURLQueryParams.entrySet()
      .iterator(); requestURLQueryParamsEntry.hasNext();) {
      Map.Entry requestURLQueryParamsPair = requestURLQueryParamsEntry.next();
      queryParams.append(requestURLQueryParamsPair.getKey()).append("=")
        .append(requestURLQueryParamsPair.getValue()).append("&");
    }

    if (queryParams.length() > 0) {
      // Drops the trailing "&" left by the loop, so {fields=["a","b"]} gives "fields=a".
      queryParams.deleteCharAt(queryParams.length() - 1);
    }

    // Do not append ? in case of no query parameters
    return (queryParams.length() > 0) ? requestURL + "?" + queryParams.toString() : requestURL;
  }


  /**
   * Replaces every String[] value by its first element.
   */
  @SuppressWarnings("unchecked")
  private Map _getSingleValuedParameters(Map multiValuedParams) {
    // Copies the map first, so the caller's map, which may be the servlet's parameter map, stays
    // unchanged when entries are replaced. Only the first element of each array is kept, so extra
    // values of a repeated parameter are dropped.
    Map singleValuedParams = new HashMap(multiValuedParams);
    for (Iterator<Map.Entry> singleValuedParamsEntry = singleValuedParams.entrySet()
      .iterator(); singleValuedParamsEntry.hasNext();) {
      Map.Entry singleValuedParamsPair = singleValuedParamsEntry.next();
      if (singleValuedParamsPair.getValue() instanceof String[]) {
        singleValuedParamsPair.setValue(((String[]) singleValuedParamsPair.getValue())[0]);
      }
    }
    return singleValuedParams;
  }

  /**
   * Computes the ETag as the SHA-256 hex digest of the response's JSON form.
   */
  public EntityTag getETagFor(Object response) throws RESTException {
  	
    String responseString = null;
    try {
      // A String response is hashed as given. Any other object is first serialised to JSON with a
      // new ObjectMapper, so objects with equal JSON get equal tags.
      responseString =
        (response instanceof String) ? (String) response
          : (new ObjectMapper()).writeValueAsString(response);
    } catch (Exception e) {
      // Any serialisation failure becomes a RESTException carrying the cause's message and HTTP
      // status 500.
      throw new RESTException(
        "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
        "Json Processing Failure").setDetail(e.getLocalizedMessage()).setHttpStatus(
        Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
    }

    return new EntityTag(DigestUtils.sha256Hex(responseString));
  }

  public String getRequestURL(RuntimeContext runtimeContext) {
    String requestURL = null;
    // A "bpath" request parameter takes precedence over the actual request URL, and only its first
    // value is used.
    if (runtimeContext.getServletRequest().getParameterMap().get(BPATH) != null) {
      requestURL =
        ((String[])
          runtimeContext.getServletRequest().getParameterMap().get(BPATH))[0];
    } else {
      requestURL =
        Utilities.getRequestUrl(runtimeContext.getServletRequest()).toString();
    }
    return requestURL;
  }

  /**
   * Collects the parameters prefixed with "visitor.", keyed without the prefix.
   */
  public Map<String, Object> getVisitorAttributes(Map queryParams) {
    Map<String, Object> visitorAttributes = new HashMap<String, Object>();
    Set keySet = queryParams.keySet();
    for (Object key : keySet) {
      // Only keys that begin with "visitor." are taken, and the prefix is stripped, so
      // "visitor.age" is returned under "age" with the first of its values. Each such value must
      // be a String array.
      if (key.toString().indexOf(VISITOR_ATTRIBUTES) == 0) {
        visitorAttributes.put(key.toString().substring(
          VISITOR_ATTRIBUTES.length(),
          key.toString().length()),
          (String) ((String[]) queryParams.get(key))[0]);
      }
    }

    return visitorAttributes;
  }

  @SuppressWarnings("unchecked")
  public Map getQueryParameters(RuntimeContext runtimeContext) {

    Map queryParams = new HashMap();
    // The servlet parameter map is copied, so the removals below act on this map only and not on
    // the request.
    queryParams.putAll(runtimeContext.getServletRequest().getParameterMap());

    // bpath and satpath are removed so they never appear in URLs rebuilt from these parameters.
    queryParams.remove(BPATH);
    queryParams.remove(SATPATH);

    return queryParams;
  }

  /**
   * Method to add the common resource links (alternate, canonical) to the GET Resource Description
   * Map.
   * 
   * @param metadataURL
   */
  @SuppressWarnings("unchecked")
  public List<LinkDescriptionObject> buildResourceDescriptionMapCommonLinks(String metadataURL) {

    // Both links point to the same metadata URL and differ only in relation and media type: JSON
    // Schema for alternate, plain JSON for canonical.
    List<LinkDescriptionObject> links = new ArrayList<LinkDescriptionObject>();

    // alternate link
    links.add(responseFactory.createLinkDescriptionObject(metadataURL, LINK_ALTERNATE).setMethod(
      "GET").setMediaType(APPLICATION_JSON_SCHEMA));

    // canonical link
    links.add(responseFactory.createLinkDescriptionObject(metadataURL, LINK_CANONICAL).setMethod(
      "GET").setMediaType(MediaType.APPLICATION_JSON));

    return links;
  }


  public String getResourceURLFrom(String schemaURL) {
    // Reverses the describedby derivation: "/cs/REST/resources/v1/metadata-catalog/types/x" splits
    // into "/cs/REST/resources/v1" and "/types/x", which join back into the resource URL. The URL
    // is expected to contain "/metadata-catalog" followed by more text, and anything after a
    // second occurrence is dropped.
    String[] schemaURLParts = schemaURL.split(URL_SEPARATOR + METADATA_CATALOG);
    return schemaURLParts[0] + schemaURLParts[1];

  }
}
