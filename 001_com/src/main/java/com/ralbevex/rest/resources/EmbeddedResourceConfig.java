/*
 * Resource config that lists the resource classes to register, names the package holding the JAXB
 * beans, and builds the schema location sent with responses. The Jersey setup reads the class
 * list, and the JAXB context resolver keys its contexts by the bean package, so both values act
 * across the application.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ResourceConfig;
import com.ralbevex.rest.RuntimeContext;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class EmbeddedResourceConfig extends ResourceConfig {
	
	/**
	 * Arrays.asList gives a fixed-size list that is returned as is. Callers can read or copy it,
	 * but adding or removing elements throws UnsupportedOperationException. To register another
	 * resource, add its class to this array.
	 */
	private List<Class<?>> resourceClasses = Arrays.asList(new Class[] {
			
			com.ralbevex.rest.resources.ABTestResource.class,
			com.ralbevex.rest.resources.ABTestsResource.class,
			com.ralbevex.rest.resources.ACLResource.class,
			com.ralbevex.rest.resources.ApplicationResource.class,
			com.ralbevex.rest.resources.ApplicationsResource.class,
			com.ralbevex.rest.resources.AssetsResource.class,
			oracle.ralbevex.rest.resources.ControllerResource.class,
			com.ralbevex.rest.resources.GlobalAssetsResource.class,
			com.ralbevex.rest.resources.IndexesResource.class,
			com.ralbevex.rest.resources.IndexResource.class,
			com.ralbevex.rest.resources.PageNavigationResource.class,
			com.ralbevex.rest.resources.RoleResource.class,
			com.ralbevex.rest.resources.RolesResource.class,
			com.ralbevex.rest.resources.SiteAssetAssociationResource.class,
			com.ralbevex.rest.resources.SiteAssetAssociationsResource.class,
			com.ralbevex.rest.resources.SiteAssetsResource.class,
			com.ralbevex.rest.resources.SiteGlobalAssetsResource.class,
			com.ralbevex.rest.resources.SiteNavigationResource.class,
			com.ralbevex.rest.resources.SiteResource.class,
			com.ralbevex.rest.resources.SitesResource.class,
			com.ralbevex.rest.resources.DocsResource.class,
			com.ralbevex.rest.resources.SiteTypeAssetResource.class,
			com.ralbevex.rest.resources.SiteTypeAssetsResource.class,
			com.ralbevex.rest.resources.SiteTypesResource.class,
			com.ralbevex.rest.resources.SiteUserResource.class,
			com.ralbevex.rest.resources.SiteUsersResource.class,
			com.ralbevex.rest.resources.TimezoneResource.class,
			com.ralbevex.rest.resources.TypeResource.class,
			com.ralbevex.rest.resources.TypesResource.class,
			com.ralbevex.rest.resources.TypeSubtypeResource.class,
			com.ralbevex.rest.resources.TypeSubtypesResource.class,
			com.ralbevex.rest.resources.UserLocalesResource.class,
			com.ralbevex.rest.resources.UserResource.class,
			com.ralbevex.rest.resources.UsersResource.class,
			com.ralbevex.rest.resources.GroupsResource.class,
			com.ralbevex.rest.resources.GroupResource.class,
			com.ralbevex.rest.resources.WemRoleDependenciesResource.class,
			com.ralbevex.rest.resources.WemSiteResource.class,
			com.ralbevex.rest.resources.WemUsersResource.class,

			com.ralbevex.rest.resources.RecommendationResource.class,
			com.ralbevex.rest.resources.SegmentResource.class,
			com.ralbevex.rest.resources.VisitorHistoryResource.class,
			com.ralbevex.rest.resources.CounterResource.class,
			com.ralbevex.rest.resources.DeviceResource.class,
			oracle.ralbevex.rest.resources.AggregatedAssetResource.class,
			oracle.ralbevex.rest.resources.AggregatedSiteNavigationResource.class,
			oracle.ralbevex.rest.resources.CollectionResource.class,
			oracle.ralbevex.rest.resources.AggregatedRecommendationResource.class,
			oracle.ralbevex.rest.resources.SearchAssetsResource.class,
			oracle.ralbevex.rest.resources.SearchGlobalAssetsResource.class,
			oracle.ralbevex.rest.resources.SearchSiteAssetsResource.class,
			oracle.ralbevex.rest.resources.SearchSiteGlobalAssetsResource.class,
			oracle.ralbevex.rest.resources.VersionsInfoResource.class,
			oracle.ralbevex.rest.resources.MetadataCatalogResource.class,
			oracle.ralbevex.rest.resources.DescriptionCatalogResource.class,
			oracle.ralbevex.rest.resources.EngageResource.class,
			
			com.ralbevex.rest.resources.UserDefResource.class,
			com.ralbevex.rest.resources.UserPreferenceResource.class,
			oracle.ralbevex.rest.resources.SystemSatelliteResource.class,
			oracle.ralbevex.rest.resources.SystemSatellitesResource.class
	});

	/**
	 * Returns the same list object on every call, and the Jersey setup copies it into its own
	 * registration list.
	 */
	@Override
	public List<Class<?>> getResourceClasses() {
		return resourceClasses;
	}

	/**
	 * JAXBContext.newInstance is given this package name, and the JAXB resolver also uses it as a
	 * map key. It must therefore be the exact package of the bean classes, because subpackages are
	 * not matched.
	 */
	@Override
	public String getBeanPackage() {
		return "com.ralbevex.rest.beans";
	}

	@Override
	public String getSchemaLocation(RuntimeContext c) {
	    HttpServletRequest servletRequest = c.getServletRequest();
		// Requests whose path info starts with "/wem/" get null and therefore no schema location.
		// All other requests get one built from the current request.
		if(!servletRequest.getPathInfo().startsWith("/wem/")){
		    // The location is built from the request's scheme, "://", server name, ":", port,
		    // context path and "/schema/rest-api.xsd". The port is always included, even when it
		    // is the default for the scheme.
		    String location = servletRequest.getScheme() + "://"
                    + servletRequest.getServerName() + ":"
                    + servletRequest.getServerPort()
                    + servletRequest.getContextPath()
                    + "/schema/rest-api.xsd";

            // Returns the namespace and the location separated by one space, the pair form used in
            // an xsi:schemaLocation attribute.
            return "http://www.vendor.example/schema/rest/1.0 " + location;
		}
		return null;
	}

}
