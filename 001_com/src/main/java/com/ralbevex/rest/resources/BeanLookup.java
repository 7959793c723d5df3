/*
 * Single access point from resources to the Spring-configured services. On first use it loads the
 * RestResources.xml bean definitions from the classpath into a bean factory. Each getter looks up
 * one bean by its fixed id and casts it to the service interface the callers expect. Resource
 * handlers call getInstance() and then a getter on every request, so service wiring lives entirely
 * in that XML file.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ResourceConfigs;
import com.ralbevex.rest.service.ABTestsService;
import com.ralbevex.rest.service.ACLsService;
import com.ralbevex.rest.service.ApplicationService;
import com.ralbevex.rest.service.ApplicationsService;
import com.ralbevex.rest.service.AssetService;
import com.ralbevex.rest.service.AssetsSearchService;
import com.ralbevex.rest.service.CounterService;
import com.ralbevex.rest.service.DeviceService;
import com.ralbevex.rest.service.DocsService;
import com.ralbevex.rest.service.GroupsService;
import com.ralbevex.rest.service.IndexService;
import com.ralbevex.rest.service.IndexesService;
import com.ralbevex.rest.service.NavigationService;
import com.ralbevex.rest.service.RecommendationService;
import com.ralbevex.rest.service.RoleService;
import com.ralbevex.rest.service.RolesService;
import com.ralbevex.rest.service.SegmentService;
import com.ralbevex.rest.service.SiteServices;
import com.ralbevex.rest.service.SitesService;
import com.ralbevex.rest.service.SystemService;
import com.ralbevex.rest.service.TypeService;
import com.ralbevex.rest.service.TypesServices;
import com.ralbevex.rest.service.UserLocalesService;
import com.ralbevex.rest.service.UserPreferenceService;
import com.ralbevex.rest.service.UserService;
import com.ralbevex.rest.service.UsersService;
import com.ralbevex.rest.service.VisitorHistoryService;
import com.ralbevex.rest.service.WemRoleDependenciesService;
import com.ralbevex.rest.service.WemSiteService;
import com.ralbevex.rest.service.WemUsersService;

import oracle.ralbevex.rest.service.ControllerService;
import oracle.ralbevex.rest.service.SystemSatelliteService;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Because the constructor is private, getInstance is the only way to obtain a lookup, and all
 * getters share one bean factory.
 */
public class BeanLookup {

	/**
	 * Created once in the constructor and never replaced, so the XML is parsed only when the
	 * singleton is first built.
	 */
	private BeanFactory beans;
	/**
	 * Stays null until the first getInstance call, and after that holds the single lookup.
	 */
	private static BeanLookup instance;

	/**
	 * If RestResources.xml is missing or invalid, the Spring exception is thrown from the first
	 * getInstance call and no instance is stored, so a later call tries again.
	 */
	private BeanLookup() {
		beans = new XmlBeanFactory(new ClassPathResource("RestResources.xml"));
	}

	/**
	 * Builds the lookup lazily on the first call and returns the same object on every later call.
	 */
	public static BeanLookup getInstance() {
		// The check-then-assign is not synchronized. Two threads that both see null would each
		// parse the XML, and the assignment made last is the one kept.
		if (null == instance) {
			instance = new BeanLookup();
		}
		return instance;
	}

	public TypesServices getTypeServices() {
		return (TypesServices) getBean("typesService");
	}

	public SitesService getSitesService() {
		return (SitesService) getBean("sitesService");
	}

	public DocsService getDocsService() {
		return (DocsService) getBean("docsService");
	}

	public SiteServices getSiteService() {
		return (SiteServices) getBean("siteService");
	}

	public WemSiteService getWemSiteService() {
		return (WemSiteService) getBean("wemSiteService");
	}

	public TypeService getTypeService() {
		return (TypeService) getBean("typeService");
	}

	public AssetService getAssetService() {
		return (AssetService) getBean("assetService");
	}

	public AssetsSearchService getAssetsSearchService() {
		return (AssetsSearchService) getBean("assetsSearchService");
	}

	public RoleService getRoleService() {
		return (RoleService) getBean("roleService");
	}

	public RolesService getRolesService() {
		return (RolesService) getBean("rolesService");
	}

	public RecommendationService getRecommendationService() {
		return (RecommendationService) getBean("recommendationService");
	}

	public SegmentService getSegmentService() {
		return (SegmentService) getBean("segmentService");
	}

	/**
	 * The bean ids do not follow one naming pattern ("visitorHistory" here, "ACLsService" below).
	 * Each id must match the XML exactly, otherwise the factory throws when asked for it.
	 */
	public VisitorHistoryService getVisitorHistoryService() {
		return (VisitorHistoryService) getBean("visitorHistory");
	}

	public UserService getUserService() {
		return (UserService) getBean("userService");
	}

	public UsersService getUsersService() {
		return (UsersService) getBean("usersService");
	}

	public WemUsersService getWemUsersService() {
		return (WemUsersService) getBean("wemUsersService");
	}

	/**
	 * If the XML binds an id to an object of another type, the cast fails here with a
	 * ClassCastException instead of at startup.
	 */
	public ACLsService getACLsService() {
		return (ACLsService) getBean("ACLsService");
	}

	public ApplicationsService getApplicationsService() {
		return (ApplicationsService) getBean("applicationsService");
	}

	public ApplicationService getApplicationService() {
		return (ApplicationService) getBean("applicationService");
	}

	public IndexService getIndexService() {
		return (IndexService) getBean("indexService");
	}

	public IndexesService getIndexesService() {
		return (IndexesService) getBean("indexesService");
	}

	public UserLocalesService getUserLocalesService() {
		return (UserLocalesService) getBean("userLocalesService");
	}

	public WemRoleDependenciesService getWemRoleDependenciesService() {
		return (WemRoleDependenciesService) getBean("wemRoleDependenciesService");
	}

	public SystemService getSystemService() {
		return (SystemService) getBean("systemService");
	}

	public GroupsService getGroupsService() {
		return (GroupsService) getBean("groupsService");
	}

	public ABTestsService getABTestService() {
		return (ABTestsService) getBean("abTestsService");
	}

	public NavigationService getNavigationService() {
		return (NavigationService) getBean("navigationService");
	}

	/**
	 * Every getter delegates here. Whether repeated calls return the same object depends on the
	 * scope declared in the XML, and Spring's default is one shared instance per id.
	 */
	public Object getBean(String name) {
		return beans.getBean(name);
	}
	
	public ResourceConfigs getResourceConfigs() {
		return (ResourceConfigs) getBean("resourceConfigs");
	}

	public CounterService getCounterService() {
		return (CounterService) getBean("counterService");
	}

	public DeviceService getDeviceService() {
	    return (DeviceService) getBean("deviceService");
	}
	
	public ControllerService getControllerService() {
		return (ControllerService) getBean("controllerService");
	}
	
	public SystemSatelliteService getSystemSatelliteService(){
		return (SystemSatelliteService)getBean("systemSatelliteService");
	}
	
	public UserPreferenceService getUserPreferenceService(){
		return (UserPreferenceService)getBean("userPreferenceService");
	}	
}
